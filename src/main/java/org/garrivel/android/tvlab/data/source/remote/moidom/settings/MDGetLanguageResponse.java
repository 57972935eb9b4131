/*
 * Answer of the language call, holding the MDLanguageSettings object under "settings" beside the
 * inherited error field.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.settings;

import com.google.gson.annotations.SerializedName;

import org.garrivel.android.tvlab.data.source.remote.moidom.error.MDBaseResponse;

public class MDGetLanguageResponse extends MDBaseResponse {

    @SerializedName("settings")
    private MDLanguageSettings mLanguageSettings;

    public MDLanguageSettings getLanguageSettings() {
        return mLanguageSettings;
    }
}
