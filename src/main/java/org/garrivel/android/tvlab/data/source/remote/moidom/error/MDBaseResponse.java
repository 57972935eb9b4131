package org.garrivel.android.tvlab.data.source.remote.moidom.error;

import com.google.gson.annotations.SerializedName;

/**
 * Common part of every MoiDom answer: the error object, null on success.
 */
public class MDBaseResponse {

    @SerializedName("error")
    private MDError mError;

    public MDError getError() {
        return mError;
    }
}
