/*
 * Answer of the VOD genre call, holding the MDVodGenre list under "genres" beside the inherited
 * error field.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.vod;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.garrivel.android.tvlab.data.source.remote.moidom.error.MDBaseResponse;

public class MDVodGenresResponse extends MDBaseResponse {

    @SerializedName("genres")
    private List<MDVodGenre> mGenres;

    public List<MDVodGenre> getGenres() {
        return mGenres;
    }
}
