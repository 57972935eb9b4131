/*
 * Login answer: beside the inherited error field it carries the "sid" string, the account,
 * contact, settings and services objects, and the "vod_providers" map. Each of these is null when
 * its key is absent, so check getError and null before use.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.login;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;

import org.garrivel.android.tvlab.data.source.remote.moidom.error.MDBaseResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.settings.MDSettings;

public class MDLoginResponse extends MDBaseResponse {

    @SerializedName("sid")
    private String mSid;

    @SerializedName("account")
    private MDAccount mAccount;

    @SerializedName("contact")
    private MDContact mContact;

    @SerializedName("settings")
    private MDSettings mSettings;

    @SerializedName("services")
    private MDServices mServices;

    /**
     * Declared as LinkedHashMap so Gson builds that type, which keeps the keys in the order they
     * appear in the JSON object.
     */
    @SerializedName("vod_providers")
    private LinkedHashMap<String, Integer> mVodProviders;

    public String getSid() {
        return mSid;
    }

    public MDAccount getAccount() {
        return mAccount;
    }

    public MDContact getContact() {
        return mContact;
    }

    public MDSettings getSettings() {
        return mSettings;
    }

    public MDServices getServices() {
        return mServices;
    }

    public LinkedHashMap<String, Integer> getVodProviders() {
        return mVodProviders;
    }
}
