package org.garrivel.android.tvlab.framework.video.exomedia.adapter;

import com.google.android.exoplayer2.drm.MediaDrmCallback;

import org.garrivel.android.tvlab.framework.video.exomedia.controls.TvRemoteControlMapper;

/**
 * What the video adapter needs from its presenter: stored seek positions, audio choices and
 * watched videos, a fresh stream when the current one fails, where tracks are listed, watching
 * reports, DRM, next/previous video and the remote control mapping.
 */
public interface ExomediaVideoPresenter {

    /** Stores the position of the current video (0 = from the start; negative = from the end). */
    void writeSeekPosition(long position);

    /** The stored position of the current video. */
    long getLastSeekPosition();

    /** The stored position of the video with this id. */
    long readSeekPosition(long videoId);

    void writeAudioTrackSelection(String name);

    /** The audio track chosen for the VOD item with this id, or null. */
    String readAudioTrackSelection(long vodId);

    void writeSeriesCompleted(int seriesIndex);

    boolean isSeriesCompleted(int seriesIndex);

    /** Requests the current video's stream again; the result goes to the adapter's restartPlayback. */
    void refetchVideoStream(long... id);

    TrackDefinitionSource getAudioTracksSourceType();

    TrackDefinitionSource getCaptionTracksSourceType();

    TracksPresenter getApiBasedAudioTracksPresenter(ExomediaVideoAdapter adapter);

    TracksPresenter getApiBasedCaptionTracksPresenter(ExomediaVideoAdapter adapter);

    /** The playback failed and was given up. */
    void onPlaybackAborted();

    /** Whether the service wants watching reports (onPlaybackStarted / onPlaybackHeartBeat). */
    boolean doesPlaybackMonitoring();

    void onPlaybackStarted(String sessionId);

    void onPlaybackHeartBeat(String sessionId);

    /** Null when the videos need no DRM. */
    MediaDrmCallback getMediaDrmCallBack();

    boolean canInitiateNextOrPreviousVideoPlayback();

    boolean initiatePreviousVideoPlayback();

    boolean initiateNextVideoPlayback();

    TvRemoteControlMapper provideRemoteControlMapper();
}
