package org.garrivel.android.tvlab.framework.retrofit;

/**
 * Failure categories that getRetrofitErrorKind picks from by exception type.
 */
public enum RetrofitErrorKind {
    NETWORK,
    HTTP,
    API,
    PROCESSING,
    UNKNOWN
}
