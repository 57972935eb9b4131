/*
 * Maps numeric server error codes to enum constants, each with a string resource and a logout
 * flag. A SparseArray is filled once at class load, so findByCode turns an int or a decimal string
 * into a constant with one lookup, and returns null for a code with no constant.
 */
package org.garrivel.android.tvlab.data.contract;

import android.util.SparseArray;

import org.garrivel.android.tvlab.R;

public enum DataSourceError {

    ACCOUNT_ALREADY_USED(11, R.string.error_ssid_invalid, true),
    SUBSCRIPTION_REQUIRED(15, 0, false),
    CHANNEL_PROTECTED(40, R.string.error_channel_protected, false);

    int code;
    int defaultMessage;
    boolean forceLogout;

    DataSourceError(int code, int defaultMessage, boolean forceLogout) {
        this.code = code;
        this.defaultMessage = defaultMessage;
        this.forceLogout = forceLogout;
    }

    public int code() {
        return this.code;
    }
    
    static
    SparseArray<DataSourceError> valueByCode = new SparseArray<>();

    static {
        final int n = DataSourceError.values().length;
        for (int i =0; i<n; i++) {
            final DataSourceError v = DataSourceError.values()[i];
            valueByCode.put(v.code, v);
        }
    }

    public static DataSourceError findByCode(int code) {
        return valueByCode.get(code);
    }

    /**
     * Returns null for a null or non-numeric string as well as for an unknown code; "40" yields
     * CHANNEL_PROTECTED.
     */
    public static DataSourceError findByCode(String codeStr) {
        int code;
        try {
            code = Integer.parseInt(codeStr);
        } catch (NumberFormatException e) {
            return null;
        }
        return valueByCode.get(code);
    }
}
