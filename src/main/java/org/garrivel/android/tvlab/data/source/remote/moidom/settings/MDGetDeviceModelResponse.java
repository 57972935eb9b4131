/*
 * Answer of the device model call, holding an MDDeviceModelSetting under "settings" beside the
 * inherited error field.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.settings;

import com.google.gson.annotations.SerializedName;

import org.garrivel.android.tvlab.data.source.remote.moidom.error.MDBaseResponse;

public class MDGetDeviceModelResponse extends MDBaseResponse {

    @SerializedName("settings")
    private MDDeviceModelSetting mSettings;

    public MDDeviceModelSetting getSettings() {
        return mSettings;
    }
}
