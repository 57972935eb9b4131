/*
 * Stand-in for ExoMedia 4.x com.devbrackets.android.exomedia.ui.widget.VideoView (with the
 * additions of the customised ExoMedia the app was built with: setControls(VideoControls, boolean)
 * and setOnEarlyCompletionListener). A RelativeLayout holding the player implementation
 * (VideoViewApi, by default the stand-in core.video.exo.ExoTextureVideoView, which renders nothing),
 * a preview image and optionally the controls. The position shown is the player's position plus
 * the position offset; with an overridden duration playback completes when that duration is
 * reached.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.devbrackets.android.exomedia.ExoMedia;
import com.devbrackets.android.exomedia.core.ListenerMux;
import com.devbrackets.android.exomedia.core.api.VideoViewApi;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnEarlyCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;
import com.devbrackets.android.exomedia.listener.OnVideoSizeChangedListener;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.source.TrackGroupArray;

import org.garrivel.android.tvlab.R;

import java.util.Map;

public class VideoView extends RelativeLayout {
    @Nullable
    protected VideoControls videoControls;
    /** Controls placed by the app in a container of its own: attached here but not added as a child. */
    protected boolean externalControls;
    protected ImageView previewImageView;

    protected Uri videoUri;
    protected VideoViewApi videoViewImpl;

    protected AudioManager audioManager;

    protected long positionOffset = 0;
    protected long overriddenDuration = -1;

    protected MuxNotifier muxNotifier;
    protected ListenerMux listenerMux;

    protected boolean releaseOnDetachFromWindow = true;

    private final Handler endHandler = new Handler(Looper.getMainLooper());
    private final Runnable endOfDurationCheck = this::checkEndOfDuration;

    public VideoView(Context context) {
        super(context);
        setup(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isInEditMode() && releaseOnDetachFromWindow) {
            release();
        }
    }

    public void setReleaseOnDetachFromWindow(boolean releaseOnDetach) {
        this.releaseOnDetachFromWindow = releaseOnDetach;
    }

    public void release() {
        if (videoControls != null) {
            if (!externalControls) {
                removeView(videoControls);
            }
            videoControls.setVideoView(null);
            videoControls = null;
        }
        stopPlayback();
        videoViewImpl.release();
    }

    public void setPreviewImage(@Nullable Uri uri) {
        if (previewImageView != null) {
            previewImageView.setImageURI(uri);
        }
    }

    /**
     * Attaches the controls, or detaches the current ones when null. With external set, the
     * controls are only attached: the app has already put them in a layout of its own.
     */
    public void setControls(@Nullable VideoControls controls, boolean external) {
        if (videoControls != null && videoControls != controls) {
            if (!externalControls) {
                removeView(videoControls);
            }
            videoControls.setVideoView(null);
        }

        videoControls = controls;
        externalControls = external;
        if (videoControls != null) {
            if (!external) {
                addView(videoControls);
            }
            videoControls.setVideoView(this);
        }

        // Touches show the controls while there are any
        TouchListener listener = new TouchListener(getContext());
        setOnTouchListener(videoControls != null ? listener : null);
    }

    public void showControls() {
        if (videoControls != null) {
            videoControls.show();
            if (isPlaying()) {
                videoControls.hideDelayed();
            }
        }
    }

    @Nullable
    public VideoControls getVideoControls() {
        return videoControls;
    }

    public void setVideoURI(@Nullable Uri uri) {
        videoUri = uri;
        videoViewImpl.setVideoUri(uri);
        endHandler.removeCallbacks(endOfDurationCheck);
        if (videoControls != null) {
            videoControls.showLoading(true);
        }
    }

    public void setDrmCallback(@Nullable MediaDrmCallback drmCallback) {
        videoViewImpl.setDrmCallback(drmCallback);
    }

    @Nullable
    public Uri getVideoUri() {
        return videoUri;
    }

    public boolean isPlaying() {
        return videoViewImpl.isPlaying();
    }

    public void start() {
        videoViewImpl.start();
        setKeepScreenOn(true);
        scheduleEndOfDurationCheck();
        if (videoControls != null) {
            videoControls.updatePlaybackState(true);
        }
    }

    public void pause() {
        videoViewImpl.pause();
        setKeepScreenOn(false);
        scheduleEndOfDurationCheck();
        if (videoControls != null) {
            videoControls.updatePlaybackState(false);
        }
    }

    public void stopPlayback() {
        videoViewImpl.stopPlayback();
        setKeepScreenOn(false);
        endHandler.removeCallbacks(endOfDurationCheck);
        if (videoControls != null) {
            videoControls.updatePlaybackState(false);
        }
    }

    /**
     * Stops playback and forgets the media, ready for the next URI.
     */
    public void reset() {
        stopPlayback();
        setVideoURI(null);
    }

    public void seekTo(long milliSeconds) {
        if (videoControls != null) {
            videoControls.showLoading(false);
        }
        videoViewImpl.seekTo(milliSeconds);
        scheduleEndOfDurationCheck();
    }

    /**
     * The player's position plus the position offset, not beyond an overridden duration.
     */
    public long getCurrentPosition() {
        long position = positionOffset + videoViewImpl.getCurrentPosition();
        return overriddenDuration >= 0 ? Math.min(position, overriddenDuration) : position;
    }

    public long getDuration() {
        if (overriddenDuration >= 0) {
            return overriddenDuration;
        }
        return videoViewImpl.getDuration();
    }

    /**
     * Sets the duration reported (and where playback completes) instead of the media's own, e.g.
     * for streams of unknown length. A negative value returns to the media's duration.
     */
    public void overrideDuration(long duration) {
        overriddenDuration = duration;
        scheduleEndOfDurationCheck();
    }

    /**
     * Added to the player's position, for media that starts later than position 0 of what is
     * shown.
     */
    public void setPositionOffset(long offset) {
        positionOffset = offset;
        scheduleEndOfDurationCheck();
    }

    public void setScaleType(@NonNull ScaleType scaleType) {
        videoViewImpl.setScaleType(scaleType);
    }

    public void setMeasureBasedOnAspectRatioEnabled(boolean measureBasedOnAspectRatioEnabled) {
        videoViewImpl.setMeasureBasedOnAspectRatioEnabled(measureBasedOnAspectRatioEnabled);
    }

    public boolean trackSelectionAvailable() {
        return videoViewImpl.trackSelectionAvailable();
    }

    @Nullable
    public Map<ExoMedia.RendererType, TrackGroupArray> getAvailableTracks() {
        return videoViewImpl.getAvailableTracks();
    }

    public void setTrack(ExoMedia.RendererType trackType, int groupIndex) {
        videoViewImpl.setTrack(trackType, groupIndex, 0);
    }

    public void setTrack(ExoMedia.RendererType trackType, int groupIndex, int trackIndex) {
        videoViewImpl.setTrack(trackType, groupIndex, trackIndex);
    }

    public void setOnPreparedListener(@Nullable OnPreparedListener listener) {
        listenerMux.setOnPreparedListener(listener);
    }

    public void setOnCompletionListener(@Nullable OnCompletionListener listener) {
        listenerMux.setOnCompletionListener(listener);
    }

    public void setOnEarlyCompletionListener(@Nullable OnEarlyCompletionListener listener) {
        listenerMux.setOnEarlyCompletionListener(listener);
    }

    public void setOnSeekCompletionListener(@Nullable OnSeekCompletionListener listener) {
        listenerMux.setOnSeekCompletionListener(listener);
    }

    public void setOnErrorListener(@Nullable OnErrorListener listener) {
        listenerMux.setOnErrorListener(listener);
    }

    public void setOnVideoSizedChangedListener(@Nullable OnVideoSizeChangedListener listener) {
        listenerMux.setOnVideoSizeChangedListener(listener);
    }

    protected void setup(Context context, @Nullable AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }

        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        AttributeContainer attributeContainer = new AttributeContainer(context, attrs);
        initView(context, attributeContainer);
        postInit(attributeContainer);
    }

    /**
     * Applies what the attributes ask once the view is built. The stand-in reads no attributes,
     * so the defaults set by the fields stay.
     */
    protected void postInit(AttributeContainer attributeContainer) {
    }

    protected void initView(Context context, AttributeContainer attributeContainer) {
        inflateVideoView(context, attributeContainer);

        previewImageView = (ImageView) findViewById(R.id.exomedia_video_preview_image);
        videoViewImpl = (VideoViewApi) findViewById(R.id.exomedia_video_view);

        muxNotifier = new MuxNotifier();
        listenerMux = new ListenerMux(muxNotifier);
        videoViewImpl.setListenerMux(listenerMux);
    }

    protected void inflateVideoView(Context context, AttributeContainer attributeContainer) {
        View.inflate(context, R.layout.exomedia_video_view_layout, this);
        ViewStub videoViewStub = (ViewStub) findViewById(R.id.exomedia_video_view_api_impl_stub);
        videoViewStub.setLayoutResource(getVideoViewApiImplementation(context, attributeContainer));
        videoViewStub.inflate();
    }

    @LayoutRes
    protected int getVideoViewApiImplementation(Context context, AttributeContainer attributeContainer) {
        // This stub always gives the default implementation layout. ExoMedia picks the layout from
        // the view's XML attributes and the device.
        return attributeContainer.apiImplResourceId;
    }

    /**
     * Playback ended: the controls show the stopped state.
     */
    protected void onPlaybackEnded() {
        setKeepScreenOn(false);
        endHandler.removeCallbacks(endOfDurationCheck);
        if (videoControls != null) {
            videoControls.updatePlaybackState(false);
        }
    }

    private void scheduleEndOfDurationCheck() {
        endHandler.removeCallbacks(endOfDurationCheck);
        if (overriddenDuration >= 0 && isPlaying() && listenerMux.isPrepared()) {
            endHandler.postDelayed(endOfDurationCheck, Math.max(0, overriddenDuration - getCurrentPosition()));
        }
    }

    private void checkEndOfDuration() {
        if (overriddenDuration < 0 || !isPlaying() || !listenerMux.isPrepared()) {
            return;
        }
        if (positionOffset + videoViewImpl.getCurrentPosition() < overriddenDuration) {
            scheduleEndOfDurationCheck();
            return;
        }
        videoViewImpl.pause();
        listenerMux.onMediaEnded();
    }

    protected class AttributeContainer {
        /** Layout of the player implementation inflated into the view. */
        @LayoutRes
        public int apiImplResourceId = R.layout.exomedia_video_view_api_impl;

        /**
         * This stub reads nothing from attrs. ExoMedia reads the view's XML attributes here, such
         * as whether to use the default controls.
         */
        public AttributeContainer(Context context, @Nullable AttributeSet attrs) {
        }
    }

    protected class MuxNotifier extends ListenerMux.Notifier {
        @Override
        public boolean shouldNotifyCompletion(long endLeeway) {
            return getCurrentPosition() + endLeeway >= getDuration();
        }

        @Override
        public void onMediaPlaybackEnded() {
            onPlaybackEnded();
        }

        @Override
        public void onSeekComplete() {
            if (videoControls != null) {
                videoControls.finishLoading();
            }
        }

        @Override
        public void onPrepared() {
            scheduleEndOfDurationCheck();
            if (videoControls != null) {
                videoControls.setDuration(getDuration());
                videoControls.finishLoading();
            }
        }

        @Override
        public void onPreviewImageStateChanged(boolean toVisible) {
            if (previewImageView != null) {
                previewImageView.setVisibility(toVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    protected class TouchListener extends GestureDetector.SimpleOnGestureListener implements OnTouchListener {
        protected GestureDetector gestureDetector;

        public TouchListener(Context context) {
            gestureDetector = new GestureDetector(context, this);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            showControls();
            return true;
        }
    }
}
