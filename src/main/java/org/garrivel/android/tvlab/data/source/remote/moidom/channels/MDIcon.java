/*
 * Gson model of an "icons" entry: a base URL string and a list of format strings, each null when
 * missing.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.channels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MDIcon {

    @SerializedName("base_url")
    private String mBaseUrl;

    @SerializedName("formats")
    private List<String> mFormats;

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public List<String> getFormats() {
        return mFormats;
    }
}
