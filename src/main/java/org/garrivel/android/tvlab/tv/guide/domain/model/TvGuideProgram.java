/*
 * Holds one programme-guide entry's metadata and works out its playback state from its time
 * interval and the current clock, moved back by an hour-based time shift. evaluateDisposition
 * stores both the resulting disposition and the shift in milliseconds. getCompletionPercent,
 * getCompletionPercentFromTime, getNowPlaybackPositionMillis, isLiveRecordSeekForwardOverrun and
 * isTimeAndTitleAreIncorrect read that stored shift, so they only reflect a shift after
 * evaluateDisposition has run. The copy constructor copies each field's reference, so lists and
 * URIs are shared between copies rather than duplicated.
 */
package org.garrivel.android.tvlab.tv.guide.domain.model;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * The object supposed to handle items of EPG for GUI.
 */
public class TvGuideProgram {
    private Long id;
    private Long channelId;
    private TvProgramTimeInterval time;
    private String title;
    private Integer season;
    private Integer series;
    private String description;
    private Uri mainPosterUri;
    private List<Uri> allPosterUris;
    private String releaseDating;
    private Integer ageGroup;
    private List<String> categoryNames;
    private List<String> countryNames;
    private List<TvProgramCredit> credits;
    private String awards;
    private String production;
    private String languageCode;
    private Float rateKinopoisk;
    private Float rateImdb;
    private Boolean hasArchive;
    private TvProgramDisposition disposition;
    private Uri videoUri;
    /**
     * Starts true for every construction path, and the copy constructor carries it over.
     */
    private Boolean isTitleAvailable = true;
    /**
     * Written only by evaluateDisposition, and only when time is non-null. It stays zero until
     * then, so time-based methods use the unshifted clock.
     */
    private long timeShiftMillis = 0;
    private Throwable error;

    /**
     * Leaves disposition, videoUri and error null. The primitive hasArchive is boxed here, so it
     * is never null on this path.
     */
    public TvGuideProgram(Long id, Long channelId, TvProgramTimeInterval time, String title,
                          Integer season, Integer series, String description, Uri mainPosterUri,
                          List<Uri> allPosterUris, String releaseDating, Integer ageGroup,
                          List<String> categoryNames, List<String> countryNames,
                          List<TvProgramCredit> credits, String awards, String production,
                          String languageCode, Float rateKinopoisk, Float rateImdb, boolean hasArchive) {
        this.id = id;
        this.channelId = channelId;
        this.time = time;
        this.title = title;
        this.season = season;
        this.series = series;
        this.description = description;
        this.mainPosterUri = mainPosterUri;
        this.allPosterUris = allPosterUris;
        this.releaseDating = releaseDating;
        this.ageGroup = ageGroup;
        this.categoryNames = categoryNames;
        this.countryNames = countryNames;
        this.credits = credits;
        this.awards = awards;
        this.production = production;
        this.languageCode = languageCode;
        this.rateKinopoisk = rateKinopoisk;
        this.rateImdb = rateImdb;
        this.hasArchive = hasArchive;
    }

    /**
     * Every other metadata field stays null. hasArchive is also null, so hasArchive() reports
     * false.
     */
    public TvGuideProgram(Long id, Long channelId, TvProgramTimeInterval time, String title, String description, Uri mainPosterUri) {
        this.id = id;
        this.channelId = channelId;
        this.time = time;
        this.title = title;
        this.description = description;
        this.mainPosterUri = mainPosterUri;
    }

    /**
     * A null source leaves every field at its default: isTitleAvailable true, timeShiftMillis 0
     * and all others null.
     */
    public TvGuideProgram(TvGuideProgram other) {
        if (other == null) {
            return;
        }

        this.id = other.id;
        this.channelId = other.channelId;
        this.time = other.time;
        this.title = other.title;
        this.season = other.season;
        this.series = other.series;
        this.description = other.description;
        this.mainPosterUri = other.mainPosterUri;
        this.allPosterUris = other.allPosterUris;
        this.releaseDating = other.releaseDating;
        this.awards = other.awards;
        this.production = other.production;
        this.ageGroup = other.ageGroup;
        this.categoryNames = other.categoryNames;
        this.countryNames = other.countryNames;
        this.credits = other.credits;
        this.languageCode = other.languageCode;
        this.rateKinopoisk = other.rateKinopoisk;
        this.rateImdb = other.rateImdb;
        this.hasArchive = other.hasArchive;
        this.disposition = other.disposition;
        this.videoUri = other.videoUri;
        this.isTitleAvailable = other.isTitleAvailable;
        this.timeShiftMillis = other.timeShiftMillis;
        this.error = other.error;
    }

    /**
     * Two entries match on id when both have one. Otherwise they match on channel plus start
     * second. other must be non-null, because its fields are read directly.
     */
    public boolean equals(TvGuideProgram other) {
        if (id != null && other.id != null)
            return id.equals(other.id);

        // For example, two entries without ids on channel 5, both starting at second 1000, are
        // equal even when their titles differ. A null channelId or null time on either side gives
        // false.
        return channelId != null && time != null &&
                other.time != null && channelId.equals(other.channelId) &&
                time.getStartUnixTimeSeconds() == other.time.getStartUnixTimeSeconds();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getChannelId() {
        return channelId;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    public TvProgramTimeInterval getTime() {
        return time;
    }

    public void setTime(TvProgramTimeInterval time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getSeason() {
        return season;
    }

    public void setSeason(Integer season) {
        this.season = season;
    }

    public Integer getSeries() {
        return series;
    }

    public void setSeries(Integer series) {
        this.series = series;
    }

    public String getAwards() {
        return awards;
    }

    public void setAwards(String awards) {
        this.awards = awards;
    }

    public String getProduction() {
        return production;
    }

    public void setProduction(String production) {
        this.production = production;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Uri getMainPosterUri() {
        return mainPosterUri;
    }

    public void setMainPosterUri(Uri mainPosterUri) { this.mainPosterUri = mainPosterUri; }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    public List<Uri> getAllPosterUris() {
        return allPosterUris;
    }

    public String getReleaseDating() {
        return releaseDating;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public Integer getAgeGroup() {
        return ageGroup;
    }

    public List<String> getCategoryNames() {
        return categoryNames;
    }

    public List<String> getCountryNames() {
        return countryNames;
    }

    public List<TvProgramCredit> getCredits() {
        return credits;
    }

    public Float getKinopoiskRating() {
        return rateKinopoisk;
    }

    public Float getImdbRating() {
        return rateImdb;
    }

    /**
     * A null flag, as left by the short constructor, reads as false.
     */
    public boolean hasArchive() {
        return hasArchive != null ? hasArchive : false;
    }

    public TvProgramDisposition getDisposition() {
        return disposition;
    }

    /**
     * Returns a disposition that is already set without re-checking the clock. Only when none is
     * set does it evaluate once with a zero-hour shift and keep the result.
     */
    public TvProgramDisposition getDisposition(boolean channelHasArchive) {
        if (disposition != null) {
            return disposition;
        }

        evaluateDisposition(channelHasArchive, 0);

        return disposition;
    }

    public void setDisposition(TvProgramDisposition disposition) {
        this.disposition = disposition;
    }

    /**
     * Classifies the entry against the shifted current time: ended before now gives RECORD or
     * NO_RECORD, starting after now gives FUTURE, and anything else gives LIVE. The result
     * overwrites any earlier disposition.
     */
    public void evaluateDisposition(boolean channelHasArchive, int timeShiftHours) {
        // An id-less entry already marked LIVE keeps that state, and its stored shift is left
        // unchanged.
        if (id == null && disposition == TvProgramDisposition.LIVE) {
            return;
        }

        if (time == null) {
            disposition = TvProgramDisposition.NO_RECORD;
        } else {
            // The long multiplier keeps the product in long arithmetic. For example, 2 hours gives
            // 7,200,000 ms, so at 10:00 the effective time is 08:00, and a 07:00–08:30 programme
            // becomes LIVE.
            timeShiftMillis = timeShiftHours * 3600000L;

            long nowMillis = System.currentTimeMillis() - timeShiftMillis;
            long startMillis = time.getStartUnixTimeMillis();

            // Past programs become RECORD only when the channel has an archive, otherwise
            // NO_RECORD.
            if (time.getEndUnixTimeMillis() < nowMillis)
                disposition = channelHasArchive ?
                        TvProgramDisposition.RECORD :
                        TvProgramDisposition.NO_RECORD;
            else if (startMillis > nowMillis) {
                // Both comparisons are strict. An end equal to now, or a start equal to now, falls
                // through to LIVE.
                disposition = TvProgramDisposition.FUTURE;
            } else {
                disposition = TvProgramDisposition.LIVE;
            }
        }
    }

    /**
     * Reads the stored disposition and never evaluates it. RECORD counts as 100, LIVE as the
     * elapsed share, and FUTURE, NO_RECORD or unset as 0.
     */
    public int getCompletionPercent() {
        if (getDisposition() == null)
            return 0;

        switch (getDisposition()) {
            case RECORD:
                return 100;
            case LIVE:
                long nowMillis = System.currentTimeMillis() - timeShiftMillis;
                long startMillis = time.getStartUnixTimeMillis();
                long endMillis = time.getEndUnixTimeMillis();
                // The 100f factor forces float division, so the share is not truncated to zero.
                // For example, start 0, end 3,600,000 and now 900,000 give 25.
                return Math.round(100f * (nowMillis - startMillis) / (endMillis - startMillis));
        }

        return 0;
    }

    /**
     * Ignores disposition and clamps to 0..100 using only the interval and the stored shift. A
     * zero-length interval gives 0, and time must be non-null.
     */
    public int getCompletionPercentFromTime() {
        Long startMillis = time.getStartUnixTimeMillis();
        Long endMillis = time.getEndUnixTimeMillis();

        if (startMillis.equals(endMillis)) return 0;

        long nowMillis = System.currentTimeMillis() - timeShiftMillis;
        if (startMillis >= nowMillis) return 0;
        if (endMillis <= nowMillis) return 100;

        return Math.round(100f * (nowMillis - startMillis) / (endMillis - startMillis));
    }

    /**
     * Returns -1 for a zero-length or not-yet-started interval and 100 once it has ended.
     * Otherwise it returns the milliseconds elapsed since the start; for example, 90 s after the
     * start gives 90000.
     */
    public long getNowPlaybackPositionMillis() {
        Long startMillis = time.getStartUnixTimeMillis();
        Long endMillis = time.getEndUnixTimeMillis();

        if (startMillis.equals(endMillis)) return -1;

        long nowMillis = System.currentTimeMillis() - timeShiftMillis;
        if (startMillis >= nowMillis) return -1;
        if (endMillis <= nowMillis) return 100;

        return nowMillis - startMillis;
    }

    /**
     * True only while the programme is on air at the shifted now and start + offset + window lies
     * beyond now. For example, start 10:00, now 10:30, offset 29 min and window 2 min give 10:31,
     * which is past 10:30, so the result is true.
     */
    public boolean isLiveRecordSeekForwardOverrun(long startPositionOffset, long millisWindow) {
        long nowMillis = System.currentTimeMillis() - timeShiftMillis;
        long startMillis = time.getStartUnixTimeMillis();
        long endMillis = time.getEndUnixTimeMillis();

        return !(startMillis > nowMillis || endMillis < nowMillis) &&
                (startMillis + startPositionOffset + millisWindow) > nowMillis;
    }

    /**
     * The interval supplies the length as an int of milliseconds.
     */
    public int getDuration() { return time.getDurationMillis(); }

    /**
     * Uses the stored disposition without re-evaluating, so an unevaluated entry reports false.
     */
    public boolean isLiveStreaming() {
        return getDisposition() == TvProgramDisposition.LIVE;
    }

    public boolean isTitleAvailable() {
        return isTitleAvailable;
    }

    public void setIsTitleAvailable(boolean isTitleAvailable) {
        this.isTitleAvailable = isTitleAvailable;
    }

    /**
     * Applies only to entries stored as LIVE. It flags a zero-length interval, or one that has
     * already ended at the shifted current time; any other disposition gives false.
     */
    public boolean isTimeAndTitleAreIncorrect() {
        if (disposition != TvProgramDisposition.LIVE) {
            return false;
        }

        if (Long.valueOf(time.getStartUnixTimeMillis()).equals(time.getEndUnixTimeMillis())) {
            return true;
        }

        if (time.getEndUnixTimeMillis() < System.currentTimeMillis() - timeShiftMillis) {
            return true;
        }

        return false;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    /**
     * Empty or null lists give null rather than an empty string. For example, ["Drama", "Comedy"]
     * becomes "Drama, Comedy".
     */
    public String getCategoriesListString() {
        return categoryNames == null || categoryNames.isEmpty() ?
                null : TextUtils.join(", ", categoryNames);
    }

    public String getCountriesListString() {
        return countryNames == null || countryNames.isEmpty() ?
                null : TextUtils.join(", ", countryNames);
    }
}
