/*
 * Gson model of a "posters" entry, holding only a list of format strings that is null when absent.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.epg;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MDPoster {

    @SerializedName("formats")
    private List<String> mFormats;

    public List<String> getFormats() {
        return mFormats;
    }
}
