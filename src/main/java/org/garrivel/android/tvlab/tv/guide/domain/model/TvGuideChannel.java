/*
 * Mutable holder for one channel. Identity, category, logo and title are fixed at construction,
 * while the number, current program and capability flags are set afterwards. hasSchedule starts
 * true, the other flags start false, and the number starts null.
 */
package org.garrivel.android.tvlab.tv.guide.domain.model;

import android.net.Uri;

/**
 * A TV channel. The id is a primitive long because callers compare ids with ==.
 */
public class TvGuideChannel {

    private final long id;
    /**
     * Boxed, but the constructor always supplies a primitive, so it is never null.
     */
    private final Long categoryId;
    private final Uri logoUri;
    private final String title;
    /**
     * Null until setNumber is called; TvGuide's number lookup and number search skip channels
     * without one.
     */
    private Long number;
    private TvGuideProgram currentProgram;
    private boolean hasArchive;
    private boolean hasSchedule = true;
    private boolean hasMultipleLanguageAudioTracks;
    private boolean isPasswordProtected;

    public TvGuideChannel(long id, long categoryId, Uri logoUri, String title) {
        this.id = id;
        this.categoryId = categoryId;
        this.logoUri = logoUri;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public Uri getLogoUri() {
        return logoUri;
    }

    public String getTitle() {
        return title;
    }

    public Long getNumber() {
        return number;
    }

    /**
     * Takes a primitive, so once a number is set it cannot be cleared back to null.
     */
    public void setNumber(long number) {
        this.number = number;
    }

    public TvGuideProgram getCurrentProgram() {
        return currentProgram;
    }

    public void setCurrentProgram(TvGuideProgram currentProgram) {
        this.currentProgram = currentProgram;
    }

    public boolean hasArchive() {
        return hasArchive;
    }

    public void setHasArchive(boolean hasArchive) {
        this.hasArchive = hasArchive;
    }

    public boolean hasSchedule() {
        return hasSchedule;
    }

    public void setHasSchedule(boolean hasSchedule) {
        this.hasSchedule = hasSchedule;
    }

    /**
     * Returns the multiple-language audio flag under a shorter name.
     */
    public boolean hasMultipleAudioTracks() {
        return hasMultipleLanguageAudioTracks;
    }

    public void setHasMultipleLanguageAudioTracks(boolean hasMultipleLanguageAudioTracks) {
        this.hasMultipleLanguageAudioTracks = hasMultipleLanguageAudioTracks;
    }

    public boolean isPasswordProtected() {
        return isPasswordProtected;
    }

    public void setIsPasswordProtected(boolean isPasswordProtected) {
        this.isPasswordProtected = isPasswordProtected;
    }

    /**
     * Live channel streams can be sought within the player.
     */
    public boolean isSeekable() {
        // Returns true for every channel, whatever its flags.
        return true;
    }
}
