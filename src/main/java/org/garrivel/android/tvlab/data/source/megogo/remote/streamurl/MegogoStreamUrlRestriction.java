/*
 * Gson fills both fields from the JSON by reflection, and a key absent from the answer leaves its
 * getter returning null.
 */
package org.garrivel.android.tvlab.data.source.megogo.remote.streamurl;

import com.google.gson.annotations.SerializedName;

/**
 * A playback restriction: {"message": "...", "code": 403}.
 */
public class MegogoStreamUrlRestriction {

    @SerializedName("message")
    private String mMessage;

    @SerializedName("code")
    private Integer mCode;

    public String getMessage() {
        return mMessage;
    }

    public Integer getCode() {
        return mCode;
    }
}
