package org.garrivel.android.tvlab.data.source.megogo.remote.streamurl;

import com.google.gson.annotations.SerializedName;

/**
 * An entry of "bitrates" of the stream URL data; the app reads none of its keys.
 */
public class MegogoStreamUrlBitratesItem {

}
