package org.garrivel.android.tvlab.mobile.playback;

/**
 * Presentations of the phone video block. The current one is kept in the shared TvGuideContext.
 */
public enum PhoneVideoState {
    INITIAL,
    HIDDEN,
    EMBEDDED,
    FLOATING,
    FULLSCREEN
}
