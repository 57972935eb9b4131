/*
 * One page of a promo group answer, with the same "results" and "page" layout as a card group page
 * but holding promo entries.
 */
package org.garrivel.android.tvlab.data.source.moretv.remote.promo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MDPromoResponse {

    @SerializedName("results")
    private List<MDPromoResultsItem> mResults;

    @SerializedName("page")
    private Integer mPage;

    public List<MDPromoResultsItem> getResults() {
        return mResults;
    }

    public Integer getPage() {
        return mPage;
    }
}
