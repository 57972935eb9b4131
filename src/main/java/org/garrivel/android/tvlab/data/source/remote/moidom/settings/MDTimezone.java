package org.garrivel.android.tvlab.data.source.remote.moidom.settings;

import com.google.gson.annotations.SerializedName;

/**
 * The "timezone" section of the settings; the app reads none of it.
 */
public class MDTimezone {

}
