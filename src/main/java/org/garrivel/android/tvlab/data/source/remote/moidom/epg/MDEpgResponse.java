/*
 * Programme guide answer holding MDEpg entries and MDPoster descriptors; it does not extend
 * MDBaseResponse, so it carries no error field.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.epg;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MDEpgResponse {

    @SerializedName("epg")
    private List<MDEpg> mEpg;

    @SerializedName("posters")
    private List<MDPoster> mPosterDescriptors;

    public List<MDEpg> getEpg() {
        return mEpg;
    }

    public List<MDPoster> getPosterDescriptors() {
        return mPosterDescriptors;
    }
}
