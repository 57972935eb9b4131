/*
 * Holds one playable video of a VOD item, built with its id, optional stream address, duration and
 * title. Description, season, episode, poster and viewed flag are filled in afterwards through
 * setters, and the stream address can be replaced later.
 */
package org.garrivel.android.tvlab.vod.domain.model;

import android.net.Uri;

/**
 * One video of a VOD item (a film part or an episode).
 */
public class VodItemContentListItem extends VodItemContentGenericItem {

    /**
     * The id stays fixed, while the stream address (437) can change through setUri.
     */
    private final String id;
    private Uri uri;
    /**
     * This is a Long and may be null when the duration is unknown.
     */
    private final Long durationMillis;
    private String description;
    private Integer season;
    private Integer episode;
    private Uri posterUri;
    /**
     * The flag starts false until setViewed marks the video.
     */
    private boolean viewed;

    /**
     * @param url the stream URL when known, or null
     */
    public VodItemContentListItem(String id, String url, Long durationMillis, String title) {
        this.id = id;
        // A null url leaves uri null rather than parsing an empty address.
        this.uri = url != null ? Uri.parse(url) : null;
        this.durationMillis = durationMillis;
        // The title is stored in the field inherited from the base row class, which has no setter
        // of its own here.
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getSeason() {
        return season;
    }

    public void setSeason(Integer season) {
        this.season = season;
    }

    public Integer getEpisode() {
        return episode;
    }

    public void setEpisode(Integer episode) {
        this.episode = episode;
    }

    public Uri getPosterUri() {
        return posterUri;
    }

    public void setPosterUri(Uri posterUri) {
        this.posterUri = posterUri;
    }

    public Long getDurationMillis() {
        return durationMillis;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

}
