/*
 * Gson model of one group with a numeric id, a name and an icon path string; a missing id reads 0
 * because the field is a primitive long.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.group;

import com.google.gson.annotations.SerializedName;

public class MDGroup {

    @SerializedName("id")
    private long mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("icon")
    private String mIcon;

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getIconPath() {
        return mIcon;
    }
}
