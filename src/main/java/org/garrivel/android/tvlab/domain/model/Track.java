package org.garrivel.android.tvlab.domain.model;

/**
 * An audio or subtitle track of a video stream.
 */
public class Track {

    private final int streamId;
    private final TrackType type;
    private final String title;

    public Track(int streamId, TrackType type, String title) {
        this.streamId = streamId;
        this.type = type;
        this.title = title;
    }
}
