package org.garrivel.android.tvlab.data.source.remote.moidom.error;

import com.google.gson.annotations.SerializedName;

/**
 * Error object of a MoiDom answer: {"code": 11, "message": "..."}; absent on success.
 */
public class MDError {

    @SerializedName("code")
    private Long mCode;

    @SerializedName("message")
    private String mMessage;

    public Long getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
