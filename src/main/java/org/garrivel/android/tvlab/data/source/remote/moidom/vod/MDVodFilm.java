/*
 * Full VOD film description from the info call. The text fields stay strings, including actors and
 * director, which come as single strings rather than lists. Genres and playable videos are nested
 * lists of MDVodGenre and MDVodVideo.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.vod;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MDVodFilm {

    @SerializedName("id")
    private long mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("poster")
    private String mPoster;

    @SerializedName("country")
    private String mCountry;

    @SerializedName("actors")
    private String mActors;

    @SerializedName("director")
    private String mDirector;

    /**
     * The key is spelled "lenght" as the server sends it; changing the annotation would leave this
     * primitive at 0.
     */
    @SerializedName("lenght")
    private int mLenght;

    /**
     * Boxed, so a film without a year reads null, whereas the int length above reads 0 when
     * absent.
     */
    @SerializedName("year")
    private Integer mYear;

    @SerializedName("genres")
    private List<MDVodGenre> mGenres;

    @SerializedName("videos")
    private List<MDVodVideo> mVideos;

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPoster() {
        return mPoster;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getActors() {
        return mActors;
    }

    public String getDirector() {
        return mDirector;
    }

    public int getLenght() {
        return mLenght;
    }

    public Integer getYear() {
        return mYear;
    }

    public List<MDVodGenre> getGenres() {
        return mGenres;
    }

    public List<MDVodVideo> getVideos() {
        return mVideos;
    }
}
