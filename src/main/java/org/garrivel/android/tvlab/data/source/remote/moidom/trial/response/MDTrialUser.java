/*
 * Gson model of the trial user, holding its id as a string.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.trial.response;

import com.google.gson.annotations.SerializedName;

public class MDTrialUser {

    @SerializedName("id")
    private String mId;

    public String getId() {
        return mId;
    }
}
