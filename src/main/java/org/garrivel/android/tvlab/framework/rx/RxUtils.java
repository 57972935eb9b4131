/*
 * Turns a stream of errors into a stream of delays for exponential retry. It gives up at once on
 * errors that the Retrofit helper classifies as anything other than NETWORK or HTTP.
 */
package org.garrivel.android.tvlab.framework.rx;

import java.util.concurrent.TimeUnit;

import org.garrivel.android.tvlab.framework.retrofit.RetrofitErrorHelper;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitErrorKind;

import rx.Observable;

public class RxUtils {
    public static Observable<?> exponentialBackoff(Observable<? extends Throwable> errors, int exponent, int maxRecoveryAttempts) {
        // Zipping with the numbers 1 to max+1 numbers each error. The extra index lets the error
        // after the last allowed retry reach flatMap and be rethrown, and once the range is used
        // up the zip completes.
        return errors
                .zipWith(Observable.range(1, maxRecoveryAttempts+1), ErrorRecoveryStep::new)
                .flatMap(errorRecoveryStep -> {
                    RetrofitErrorKind errorKind = RetrofitErrorHelper.getRetrofitErrorKind(errorRecoveryStep.error);
                    boolean isRecoverable = errorKind == RetrofitErrorKind.NETWORK || errorKind == RetrofitErrorKind.HTTP;

                    if (errorRecoveryStep.recoveryAttempt > maxRecoveryAttempts || !isRecoverable) {
                        return  Observable.error(errorRecoveryStep.error);
                    } else {
                        // The delay is exponent raised to the attempt number, in seconds: with
                        // exponent 2 and 3 attempts, the waits are 2, 4 and 8 s, and the fourth
                        // error is rethrown.
                        return Observable.timer((long)Math.pow(exponent, errorRecoveryStep.recoveryAttempt), TimeUnit.SECONDS);
                    }
                });
    }

    private static class ErrorRecoveryStep{
        Throwable error;
        int recoveryAttempt;
        ErrorRecoveryStep(Throwable error, int recoveryAttempt){ this.error = error; this.recoveryAttempt = recoveryAttempt;}
    }
}
