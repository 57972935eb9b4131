/*
 * Holds the "model" name of a feed resource's content type, or null when the key is absent.
 */
package org.garrivel.android.tvlab.data.source.moretv.remote.feed;

import com.google.gson.annotations.SerializedName;

public class MDContentType {

    @SerializedName("model")
    private String mModel;

    public String getModel() {
        return mModel;
    }
}
