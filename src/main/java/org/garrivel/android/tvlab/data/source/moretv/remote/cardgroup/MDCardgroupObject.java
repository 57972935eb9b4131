/*
 * Display data of one card, nested under "object" of a card group result; Gson fills the fields
 * from the JSON keys, and an absent key leaves null.
 */
package org.garrivel.android.tvlab.data.source.moretv.remote.cardgroup;

import com.google.gson.annotations.SerializedName;

public class MDCardgroupObject {

    @SerializedName("name")
    private String mName;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("picture")
    private String mPicture;

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPicture() {
        return mPicture;
    }
}
