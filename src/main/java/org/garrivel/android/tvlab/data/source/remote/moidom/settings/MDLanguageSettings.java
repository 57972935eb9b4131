/*
 * Gson holder for the language block of the settings JSON: value fills a setting string, and list
 * is parsed element by element into MDLanguageListItem objects. A missing key makes its getter
 * return null.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.settings;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MDLanguageSettings {

    @SerializedName("value")
    private String mLanguageSettingValue;

    @SerializedName("name")
    private String mLanguageSettingName;

    @SerializedName("list")
    private List<MDLanguageListItem> mLanguageList;

    public String getLanguageSettingValue() {
        return mLanguageSettingValue;
    }

    public List<MDLanguageListItem> getLanguageList() {
        return mLanguageList;
    }
}
