/*
 * Carries a failure message, given directly or read from a string resource, and at most one error
 * code.
 */
package org.garrivel.android.tvlab.data.exception;

import android.content.Context;

/**
 * Extends Throwable directly, so it is checked and is not caught by catch (Exception e).
 */
public class DataSourceException extends Throwable {

    private String errorMessage;
    private Long errorCode;

    public DataSourceException(String errorMessage, long... errorCodes) {
        super(errorMessage);
        this.errorMessage = errorMessage;
        // Only the first code is kept; any later codes are dropped, and passing none gives null.
        errorCode = errorCodes.length > 0 ? Long.valueOf(errorCodes[0]) : null;
    }

    public DataSourceException(Context context, int errorMessageId, long... errorCodes) {
        errorMessage = context.getString(errorMessageId);
        errorCode = errorCodes.length > 0 ? Long.valueOf(errorCodes[0]) : null;
    }

    /**
     * The override is what exposes the resource-based message, since that constructor passes
     * nothing to super.
     */
    @Override
    public String getMessage() {
        return errorMessage;
    }

    public Long getErrorCode() {
        return errorCode;
    }

}
