package org.garrivel.android.tvlab.framework.tv;

/**
 * App functions that remote control keys can be mapped to.
 */
public enum RemoteControlFunction {
    TV_MODE,
    VOD_MODE,
    SETTINGS,
    TRACK_SELECT,
    ASPECT_RATIO,
    REWIND_LEFT,
    REWIND_RIGHT,
    REWIND_LEFT_FASTER,
    REWIND_RIGHT_FASTER
}
