/*
 * Gson model of one "countries" entry, holding only its name.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.epg;

import com.google.gson.annotations.SerializedName;

public class MDEpgCountry {

    @SerializedName("name")
    private String mName;

    public String getName() {
        return mName;
    }
}
