/*
 * Stand-in for ExoMedia 4.x com.devbrackets.android.exomedia.listener.VideoControlsButtonListener.
 * Each method returns true when the click was handled, so the controls' own action is skipped.
 */
package com.devbrackets.android.exomedia.listener;

public interface VideoControlsButtonListener {
    boolean onPlayPauseClicked();

    boolean onPreviousClicked();

    boolean onNextClicked();

    boolean onRewindClicked();

    boolean onFastForwardClicked();
}
