/*
 * Stand-in for ExoMedia 4.x com.devbrackets.android.exomedia.ui.widget.VideoControls: the base of
 * the playback controls (a plain RelativeLayout inflated from getLayoutResource()). It follows the
 * attached VideoView: play/pause image, loading state, progress polled while playing, hiding after
 * a delay while playing. Buttons go to the app's VideoControlsButtonListener first and to the
 * internal listener when that does not handle them. Rewind and fast-forward buttons are optional
 * in the layout.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.devbrackets.android.exomedia.listener.VideoControlsButtonListener;
import com.devbrackets.android.exomedia.listener.VideoControlsSeekListener;

import org.garrivel.android.tvlab.R;

import java.util.Locale;

/**
 * The constructors inflate the layout, look up the views by their exomedia_controls ids and wire
 * the clicks before returning, so a subclass's getLayoutResource must work before that subclass's
 * own fields are set. Two main-looper handlers follow the playback state. progressPoll reposts
 * itself every second only while the VideoView plays. visibilityHandler holds at most one pending
 * hide, which show, hide and onDetachedFromWindow cancel. While loading, both hide paths do
 * nothing, and a negative delay turns delayed hiding off.
 */
public abstract class VideoControls extends RelativeLayout {
    public static final int DEFAULT_CONTROL_HIDE_DELAY = 2_000;
    protected static final long PROGRESS_POLL_INTERVAL = 1_000;

    protected TextView currentTimeTextView;
    protected TextView endTimeTextView;
    protected TextView titleTextView;
    protected TextView subTitleTextView;
    protected TextView descriptionTextView;
    protected ImageButton playPauseButton;
    protected ImageButton previousButton;
    protected ImageButton nextButton;
    @Nullable
    protected ImageButton rewindButton;
    @Nullable
    protected ImageButton fastForwardButton;
    protected ProgressBar loadingProgressBar;
    protected ViewGroup controlsContainer;
    protected ViewGroup textContainer;

    protected Handler visibilityHandler = new Handler(Looper.getMainLooper());
    protected Handler progressHandler = new Handler(Looper.getMainLooper());

    @Nullable
    protected VideoView videoView;

    @Nullable
    protected VideoControlsSeekListener seekListener;
    @Nullable
    protected VideoControlsButtonListener buttonsListener;

    protected InternalListener internalListener = new InternalListener();

    protected long hideDelay = DEFAULT_CONTROL_HIDE_DELAY;
    protected boolean isLoading = false;
    protected boolean isVisible = true;

    private final Runnable progressPoll = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (videoView != null && videoView.isPlaying()) {
                progressHandler.postDelayed(this, PROGRESS_POLL_INTERVAL);
            }
        }
    };

    public VideoControls(Context context) {
        super(context);
        setup(context);
    }

    public VideoControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public VideoControls(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public VideoControls(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup(context);
    }

    @LayoutRes
    protected abstract int getLayoutResource();

    public abstract void setPosition(long position);

    public abstract void setDuration(long duration);

    protected abstract void updateProgress(long position, long duration);

    /**
     * Shows or hides the controls (the stand-in switches visibility without animating).
     */
    protected abstract void animateVisibility(boolean toVisible);

    public abstract void showLoading(boolean initialLoad);

    public abstract void finishLoading();

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        progressHandler.removeCallbacks(progressPoll);
        visibilityHandler.removeCallbacksAndMessages(null);
    }

    public void setVideoView(@Nullable VideoView videoView) {
        this.videoView = videoView;
    }

    public void setSeekListener(@Nullable VideoControlsSeekListener callbacks) {
        this.seekListener = callbacks;
    }

    public void setButtonListener(@Nullable VideoControlsButtonListener callback) {
        this.buttonsListener = callback;
    }

    /**
     * The attached player started or stopped playing.
     */
    public void updatePlaybackState(boolean isPlaying) {
        updatePlayPauseImage(isPlaying);
        progressHandler.removeCallbacks(progressPoll);
        progressHandler.post(progressPoll);
        if (isPlaying) {
            hideDelayed();
        } else {
            show();
        }
    }

    public void setTitle(@Nullable CharSequence title) {
        titleTextView.setText(title);
        updateTextContainerVisibility();
    }

    public void setDescription(@Nullable CharSequence description) {
        descriptionTextView.setText(description);
        updateTextContainerVisibility();
    }

    public void setPreviousButtonEnabled(boolean enabled) {
        previousButton.setEnabled(enabled);
    }

    public void setNextButtonEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    public void setRewindButtonEnabled(boolean enabled) {
        if (rewindButton != null) {
            rewindButton.setEnabled(enabled);
        }
    }

    public void setFastForwardButtonEnabled(boolean enabled) {
        if (fastForwardButton != null) {
            fastForwardButton.setEnabled(enabled);
        }
    }

    public void setPreviousButtonRemoved(boolean removed) {
        previousButton.setVisibility(removed ? View.GONE : View.VISIBLE);
    }

    public void setNextButtonRemoved(boolean removed) {
        nextButton.setVisibility(removed ? View.GONE : View.VISIBLE);
    }

    public void setRewindButtonRemoved(boolean removed) {
        if (rewindButton != null) {
            rewindButton.setVisibility(removed ? View.GONE : View.VISIBLE);
        }
    }

    public void setFastForwardButtonRemoved(boolean removed) {
        if (fastForwardButton != null) {
            fastForwardButton.setVisibility(removed ? View.GONE : View.VISIBLE);
        }
    }

    public void show() {
        visibilityHandler.removeCallbacksAndMessages(null);
        animateVisibility(true);
    }

    /**
     * Hides the controls, unless media is loading.
     */
    public void hide() {
        if (isLoading) {
            return;
        }
        visibilityHandler.removeCallbacksAndMessages(null);
        animateVisibility(false);
    }

    public void hideDelayed() {
        hideDelayed(hideDelay);
    }

    public void hideDelayed(long delay) {
        hideDelay = delay;
        if (delay < 0 || isLoading) {
            return;
        }
        visibilityHandler.removeCallbacksAndMessages(null);
        visibilityHandler.postDelayed(this::hide, delay);
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void updatePlayPauseImage(boolean isPlaying) {
        // The platform's media icons are used here, where the library shows its own tinted play
        // and pause drawables.
        playPauseButton.setImageResource(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    protected void updateProgress() {
        if (videoView != null) {
            updateProgress(videoView.getCurrentPosition(), videoView.getDuration());
        }
    }

    protected void onPlayPauseClick() {
        if (buttonsListener == null || !buttonsListener.onPlayPauseClicked()) {
            internalListener.onPlayPauseClicked();
        }
    }

    protected void onPreviousClick() {
        if (buttonsListener == null || !buttonsListener.onPreviousClicked()) {
            internalListener.onPreviousClicked();
        }
    }

    protected void onNextClick() {
        if (buttonsListener == null || !buttonsListener.onNextClicked()) {
            internalListener.onNextClicked();
        }
    }

    protected void onRewindClick() {
        if (buttonsListener == null || !buttonsListener.onRewindClicked()) {
            internalListener.onRewindClicked();
        }
    }

    protected void onFastForwardClick() {
        if (buttonsListener == null || !buttonsListener.onFastForwardClicked()) {
            internalListener.onFastForwardClicked();
        }
    }

    protected void setup(Context context) {
        View.inflate(context, getLayoutResource(), this);
        retrieveViews();
        registerListeners();
        updatePlayPauseImage(false);
    }

    protected void retrieveViews() {
        currentTimeTextView = (TextView) findViewById(R.id.exomedia_controls_current_time);
        endTimeTextView = (TextView) findViewById(R.id.exomedia_controls_end_time);
        titleTextView = (TextView) findViewById(R.id.exomedia_controls_title);
        subTitleTextView = (TextView) findViewById(R.id.exomedia_controls_sub_title);
        descriptionTextView = (TextView) findViewById(R.id.exomedia_controls_description);
        playPauseButton = (ImageButton) findViewById(R.id.exomedia_controls_play_pause_btn);
        previousButton = (ImageButton) findViewById(R.id.exomedia_controls_previous_btn);
        nextButton = (ImageButton) findViewById(R.id.exomedia_controls_next_btn);
        rewindButton = (ImageButton) findViewById(R.id.exomedia_controls_rewind_btn);
        fastForwardButton = (ImageButton) findViewById(R.id.exomedia_controls_fast_forward_btn);
        loadingProgressBar = (ProgressBar) findViewById(R.id.exomedia_controls_video_loading);
        controlsContainer = (ViewGroup) findViewById(R.id.exomedia_controls_interactive_container);
        textContainer = (ViewGroup) findViewById(R.id.exomedia_controls_text_container);
    }

    protected void registerListeners() {
        playPauseButton.setOnClickListener(v -> onPlayPauseClick());
        previousButton.setOnClickListener(v -> onPreviousClick());
        nextButton.setOnClickListener(v -> onNextClick());
        if (rewindButton != null) {
            rewindButton.setOnClickListener(v -> onRewindClick());
        }
        if (fastForwardButton != null) {
            fastForwardButton.setOnClickListener(v -> onFastForwardClick());
        }
    }

    /**
     * The text container shows while the controls do and it has any text.
     */
    protected void updateTextContainerVisibility() {
        if (textContainer != null) {
            textContainer.setVisibility(isVisible && !isTextContainerEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    protected boolean isTextContainerEmpty() {
        return isEmpty(titleTextView) && isEmpty(subTitleTextView) && isEmpty(descriptionTextView);
    }

    private static boolean isEmpty(@Nullable TextView view) {
        return view == null || view.getText() == null || view.getText().length() == 0;
    }

    /**
     * Formats milliseconds as "m:ss", or "h:mm:ss" from an hour on.
     */
    protected static String formatMs(long milliseconds) {
        if (milliseconds < 0) {
            milliseconds = 0;
        }
        long seconds = (milliseconds / 1000) % 60;
        long minutes = (milliseconds / 60_000) % 60;
        long hours = milliseconds / 3_600_000;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * What the controls do when the app's listeners leave an event to them.
     */
    protected class InternalListener implements VideoControlsSeekListener, VideoControlsButtonListener {
        protected boolean pausedForSeek = false;

        @Override
        public boolean onPlayPauseClicked() {
            if (videoView == null) {
                return false;
            }
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
            return true;
        }

        @Override
        public boolean onPreviousClicked() {
            return false;
        }

        @Override
        public boolean onNextClicked() {
            return false;
        }

        @Override
        public boolean onRewindClicked() {
            return false;
        }

        @Override
        public boolean onFastForwardClicked() {
            return false;
        }

        @Override
        public boolean onSeekStarted() {
            if (videoView == null) {
                return false;
            }
            if (videoView.isPlaying()) {
                pausedForSeek = true;
                videoView.pause();
            }
            show();
            return true;
        }

        @Override
        public boolean onSeekEnded(long seekTime) {
            if (videoView == null) {
                return false;
            }
            videoView.seekTo(seekTime);
            if (pausedForSeek) {
                pausedForSeek = false;
                videoView.start();
                hideDelayed();
            }
            return true;
        }
    }
}
