/*
 * Payload shared by both trial answers: the request answer fills the verification code, the
 * credentials answer fills login and password, and any key not sent stays null.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.trial.response;

import com.google.gson.annotations.SerializedName;

public class MDTrialSubscribeData {

    @SerializedName("verification_code")
    private Integer mVerificationCode;

    @SerializedName("login")
    private Long mLogin;

    @SerializedName("password")
    private String mPassword;

    public Integer getVerificationCode() {
        return mVerificationCode;
    }

    public Long getLogin() {
        return mLogin;
    }

    public String getPassword() {
        return mPassword;
    }
}
