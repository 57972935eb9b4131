/*
 * Answer of the trial request call. Its "subscribe" object uses the shared MDTrialSubscribeData
 * model, where only the verification code is expected here, and the user id arrives as a string.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.trial.response;

import com.google.gson.annotations.SerializedName;

import org.garrivel.android.tvlab.data.source.remote.moidom.error.MDBaseResponse;

/**
 * Answer of the trial request: {"user": {"id": "123"}, "subscribe": {"data": {"verification_code": 1234}}}.
 */
public class MDTrialRequestResponse extends MDBaseResponse {

    @SerializedName("user")
    private MDTrialUser mUser;

    @SerializedName("subscribe")
    private MDTrialSubscribe mSubscribe;

    public MDTrialUser getUser() {
        return mUser;
    }

    public MDTrialSubscribe getSubscribe() {
        return mSubscribe;
    }
}
