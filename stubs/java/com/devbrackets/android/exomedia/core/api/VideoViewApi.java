/*
 * Stand-in for ExoMedia 4.x com.devbrackets.android.exomedia.core.api.VideoViewApi: the player
 * implementation behind ui.widget.VideoView. Positions and durations are in milliseconds.
 */
package com.devbrackets.android.exomedia.core.api;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.devbrackets.android.exomedia.ExoMedia;
import com.devbrackets.android.exomedia.core.ListenerMux;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.Map;

public interface VideoViewApi {
    void setVideoUri(@Nullable Uri uri);

    void setDrmCallback(@Nullable MediaDrmCallback drmCallback);

    void start();

    void pause();

    void stopPlayback();

    void release();

    void seekTo(long milliseconds);

    boolean isPlaying();

    long getCurrentPosition();

    /**
     * @return the duration of the media, 0 while it is unknown (live streams)
     */
    long getDuration();

    boolean trackSelectionAvailable();

    @Nullable
    Map<ExoMedia.RendererType, TrackGroupArray> getAvailableTracks();

    void setTrack(ExoMedia.RendererType type, int groupIndex, int trackIndex);

    void setScaleType(@NonNull ScaleType scaleType);

    void setMeasureBasedOnAspectRatioEnabled(boolean measureBasedOnAspectRatioEnabled);

    void setListenerMux(ListenerMux listenerMux);
}
