/*
 * Stand-in for ExoMedia 4.x com.devbrackets.android.exomedia.ui.widget.VideoControlsLeanback: TV
 * controls driven by the remote. D-pad left/right move the focus along the buttons, center clicks
 * the focused one, the media keys act directly; rewind and fast-forward seek by a fixed step
 * through performSeek, which goes to the app's VideoControlsSeekListener first.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.garrivel.android.tvlab.R;

public class VideoControlsLeanback extends VideoControls {
    protected static final int FAST_FORWARD_REWIND_AMOUNT = 10_000;

    protected ProgressBar progressBar;
    protected ImageView rippleIndicator;
    protected ViewGroup controlsParent;
    protected View currentFocus;

    public VideoControlsLeanback(Context context) {
        super(context);
    }

    public VideoControlsLeanback(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoControlsLeanback(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VideoControlsLeanback(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void setup(Context context) {
        super.setup(context);
        internalListener = new LeanbackInternalListener();
        registerForInput();
        setFocusable(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        playPauseButton.requestFocus();
        currentFocus = playPauseButton;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.exomedia_default_controls_leanback;
    }

    @Override
    public void setPosition(long position) {
        currentTimeTextView.setText(formatMs(position));
        progressBar.setProgress((int) position);
    }

    @Override
    public void setDuration(long duration) {
        if (duration != progressBar.getMax()) {
            endTimeTextView.setText(formatMs(duration));
            progressBar.setMax((int) duration);
        }
    }

    @Override
    protected void updateProgress(long position, long duration) {
        setDuration(duration);
        setPosition(position);
    }

    @Override
    protected void retrieveViews() {
        super.retrieveViews();
        progressBar = (ProgressBar) findViewById(R.id.exomedia_controls_video_progress);
        rippleIndicator = (ImageView) findViewById(R.id.exomedia_controls_leanback_ripple);
        controlsParent = (ViewGroup) findViewById(R.id.exomedia_controls_parent);
        currentFocus = playPauseButton;
    }

    /**
     * This stub switches the controls' visibility at once. ExoMedia animates the controls in and
     * out instead.
     */
    @Override
    protected void animateVisibility(boolean toVisible) {
        if (isVisible == toVisible) {
            return;
        }
        isVisible = toVisible;
        if (!isLoading) {
            controlsParent.setVisibility(toVisible ? View.VISIBLE : View.GONE);
        }
        updateTextContainerVisibility();
    }

    @Override
    public void showLoading(boolean initialLoad) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        controlsContainer.setVisibility(View.GONE);
        rippleIndicator.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.VISIBLE);
        show();
    }

    @Override
    public void finishLoading() {
        if (!isLoading) {
            return;
        }
        isLoading = false;
        controlsContainer.setVisibility(View.VISIBLE);
        rippleIndicator.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.GONE);
        updatePlaybackState(videoView != null && videoView.isPlaying());
    }

    /**
     * Shows the controls and hides them again after the delay while playing.
     */
    protected void showTemporary() {
        show();
        if (videoView != null && videoView.isPlaying()) {
            hideDelayed();
        }
    }

    /**
     * This stub sets only key listeners. ExoMedia also gives the buttons a focus-change listener
     * that moves the ripple indicator to the focused button, so here the ripple stays where it is
     * while the focus moves.
     */
    protected void registerForInput() {
        RemoteKeyListener remoteKeyListener = new RemoteKeyListener();
        setOnKeyListener(remoteKeyListener);
        playPauseButton.setOnKeyListener(remoteKeyListener);
        previousButton.setOnKeyListener(remoteKeyListener);
        nextButton.setOnKeyListener(remoteKeyListener);
        if (rewindButton != null) {
            rewindButton.setOnKeyListener(remoteKeyListener);
        }
        if (fastForwardButton != null) {
            fastForwardButton.setOnKeyListener(remoteKeyListener);
        }
    }

    /**
     * Moves the focus to the next visible button on the right, if any.
     */
    protected void focusNext(View view) {
        int nextId = view.getNextFocusRightId();
        View nextView = nextId == View.NO_ID ? null : findViewById(nextId);
        if (nextView == null) {
            return;
        }
        if (nextView.getVisibility() != View.VISIBLE) {
            focusNext(nextView);
            return;
        }
        nextView.requestFocus();
        currentFocus = nextView;
    }

    /**
     * Moves the focus to the next visible button on the left, if any.
     */
    protected void focusPrevious(View view) {
        int previousId = view.getNextFocusLeftId();
        View previousView = previousId == View.NO_ID ? null : findViewById(previousId);
        if (previousView == null) {
            return;
        }
        if (previousView.getVisibility() != View.VISIBLE) {
            focusPrevious(previousView);
            return;
        }
        previousView.requestFocus();
        currentFocus = previousView;
    }

    protected void performSeek(long seekToTime) {
        if (seekListener == null || !seekListener.onSeekEnded(seekToTime)) {
            show();
            internalListener.onSeekEnded(seekToTime);
        }
    }

    /**
     * Handles the remote's keys on key down; other actions are left to the caller.
     */
    protected class RemoteKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (isVisible && !isLoading) {
                        hide();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    showTemporary();
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    hide();
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    showTemporary();
                    focusPrevious(currentFocus);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    showTemporary();
                    focusNext(currentFocus);
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    showTemporary();
                    currentFocus.callOnClick();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    onPlayPauseClick();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    if (videoView != null && !videoView.isPlaying()) {
                        videoView.start();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    if (videoView != null && videoView.isPlaying()) {
                        videoView.pause();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    onNextClick();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    onPreviousClick();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    onRewindClick();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    onFastForwardClick();
                    return true;
                default:
                    break;
            }
            return false;
        }
    }

    protected class LeanbackInternalListener extends InternalListener {
        @Override
        public boolean onFastForwardClicked() {
            if (videoView == null) {
                return false;
            }
            long newPosition = videoView.getCurrentPosition() + FAST_FORWARD_REWIND_AMOUNT;
            if (newPosition > progressBar.getMax()) {
                newPosition = progressBar.getMax();
            }
            performSeek(newPosition);
            return true;
        }

        @Override
        public boolean onRewindClicked() {
            if (videoView == null) {
                return false;
            }
            long newPosition = videoView.getCurrentPosition() - FAST_FORWARD_REWIND_AMOUNT;
            if (newPosition < 0) {
                newPosition = 0;
            }
            performSeek(newPosition);
            return true;
        }
    }
}
