/*
 * Short VOD list entry with the film id, name and poster string; a missing id reads 0.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.vod;

import com.google.gson.annotations.SerializedName;

public class MDVodRow {

    @SerializedName("id")
    private long mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("poster")
    private String mPoster;

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getPoster() {
        return mPoster;
    }
}
