/*
 * Gson model of one programme guide entry inside MDEpgResponse. Scalar details sit beside lists of
 * small nested models (categories, countries, awards, productions, credits), and Gson builds each
 * one from the key in its annotation. Most fields are boxed, so an absent key reads null; only
 * "has_archive" is a primitive and reads 0. Dates and ratings are stored as received, with no
 * parsing or range checks.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.epg;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MDEpg {

    /**
     * Both bounds are boxed Longs, and unboxing either one without a null check throws when the
     * server omits it.
     */
    @SerializedName("ut_start")
    private Long mUtStart;

    @SerializedName("ut_stop")
    private Long mUtStop;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("language")
    private String mLanguage;

    /**
     * Kept as the raw string; this class assumes and checks no date format.
     */
    @SerializedName("release_date")
    private String mReleaseDateString;

    /**
     * Integer rather than int, so null separates an entry without season or series numbers from
     * one numbered 0.
     */
    @SerializedName("season")
    private Integer mSeason;

    @SerializedName("series")
    private Integer mSeries;

    @SerializedName("age_group")
    private String mAgeGroup;

    /**
     * Primitive int, so a missing "has_archive" key leaves it 0, which looks the same as an
     * explicit 0.
     */
    @SerializedName("has_archive")
    private int mHasArchive;

    @SerializedName("rt_kinopoisk")
    private Float mRtKinopoisk;

    @SerializedName("rt_imdb")
    private Float mRtImdb;

    /**
     * The single "poster" path and the "poster_list" paths are read independently, and nothing
     * here ties one to the other.
     */
    @SerializedName("poster")
    private String mMainPosterUriPath;

    @SerializedName("poster_list")
    private List<String> mAllPosterUriPaths;

    @SerializedName("categories")
    private List<MDEpgCategory> mCategories;

    @SerializedName("countries")
    private List<MDEpgCountry> mCountries;

    @SerializedName("awards")
    private List<MDEpgAward> mAwards;

    @SerializedName("productions")
    private List<MDEpgProduction> mProductions;

    @SerializedName("credits")
    private List<MDEpgCredit> mCredits;

    public Long getUtStart() {
        return mUtStart;
    }

    public Long getUtStop() {
        return mUtStop;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getReleaseDateString() {
        return mReleaseDateString;
    }

    public Integer getSeason() {
        return mSeason;
    }

    public Integer getSeries() {
        return mSeries;
    }

    public String getAgeGroup() {
        return mAgeGroup;
    }

    public int getHasArchive() {
        return mHasArchive;
    }

    public Float getRtKinopoisk() {
        return mRtKinopoisk;
    }

    public Float getRtImdb() {
        return mRtImdb;
    }

    public String getMainPosterUriPath() {
        return mMainPosterUriPath;
    }

    public List<String> getAllPosterUriPaths() {
        return mAllPosterUriPaths;
    }

    public List<MDEpgCategory> getCategories() {
        return mCategories;
    }

    public List<MDEpgCountry> getCountries() {
        return mCountries;
    }

    public List<MDEpgAward> getAwards() {
        return mAwards;
    }

    public List<MDEpgProduction> getProductions() {
        return mProductions;
    }

    public List<MDEpgCredit> getCredits() {
        return mCredits;
    }
}
