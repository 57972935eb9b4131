/*
 * Root of the feed answer, holding the list of tabs, which is null if "tabs" is absent.
 */
package org.garrivel.android.tvlab.data.source.moretv.remote.feed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MDFeedResponse {

    @SerializedName("tabs")
    private List<MDTabsItem> mTabs;

    public List<MDTabsItem> getTabs() {
        return mTabs;
    }
}
