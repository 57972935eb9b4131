/*
 * Stand-in for ExoMedia 4.x com.devbrackets.android.exomedia.listener.OnSeekCompletionListener.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnSeekCompletionListener {
    /**
     * Called when a seek has finished.
     */
    void onSeekComplete();
}
