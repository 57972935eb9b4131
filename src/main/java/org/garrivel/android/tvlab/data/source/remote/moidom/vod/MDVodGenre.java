/*
 * One VOD genre: a missing id reads 0, while the boxed count reads null when the server omits it.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.vod;

import com.google.gson.annotations.SerializedName;

public class MDVodGenre {

    @SerializedName("id")
    private int mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("count")
    private Integer mCount;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public Integer getCount() {
        return mCount;
    }
}
