/*
 * One resource inside a feed tab: a string object id, the playlist name, and the nested extra
 * parameters and content type. Unlike a card group result, whose object id is a long, the object
 * id here is kept as a String, and every field is null when its key is missing.
 */
package org.garrivel.android.tvlab.data.source.moretv.remote.feed;

import com.google.gson.annotations.SerializedName;

public class MDResourcesItem {

    @SerializedName("object_id")
    private String mObjectId;

    @SerializedName("playlist_name")
    private String mPlaylistName;

    @SerializedName("extra_params")
    private MDExtraParams mExtraParams;

    @SerializedName("content_type")
    private MDContentType mContentType;

    public String getObjectId() {
        return mObjectId;
    }

    public String getPlaylistName() {
        return mPlaylistName;
    }

    public MDExtraParams getExtraParams() {
        return mExtraParams;
    }

    public MDContentType getContentType() {
        return mContentType;
    }
}
