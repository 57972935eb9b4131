/*
 * Answer of api/metainfo/tv/{id}/video/, holding the list of videos of an item, which is null when
 * "results" is absent.
 */
package org.garrivel.android.tvlab.data.source.moretv.remote.videos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MDGetListOfVideosResponse {

    @SerializedName("results")
    private List<MDGetVideosListResultsItem> mResults;

    public List<MDGetVideosListResultsItem> getResults() {
        return mResults;
    }
}
