package org.garrivel.android.tvlab.framework.video.exomedia.adapter;

import android.view.KeyEvent;
import android.widget.TextView;

import org.garrivel.android.tvlab.domain.model.Stream;

import rx.functions.Action0;

/**
 * The video player of a screen as its presenter and fragment drive it.
 */
public interface ExomediaVideoAdapter {

    /**
     * Plays the video; the actions run once the playback is accepted (before the video opens), so
     * the presenter can make it its current one.
     */
    void startPlayback(VideoStreamPlayback playback, Action0... onStarted);

    /** Plays the current video again from where it was, with the new stream when one is given. */
    void restartPlayback(Stream... stream);

    /** The stream requested through refetchVideoStream could not be had. */
    void onRefetchStreamError(Throwable error);

    /** Stops and forgets the current video. */
    void resetPlayback();

    /** Stops the current video, keeping its position. */
    void stopPlayback();

    /** The screen stops: the position is stored and the video paused. */
    void onStop();

    /** The player goes to the background. */
    void onReturnBack();

    void onFocusReceived();

    void onFocusReleased();

    /** @return true when the visible player controls took the key */
    boolean handleVideoControlsEvent(int keyCode, KeyEvent event);

    void showPlayerControls();

    /** Play/pause. */
    void onAction();

    /** A direction or media key: shows the controls, seeks or goes to the next or previous video. */
    void onActivation(int keyCode);

    void toggleHealthMonitor();

    /** @return true when a menu of tracks was opened */
    boolean openTrackSelectionMenu();

    void tryNextAspectRatio();

    /** View for messages laid over the video; null when there is none. */
    TextView getMessageOverlayView();
}
