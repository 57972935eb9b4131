package org.garrivel.android.tvlab.data.source.megogo.remote.streamurl;

import com.google.gson.annotations.SerializedName;

/**
 * The "preview_images" object of the stream URL data; the app reads none of its keys.
 */
public class MegogoStreamUrlPreviewImages {

}
