package org.garrivel.android.tvlab.tv.guide.playback;

import android.content.Context;
import android.view.KeyEvent;

import org.garrivel.android.tvlab.app.exomedia.ExomediaVideoControlsExtension;
import org.garrivel.android.tvlab.app.exomedia.VideoSeekHandler;
import org.garrivel.android.tvlab.framework.video.exomedia.controls.TvRemoteControlMapper;
import org.garrivel.android.tvlab.vod.exoplayer.ExoVodVideoControlsLeanback;

/**
 * Leanback archive controls of the TV guide playback. Rewind and fast-forward presses are not
 * sought one by one: they add up into a postponed seek position, which is sought once the presses
 * pause for POSTPONED_SEEK_DELAY_MILLIS. Until then getPostponedSeekPosition() returns the pending
 * target. With a seek-with-restart handler (streams that cannot seek) the target goes to the
 * handler, which restarts the stream at that time.
 */
public class TvPlaybackControlsLeanbackExomedia extends ExoVodVideoControlsLeanback
        implements ExomediaVideoControlsExtension {

    private static final long POSTPONED_SEEK_DELAY_MILLIS = 1000;

    private Long mPostponedSeekPosition;
    private VideoSeekHandler mSeekWithRestartHandler;
    private boolean mIsLivePlaybackMode = false;
    private int mLastPressedKeyCode = KeyEvent.KEYCODE_UNKNOWN;

    private final Runnable mPostponedSeekTask = this::performPostponedSeek;

    public TvPlaybackControlsLeanbackExomedia(Context context) {
        super(context);
    }

    /**
     * The playback hands both halves of a key press here, while a seek key steps on every call:
     * a release steps nothing and is consumed when its press was (CENTER/ENTER act on release).
     */
    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode != KeyEvent.KEYCODE_DPAD_CENTER
                && keyCode != KeyEvent.KEYCODE_ENTER) {
            return keyCode == mLastPressedKeyCode;
        }
        boolean handled = super.handleKeyEvent(keyCode, event);
        mLastPressedKeyCode = handled ? keyCode : KeyEvent.KEYCODE_UNKNOWN;
        return handled;
    }

    /**
     * Each step is measured from the pending target, so three presses of one minute seek three
     * minutes ahead of the position where the first press was made.
     */
    @Override
    protected void performSeek(long seekToTime) {
        if (mIsLivePlaybackMode || videoView == null) {
            super.performSeek(seekToTime);
            return;
        }
        long currentPosition = videoView.getCurrentPosition();
        long target = (mPostponedSeekPosition != null ? mPostponedSeekPosition : currentPosition)
                + (seekToTime - currentPosition);
        if (target < 0) target = 0;
        if (target > progressBar.getMax()) target = progressBar.getMax();
        mPostponedSeekPosition = target;
        setPosition(target);
        show();
        removeCallbacks(mPostponedSeekTask);
        postDelayed(mPostponedSeekTask, POSTPONED_SEEK_DELAY_MILLIS);
    }

    private void performPostponedSeek() {
        if (mPostponedSeekPosition == null) return;
        long target = mPostponedSeekPosition;
        mPostponedSeekPosition = null;
        if (mSeekWithRestartHandler != null) {
            mSeekWithRestartHandler.performSeek(target);
        } else {
            super.performSeek(target);
        }
    }

    @Override
    public Long getPostponedSeekPosition() {
        return mPostponedSeekPosition;
    }

    @Override
    public void setSeekWithRestartHandler(VideoSeekHandler seekHandler) {
        mSeekWithRestartHandler = seekHandler;
    }

    @Override
    public void setRemoteControlMapper(TvRemoteControlMapper remoteControlMapper) {
    }

    @Override
    public void setLivePlaybackMode(boolean isLivePlayback) {
        mIsLivePlaybackMode = isLivePlayback;
    }

    /**
     * The controls show the loading state until the presenter calls finishLoading().
     */
    @Override
    public void onPreparationStarted() {
        showLoading(true);
    }
}
