/*
 * One tab of the feed: a primitive int id that is 0 when "id" is missing, a name, and the
 * resources it shows, with the list null when "resources" is absent.
 */
package org.garrivel.android.tvlab.data.source.moretv.remote.feed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MDTabsItem {

    @SerializedName("id")
    private int mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("resources")
    private List<MDResourcesItem> mResources;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public List<MDResourcesItem> getResources() {
        return mResources;
    }
}
