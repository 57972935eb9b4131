/*
 * Metadata of one catalogue item, as answered for api/metainfo/tv/{id}/. The id is a primitive
 * long and is 0 if absent. Year and age restriction are kept as strings, so callers get them
 * exactly as sent, and any absent key leaves null.
 */
package org.garrivel.android.tvlab.data.source.moretv.remote.item;

import com.google.gson.annotations.SerializedName;

public class MDGetItemInfoResponse {

    @SerializedName("id")
    private long mId;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("picture")
    private String mPicture;

    @SerializedName("year")
    private String mYear;

    @SerializedName("age_restriction")
    private String mAgeRestriction;

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPicture() {
        return mPicture;
    }

    public String getYear() {
        return mYear;
    }

    public String getAgeRestriction() {
        return mAgeRestriction;
    }
}
