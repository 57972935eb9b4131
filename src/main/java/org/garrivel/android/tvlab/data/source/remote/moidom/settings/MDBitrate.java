package org.garrivel.android.tvlab.data.source.remote.moidom.settings;

import com.google.gson.annotations.SerializedName;

/**
 * The "bitrate" section of the settings; the app reads none of it (bitrate options are hidden).
 */
public class MDBitrate {

}
