/*
 * One page of a VOD listing: the MDVodRow entries plus the boxed "total", "count" and "page"
 * numbers, each null when absent. No paging arithmetic is done in this class.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.vod;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.garrivel.android.tvlab.data.source.remote.moidom.error.MDBaseResponse;

public class MDVodListResponse extends MDBaseResponse {

    @SerializedName("rows")
    private List<MDVodRow> mRows;

    @SerializedName("total")
    private Integer mTotal;

    @SerializedName("count")
    private Integer mCount;

    @SerializedName("page")
    private Integer mPage;

    public List<MDVodRow> getRows() {
        return mRows;
    }

    public Integer getTotal() {
        return mTotal;
    }

    public Integer getCount() {
        return mCount;
    }

    public Integer getPage() {
        return mPage;
    }
}
