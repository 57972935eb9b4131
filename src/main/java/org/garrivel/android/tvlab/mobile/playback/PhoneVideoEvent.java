package org.garrivel.android.tvlab.mobile.playback;

/**
 * Events that move the phone video presentation from one PhoneVideoState to another.
 */
public enum PhoneVideoEvent {
    ITEM_TO_PLAY_SELECTED,
    ROTATED_TO_PORTRAIT,
    ROTATED_TO_LANDSCAPE,
    DISMISSED,
    FLOATING_REQUESTED,
    FLOATING_TAPPED
}
