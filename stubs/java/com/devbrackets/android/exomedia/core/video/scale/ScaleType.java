/*
 * Stand-in for ExoMedia 4.x com.devbrackets.android.exomedia.core.video.scale.ScaleType: the way
 * the video is scaled in its view. The stand-in player draws nothing, so the value is only kept.
 */
package com.devbrackets.android.exomedia.core.video.scale;

public enum ScaleType {
    NONE
}
