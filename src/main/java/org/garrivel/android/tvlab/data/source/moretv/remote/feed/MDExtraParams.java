/*
 * Extra parameters of a feed resource; only "quantity" is read, and it is null when the key is
 * missing.
 */
package org.garrivel.android.tvlab.data.source.moretv.remote.feed;

import com.google.gson.annotations.SerializedName;

public class MDExtraParams {

    @SerializedName("quantity")
    private Integer mQuantity;

    public Integer getQuantity() {
        return mQuantity;
    }
}
