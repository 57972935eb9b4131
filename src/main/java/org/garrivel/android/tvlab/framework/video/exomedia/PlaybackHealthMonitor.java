/*
 * Keeps a TextView in the given container filled with the label, the intrinsic video size, the
 * video view's play state, position and duration, and the last error. start creates the text view
 * once, shows the container and runs update, which posts itself again on the main looper after
 * UPDATE_INTERVAL_MILLIS. stop clears the flag, drops the pending post and hides the container.
 * The two setters refresh the text at once, but only while started.
 */
package org.garrivel.android.tvlab.framework.video.exomedia;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import org.garrivel.android.tvlab.framework.Utils;

/**
 * Debug overlay over the video: what is played, the video's intrinsic size, position, duration,
 * whether it plays, and the last playback error. While started it refreshes every second.
 */
public class PlaybackHealthMonitor {

    static final long UPDATE_INTERVAL_MILLIS = 1000;

    private final ViewGroup mContainer;
    private final VideoViewExtended mVideoView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so that removeCallbacks in start, stop and update can find and
     * cancel the post made by update.
     */
    private final Runnable mUpdateTask = this::update;
    private TextView mTextView;

    private String mLabel;
    private Size mIntrinsicVideoSize;
    private String mPlaybackError;
    private boolean mIsStarted;

    public PlaybackHealthMonitor(ViewGroup container, VideoViewExtended videoView) {
        mContainer = container;
        mVideoView = videoView;
    }

    public void start(String label) {
        mLabel = label;
        mPlaybackError = null;
        mIsStarted = true;
        // Without a container the monitor still counts as started but shows nothing: mTextView
        // stays null, so update returns at once.
        if (mContainer == null) return;
        // The text view is created and added only on the first start; later starts reuse it.
        if (mTextView == null) {
            mTextView = new TextView(mContainer.getContext());
            mTextView.setTextColor(Color.WHITE);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            mContainer.addView(mTextView);
        }
        mContainer.setVisibility(View.VISIBLE);
        mHandler.removeCallbacks(mUpdateTask);
        update();
    }

    public void stop() {
        mIsStarted = false;
        mHandler.removeCallbacks(mUpdateTask);
        if (mContainer != null) mContainer.setVisibility(View.GONE);
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    public void setIntrinsicVideoSize(Size size) {
        mIntrinsicVideoSize = size;
        if (mIsStarted) update();
    }

    public void setPlaybackError(String error) {
        mPlaybackError = error;
        if (mIsStarted) update();
    }

    private void update() {
        // Removing first means calls from start or the setters replace the pending refresh instead
        // of adding a second one, so refreshes stay one interval after the latest update.
        mHandler.removeCallbacks(mUpdateTask);
        // Returns without rescheduling when stopped or when no text view exists, so no refresh
        // chain runs then.
        if (!mIsStarted || mTextView == null) return;

        StringBuilder text = new StringBuilder();
        if (mLabel != null) text.append(mLabel).append('\n');
        if (mIntrinsicVideoSize != null) {
            text.append(String.format(Locale.US, "video %dx%d%n",
                    mIntrinsicVideoSize.getWidth(), mIntrinsicVideoSize.getHeight()));
        }
        if (mVideoView != null) {
            text.append(mVideoView.isPlaying() ? "playing " : "stopped ")
                    .append(Utils.formatMillis((int) mVideoView.getCurrentPosition()))
                    .append(" / ")
                    .append(Utils.formatMillis((int) mVideoView.getDuration()));
        }
        if (mPlaybackError != null) text.append("\nerror: ").append(mPlaybackError);
        mTextView.setText(text);

        // Rescheduling here repeats the refresh every second until stop, or the return above, ends
        // the chain.
        mHandler.postDelayed(mUpdateTask, UPDATE_INTERVAL_MILLIS);
    }
}
