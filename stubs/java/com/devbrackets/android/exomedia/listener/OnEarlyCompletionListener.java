/*
 * Stand-in for com.devbrackets.android.exomedia.listener.OnEarlyCompletionListener of the customised
 * ExoMedia 4.x the app was built with (stock 4.x has no such listener).
 */
package com.devbrackets.android.exomedia.listener;

public interface OnEarlyCompletionListener {
    /**
     * Called when the media itself ends before the position reaches the (overridden) duration.
     */
    void OnEarlyCompletion();
}
