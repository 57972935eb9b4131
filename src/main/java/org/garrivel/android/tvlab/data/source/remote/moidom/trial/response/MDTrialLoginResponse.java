package org.garrivel.android.tvlab.data.source.remote.moidom.trial.response;

import com.google.gson.annotations.SerializedName;

import org.garrivel.android.tvlab.data.source.remote.moidom.error.MDBaseResponse;

/**
 * Answer of the trial credentials call: {"subscribe": {"data": {"login": 100200, "password": "..."}}}.
 */
public class MDTrialLoginResponse extends MDBaseResponse {

    @SerializedName("subscribe")
    private MDTrialSubscribe mSubscribe;

    public MDTrialSubscribe getSubscribe() {
        return mSubscribe;
    }
}
