/*
 * Answer of the VOD info call, wrapping a single MDVodFilm under "film" beside the inherited error
 * field.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.vod;

import com.google.gson.annotations.SerializedName;

import org.garrivel.android.tvlab.data.source.remote.moidom.error.MDBaseResponse;

public class MDVodInfoResponse extends MDBaseResponse {

    @SerializedName("film")
    private MDVodFilm mFilm;

    public MDVodFilm getFilm() {
        return mFilm;
    }
}
