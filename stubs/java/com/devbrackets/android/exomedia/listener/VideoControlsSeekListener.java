/*
 * Stand-in for ExoMedia 4.x com.devbrackets.android.exomedia.listener.VideoControlsSeekListener.
 */
package com.devbrackets.android.exomedia.listener;

public interface VideoControlsSeekListener {
    /**
     * @return true when the seek start was handled here (the controls then do nothing)
     */
    boolean onSeekStarted();

    /**
     * @return true when the seek was performed here (the controls then do nothing)
     */
    boolean onSeekEnded(long seekTime);
}
