package org.garrivel.android.tvlab.domain.model;

/**
 * Features a video streaming service may offer.
 */
public class VideoStreamingService {

    /**
     * Stored as a bit mask of ordinals: append new constants only (32 at most).
     */
    public enum Feature {
        TV_TIME_SHIFT,
        TV_ARCHIVE,
        VOD,
        VOD_SEARCH,
        EXTRA_VOD,
        MAY_DISABLE_SOME_SUBTITLE_TRACKS,
        API_BASED_AUDIO_TRACK_SELECTION,
        API_BASED_CAPTION_TRACK_SELECTION,
        VOD_HIERARCHY
    }
}
