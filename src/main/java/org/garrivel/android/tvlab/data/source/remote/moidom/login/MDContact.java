/*
 * Gson model of the "contact" object in the login answer: name, address, email and phone, all
 * strings that read null when their key is absent.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.login;

import com.google.gson.annotations.SerializedName;

public class MDContact {

    @SerializedName("name")
    private String mName;

    @SerializedName("address")
    private String mAddress;

    @SerializedName("email")
    private String mEmail;

    @SerializedName("phone")
    private String mPhone;

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhone() {
        return mPhone;
    }
}
