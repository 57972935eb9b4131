/*
 * One page of a card group or search answer, made of the "results" list and the "page" number;
 * both are reference types, so an absent key gives null.
 */
package org.garrivel.android.tvlab.data.source.moretv.remote.cardgroup;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MDCardgroupResponse {

    @SerializedName("results")
    private List<MDCardgroupResultsItem> mResults;

    @SerializedName("page")
    private Integer mPage;

    public List<MDCardgroupResultsItem> getResults() {
        return mResults;
    }

    public Integer getPage() {
        return mPage;
    }
}
