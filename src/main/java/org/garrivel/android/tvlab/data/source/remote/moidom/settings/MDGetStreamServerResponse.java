/*
 * Answer of the stream server call, holding an MDStreamServers object under "settings" beside the
 * inherited error field.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.settings;

import com.google.gson.annotations.SerializedName;

import org.garrivel.android.tvlab.data.source.remote.moidom.error.MDBaseResponse;

public class MDGetStreamServerResponse extends MDBaseResponse {

    @SerializedName("settings")
    private MDStreamServers mSettings;

    public MDStreamServers getSettings() {
        return mSettings;
    }
}
