package org.garrivel.android.tvlab.data.source.remote.moidom.stream;

import com.google.gson.annotations.SerializedName;

import org.garrivel.android.tvlab.data.source.remote.moidom.error.MDBaseResponse;

/**
 * Answer of the live, archive and VOD stream URL calls: {"url": "..."}; the url "protected" asks for the parental code.
 */
public class MDVideoStreamUrlResponse extends MDBaseResponse {

    @SerializedName("url")
    private String mUrl;

    public String getUrl() {
        return mUrl;
    }
}
