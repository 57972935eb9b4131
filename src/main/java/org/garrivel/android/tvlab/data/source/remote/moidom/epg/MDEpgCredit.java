/*
 * Gson model of one "credits" entry: a type string, a name and a list of photo URI strings, each
 * null when its key is missing.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.epg;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MDEpgCredit {

    @SerializedName("type")
    private String mType;

    @SerializedName("name")
    private String mName;

    @SerializedName("photos")
    private List<String> mPhotoUriList;

    public String getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public List<String> getPhotoUriList() {
        return mPhotoUriList;
    }
}
