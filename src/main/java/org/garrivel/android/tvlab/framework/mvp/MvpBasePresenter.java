/*
 * Base presenter that keeps the context and view it was built with and turns failures into error
 * messages on that view. onError picks the text by error type. For some data-source errors, it
 * makes the dialog's OK button log the user out.
 */
package org.garrivel.android.tvlab.framework.mvp;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.exception.DataSourceException;

import retrofit2.HttpException;

public abstract class MvpBasePresenter<T extends MvpView> implements MvpPresenter {

    protected final Context mContext;
    protected final T mView;

    public MvpBasePresenter(Context context, T view) {
        mContext = context;
        mView = view;
    }

    @Override
    public void start() {}

    protected T getView() {
        return mView;
    }

    /**
     * True only for a non-null error code of 11 or 12; a null code never triggers logout.
     */
    protected boolean shouldLogoutOnError(DataSourceException e) {
        Long code = e.getErrorCode();
        return code != null && (code == 11L || code == 12L);
    }

    public void onError(Context context, Throwable e, @StringRes int customErrorMessageResId) {

        // With no throwable, only the caller's string resource is shown, through the resource
        // overload of showError.
        if (e == null) {
            mView.showError(customErrorMessageResId, (dialog, which) -> dialog.dismiss());
            return;
        }

        String message;
        if (e instanceof HttpException) {
            message = context.getString(R.string.error_http_exception_with_code, ((HttpException)e).code());
        } else if (e instanceof SocketTimeoutException) {
            message = context.getString(R.string.error_connection_timeout);
        } else if (e instanceof IOException) {
            message = context.getString(R.string.error_no_internet_connection);
        } else if (e instanceof DataSourceException) {
            if (shouldLogoutOnError((DataSourceException) e)) {
                // The custom text and the exception text are joined by a blank line; OK dismisses
                // the dialog and then calls logout on the view.
                message = String.format("%s\n\n%s", context.getString(customErrorMessageResId), e.getMessage());
                mView.showError(message, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    mView.logout();
                });
                return;
            } else message = e.getMessage();
        } else {
            message = String.format("%s\n\n%s", context.getString(customErrorMessageResId), e != null ? e.getMessage() : "");
        }

        // Every path here passes a listener, so showError takes its dialog branch rather than the
        // animated toast.
        mView.showError(message, (dialog, which) -> dialog.dismiss());
    }

}
