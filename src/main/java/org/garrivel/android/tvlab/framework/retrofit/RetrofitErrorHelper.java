/*
 * Static helpers that map a failure either to a user-facing message or to a RetrofitErrorKind.
 * Both check HttpException, then IOException, then DataSourceException. A throwable that matches
 * none of these falls through to a generic result.
 */
package org.garrivel.android.tvlab.framework.retrofit;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.exception.DataSourceException;

import retrofit2.HttpException;

public class RetrofitErrorHelper {

    /**
     * Builds a user-facing message for the given error.
     *
     * @param context context for string resources
     * @param e the error, may be null
     * @param defaultMessage message used when no better one is available
     */
    public static String parseError(Context context, Throwable e, String defaultMessage) {

        if (e == null)
            return defaultMessage;

        String message;

        // Unlike MvpBasePresenter.onError, there is no separate timeout text:
        // SocketTimeoutException is an IOException, so it gets the no-connection message.
        if (e instanceof HttpException) {
            message = context.getString(R.string.error_http_exception_with_code, ((HttpException)e).code());
        } else if (e instanceof IOException) {
            message = context.getString(R.string.error_no_internet_connection);
        } else if (e instanceof DataSourceException) {
            message = e.getMessage();
            // A null or empty data-source message falls back to defaultMessage.
            if (TextUtils.isEmpty(message))
                message = defaultMessage;
        } else {
            // The default text and the exception text are joined by a blank line; a null exception
            // message is formatted as "null".
            message = String.format("%s\n\n%s", defaultMessage, e.getMessage());
        }

        return message;

    }

    public static RetrofitErrorKind getRetrofitErrorKind(Throwable e) {

        // A null throwable matches no instanceof check and yields UNKNOWN.
        if (e instanceof HttpException)
            return RetrofitErrorKind.HTTP;

        if (e instanceof IOException)
            return RetrofitErrorKind.NETWORK;

        if (e instanceof DataSourceException)
            return RetrofitErrorKind.API;

        return RetrofitErrorKind.UNKNOWN;
    }
}
