/*
 * Stand-in for ExoMedia 4.x com.devbrackets.android.exomedia.listener.OnVideoSizeChangedListener.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnVideoSizeChangedListener {
    /**
     * Called when the size of the video is known or changes.
     */
    void onVideoSizeChanged(int intrinsicWidth, int intrinsicHeight, float pixelWidthHeightRatio);
}
