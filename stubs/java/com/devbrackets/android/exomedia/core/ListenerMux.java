/*
 * Stand-in for ExoMedia 4.x com.devbrackets.android.exomedia.core.ListenerMux: takes the events of
 * the player implementation (VideoViewApi) and passes them to the owning view (Notifier) and to the
 * listeners set by the app. Events arrive on the main thread.
 */
package com.devbrackets.android.exomedia.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnEarlyCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;
import com.devbrackets.android.exomedia.listener.OnVideoSizeChangedListener;

public class ListenerMux {
    /**
     * How close to the duration the position must be for the end of the media to count as its
     * completion (ExoMedia 4.x value).
     */
    private static final long COMPLETED_DURATION_LEEWAY = 1000;

    @NonNull
    private final Notifier muxNotifier;

    @Nullable
    private OnPreparedListener preparedListener;
    @Nullable
    private OnCompletionListener completionListener;
    @Nullable
    private OnEarlyCompletionListener earlyCompletionListener;
    @Nullable
    private OnSeekCompletionListener seekCompletionListener;
    @Nullable
    private OnErrorListener errorListener;
    @Nullable
    private OnVideoSizeChangedListener videoSizeChangedListener;

    private boolean notifiedPrepared = false;
    private boolean notifiedCompleted = false;

    public ListenerMux(@NonNull Notifier notifier) {
        muxNotifier = notifier;
    }

    public void onPrepared() {
        notifiedPrepared = true;
        notifiedCompleted = false;
        muxNotifier.onPrepared();
        if (preparedListener != null) {
            preparedListener.onPrepared();
        }
    }

    /**
     * The player started or resumed rendering: the preview image gives way to the video.
     */
    public void onPlaybackStarted() {
        muxNotifier.onPreviewImageStateChanged(false);
    }

    /**
     * The player was stopped or reset: the preview image is shown again.
     */
    public void onPlaybackCleared() {
        notifiedPrepared = false;
        notifiedCompleted = false;
        muxNotifier.onPreviewImageStateChanged(true);
    }

    /**
     * The end of the media (or of the overridden duration) was reached. When the owner's position
     * is still short of its duration, the early completion listener is told instead (the plain
     * completion listener when none is set).
     */
    public void onMediaEnded() {
        if (notifiedCompleted) {
            return;
        }
        notifiedCompleted = true;
        boolean completed = muxNotifier.shouldNotifyCompletion(COMPLETED_DURATION_LEEWAY);
        muxNotifier.onMediaPlaybackEnded();
        if (!completed && earlyCompletionListener != null) {
            earlyCompletionListener.OnEarlyCompletion();
        } else if (completionListener != null) {
            completionListener.onCompletion();
        }
    }

    public void onSeekComplete() {
        // After a seek the end may be reached again
        notifiedCompleted = false;
        muxNotifier.onSeekComplete();
        if (seekCompletionListener != null) {
            seekCompletionListener.onSeekComplete();
        }
    }

    public void onError(Exception e) {
        notifiedPrepared = false;
        muxNotifier.onMediaPlaybackEnded();
        if (errorListener != null) {
            errorListener.onError(e);
        }
    }

    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        if (videoSizeChangedListener != null) {
            videoSizeChangedListener.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
        }
    }

    public boolean isPrepared() {
        return notifiedPrepared;
    }

    public void setOnPreparedListener(@Nullable OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(@Nullable OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnEarlyCompletionListener(@Nullable OnEarlyCompletionListener listener) {
        earlyCompletionListener = listener;
    }

    public void setOnSeekCompletionListener(@Nullable OnSeekCompletionListener listener) {
        seekCompletionListener = listener;
    }

    public void setOnErrorListener(@Nullable OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnVideoSizeChangedListener(@Nullable OnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }

    /**
     * The owning view's side of the mux.
     */
    public abstract static class Notifier {
        public void onPrepared() {
        }

        public void onSeekComplete() {
        }

        public void onMediaPlaybackEnded() {
        }

        public void onPreviewImageStateChanged(boolean toVisible) {
        }

        public boolean shouldNotifyCompletion(long endLeeway) {
            return true;
        }
    }
}
