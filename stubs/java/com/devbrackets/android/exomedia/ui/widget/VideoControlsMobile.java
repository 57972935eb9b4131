/*
 * Stand-in for ExoMedia 4.x com.devbrackets.android.exomedia.ui.widget.VideoControlsMobile: touch
 * controls with a SeekBar. Dragging the bar goes to the app's VideoControlsSeekListener first.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import org.garrivel.android.tvlab.R;

public class VideoControlsMobile extends VideoControls {
    protected SeekBar seekBar;
    protected boolean userInteracting = false;

    public VideoControlsMobile(Context context) {
        super(context);
    }

    public VideoControlsMobile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoControlsMobile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.exomedia_default_controls_mobile;
    }

    @Override
    public void setPosition(long position) {
        currentTimeTextView.setText(formatMs(position));
        seekBar.setProgress((int) position);
    }

    @Override
    public void setDuration(long duration) {
        if (duration != seekBar.getMax()) {
            endTimeTextView.setText(formatMs(duration));
            seekBar.setMax((int) duration);
        }
    }

    @Override
    protected void updateProgress(long position, long duration) {
        if (!userInteracting) {
            setDuration(duration);
            setPosition(position);
        }
    }

    @Override
    protected void retrieveViews() {
        super.retrieveViews();
        seekBar = (SeekBar) findViewById(R.id.exomedia_controls_video_seek);
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        seekBar.setOnSeekBarChangeListener(new SeekBarChanged());
    }

    /**
     * This stub shows or hides the controls container at once. ExoMedia animates the controls in
     * and out instead.
     */
    @Override
    protected void animateVisibility(boolean toVisible) {
        if (isVisible == toVisible) {
            return;
        }
        isVisible = toVisible;
        if (!isLoading) {
            controlsContainer.setVisibility(toVisible ? View.VISIBLE : View.GONE);
        }
        updateTextContainerVisibility();
    }

    @Override
    public void showLoading(boolean initialLoad) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        loadingProgressBar.setVisibility(View.VISIBLE);
        if (initialLoad) {
            controlsContainer.setVisibility(View.GONE);
        } else {
            playPauseButton.setEnabled(false);
        }
        show();
    }

    @Override
    public void finishLoading() {
        if (!isLoading) {
            return;
        }
        isLoading = false;
        loadingProgressBar.setVisibility(View.GONE);
        controlsContainer.setVisibility(View.VISIBLE);
        playPauseButton.setEnabled(true);
        updatePlaybackState(videoView != null && videoView.isPlaying());
    }

    protected class SeekBarChanged implements SeekBar.OnSeekBarChangeListener {
        private long seekToTime;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }
            seekToTime = progress;
            currentTimeTextView.setText(formatMs(seekToTime));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            userInteracting = true;
            if (seekListener == null || !seekListener.onSeekStarted()) {
                internalListener.onSeekStarted();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            userInteracting = false;
            if (seekListener == null || !seekListener.onSeekEnded(seekToTime)) {
                internalListener.onSeekEnded(seekToTime);
            }
        }
    }
}
