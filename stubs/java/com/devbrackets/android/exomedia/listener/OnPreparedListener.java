/*
 * Stand-in for ExoMedia 4.x com.devbrackets.android.exomedia.listener.OnPreparedListener.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    /**
     * Called when the media is ready to play.
     */
    void onPrepared();
}
