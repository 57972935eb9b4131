/*
 * One card of a card group page: its id as a primitive long, which stays 0 when "object_id" is
 * absent, and its nested display object.
 */
package org.garrivel.android.tvlab.data.source.moretv.remote.cardgroup;

import com.google.gson.annotations.SerializedName;

public class MDCardgroupResultsItem {

    @SerializedName("object_id")
    private long mObjectId;

    @SerializedName("object")
    private MDCardgroupObject mObject;

    public long getObjectId() {
        return mObjectId;
    }

    public MDCardgroupObject getObject() {
        return mObject;
    }
}
