/*
 * One promo entry: a boxed id, a target string, and a title, description and picture. Every field
 * is a reference type, so each one is null when its key is absent from the answer.
 */
package org.garrivel.android.tvlab.data.source.moretv.remote.promo;

import com.google.gson.annotations.SerializedName;

public class MDPromoResultsItem {

    @SerializedName("id")
    private Integer mId;

    @SerializedName("target")
    private String mTarget;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("picture")
    private String mPicture;

    public Integer getId() {
        return mId;
    }

    public String getTarget() {
        return mTarget;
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
}
