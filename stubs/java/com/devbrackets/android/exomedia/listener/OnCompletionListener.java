/*
 * Stand-in for ExoMedia 4.x com.devbrackets.android.exomedia.listener.OnCompletionListener.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    /**
     * Called when playback reaches the end of the media.
     */
    void onCompletion();
}
