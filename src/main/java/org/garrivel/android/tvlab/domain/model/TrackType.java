/*
 * The kinds of track a Track can be: audio or subtitles.
 */
package org.garrivel.android.tvlab.domain.model;

public enum TrackType {
    AUDIO,
    SUBTITLES
}
