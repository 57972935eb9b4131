package org.garrivel.android.tvlab.app.exomedia;

import org.garrivel.android.tvlab.framework.video.exomedia.controls.TvRemoteControlMapper;

public interface ExomediaVideoControlsExtension {

    /**
     * 60 000 ms, one minute per step.
     */
    long FAST_FORWARD_REWIND_AMOUNT_DEFAULT = 60 * 1000; // milliseconds
    /**
     * 300 000 ms, five minutes per step.
     */
    long FAST_FORWARD_REWIND_AMOUNT_FASTER = 5 * 60 * 1000; // milliseconds


    /**
     * Sets up handler to seek by restarting playback.
     * @param seekHandler - handler to call
     */
    void setSeekWithRestartHandler(VideoSeekHandler seekHandler);


    /**
     * Set up remote control mapper - to use generic remote, including custom button mapping
     * @param remoteControlMapper - mapper to override default remote control settings
     */
    void setRemoteControlMapper(TvRemoteControlMapper remoteControlMapper);


    /**
     * Apply setting to player controls view to handle the video playing differently because
     * it's a live stream.
     * @param isLivePlayback - simply yes or no, true or false
     */
    void setLivePlaybackMode(boolean isLivePlayback);


    /**
     * Called when player preparation starts.
     */
    void onPreparationStarted();

    Long getPostponedSeekPosition();
    long getFastForwardRewindAmount();
}
