/*
 * One remote control code entry: a function name string and an Integer code, each null when
 * missing.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.settings;

import com.google.gson.annotations.SerializedName;

public class MDRcCode {

    @SerializedName("func")
    private String mFunc;

    @SerializedName("code")
    private Integer mCode;

    public String getFunc() {
        return mFunc;
    }

    public Integer getCode() {
        return mCode;
    }
}
