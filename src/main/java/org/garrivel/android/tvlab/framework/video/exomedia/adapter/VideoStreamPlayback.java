/*
 * Plain mutable holder for one playback that the video adapter receives in startPlayback: the
 * caller fills it through the setters and the adapter reads it back. No setter checks its value,
 * so each field keeps whatever was last set, null included.
 */
package org.garrivel.android.tvlab.framework.video.exomedia.adapter;

import android.net.Uri;

/**
 * What the video adapter plays: the video (id within its VOD item, and the VOD item's id), its
 * stream, captions and poster, and what the player controls show.
 */
public class VideoStreamPlayback {

    /**
     * Video id as text, while the VOD item id below is numeric.
     */
    private String id;
    private long vodId;
    private Uri videoUri;
    private Uri captionsUri;
    private Uri posterUri;
    /**
     * Boxed so it can stay null while the duration is unknown.
     */
    private Long durationMillis;
    private String title;
    private String description;
    /**
     * False by default, so a playback counts as on demand unless set otherwise.
     */
    private boolean isLiveStream;
    /**
     * True by default: a stream is seekable until the caller says it is not.
     */
    private boolean videoStreamSeekable = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getVodId() {
        return vodId;
    }

    public void setVodId(long vodId) {
        this.vodId = vodId;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    public Uri getCaptionsUri() {
        return captionsUri;
    }

    public void setCaptionsUri(Uri captionsUri) {
        this.captionsUri = captionsUri;
    }

    public Uri getPosterUri() {
        return posterUri;
    }

    public void setPosterUri(Uri posterUri) {
        this.posterUri = posterUri;
    }

    /** Null when not known. */
    public Long getDurationMillis() {
        return durationMillis;
    }

    public void setDurationMillis(Long durationMillis) {
        this.durationMillis = durationMillis;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isLiveStream() {
        return isLiveStream;
    }

    public void setIsLiveStream(boolean isLiveStream) {
        this.isLiveStream = isLiveStream;
    }

    public boolean isVideoStreamSeekable() {
        return videoStreamSeekable;
    }

    public void setVideoStreamSeekable(boolean videoStreamSeekable) {
        this.videoStreamSeekable = videoStreamSeekable;
    }
}
