/*
 * Gson model of one device model choice, with a numeric id and a display name; a missing id reads
 * 0.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.settings;

import com.google.gson.annotations.SerializedName;

public class MDDeviceModelItem {

    @SerializedName("id")
    private long mId;

    @SerializedName("name")
    private String mName;

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
