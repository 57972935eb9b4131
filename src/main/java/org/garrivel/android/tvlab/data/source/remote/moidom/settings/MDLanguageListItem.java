/*
 * Read-only Gson holder for one language option: the JSON id fills the code and name fills the
 * label, and absent keys leave fields null.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.settings;

import com.google.gson.annotations.SerializedName;

public class MDLanguageListItem {

    @SerializedName("id")
    private String mLanguageCode;

    @SerializedName("name")
    private String mLanguageName;

    public String getLanguageCode() {
        return mLanguageCode;
    }

    public String getName() {
        return mLanguageName;
    }
}
