/*
 * One video of an item. Its id is a String, the same type getStreamUrl takes as its path value. It
 * also carries a title, description and thumbnail URL, plus season and episode numbers that are
 * boxed, so they stay null when their keys are missing instead of reading as 0.
 */
package org.garrivel.android.tvlab.data.source.moretv.remote.videos;

import com.google.gson.annotations.SerializedName;

public class MDGetVideosListResultsItem {

    @SerializedName("id")
    private String mId;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("season")
    private Integer mSeason;

    @SerializedName("episode")
    private Integer mEpisode;

    @SerializedName("thumbnail_url")
    private String mThumbnailUrl;

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public Integer getSeason() {
        return mSeason;
    }

    public Integer getEpisode() {
        return mEpisode;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }
}
