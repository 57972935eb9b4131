/*
 * One playable VOD video: id, stream URL, length, title and its MDTrack list. The length key is
 * spelled "lenght" to match the server and, as an int, reads 0 when absent; the track list reads
 * null.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.vod;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MDVodVideo {

    @SerializedName("id")
    private long mId;

    @SerializedName("url")
    private String mUrl;

    @SerializedName("lenght")
    private int mLenght;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("tracks")
    private List<MDTrack> mTracks;

    public long getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getLenght() {
        return mLenght;
    }

    public String getTitle() {
        return mTitle;
    }

    public List<MDTrack> getTracks() {
        return mTracks;
    }
}
