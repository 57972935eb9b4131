/*
 * Wraps the account's list of feature names behind a single membership test.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.login;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Services of the account: {"features": ["megogo"]}.
 */
public class MDServices {

    @SerializedName("features")
    private List<String> mFeatures;

    /**
     * Returns false when the list is absent; the match uses String equals, so it is exact and
     * case-sensitive.
     */
    public boolean hasFeature(String name) {
        return mFeatures != null && mFeatures.contains(name);
    }
}
