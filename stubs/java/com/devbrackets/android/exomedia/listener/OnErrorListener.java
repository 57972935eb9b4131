/*
 * Stand-in for ExoMedia 4.x com.devbrackets.android.exomedia.listener.OnErrorListener.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    /**
     * Called on a playback error; true when the error was handled.
     */
    boolean onError(Exception e);
}
