/*
 * Wrapper around the "data" object shared by both trial answers; it is null when "data" is absent.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.trial.response;

import com.google.gson.annotations.SerializedName;

public class MDTrialSubscribe {

    @SerializedName("data")
    private MDTrialSubscribeData mData;

    public MDTrialSubscribeData getData() {
        return mData;
    }
}
