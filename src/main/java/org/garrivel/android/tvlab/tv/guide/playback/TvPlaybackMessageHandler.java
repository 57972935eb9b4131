/*
 * Schedules the playback screen's delayed actions on the main looper and hands each one to a
 * Listener when it fires. Each message's what is a PlaybackMessage ordinal, and its obj is a small
 * holder carrying any payload, which handleMessage casts back. Most setters first remove pending
 * messages of their own kind, so a repeat call restarts the timer rather than stacking messages;
 * the two error-recovery setters clear every kind. Two counters pace error retries with short
 * delays at first and long ones later; reset zeroes both and onRefetch zeroes the restart count.
 * The listener is held weakly, and messages that fire after it is gone are dropped.
 */
package org.garrivel.android.tvlab.tv.guide.playback;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import org.garrivel.android.tvlab.app.BusinessRule;
import org.garrivel.android.tvlab.framework.timber.LogTopic;

import timber.log.Timber;

/**
 * Message handler for the TV playback screen
 */
public class TvPlaybackMessageHandler extends Handler {

    public static final String TAG = "TvPlaybackMessageHandler";

    /**
     * Weak so that queued delayed messages do not keep the listener alive.
     */
    private WeakReference<Listener> mListener;
    /**
     * Counts restarts already handed to the listener; while it is below INITIAL_ATTEMPTS, the next
     * restart uses the short delay.
     */
    private int mRestartAttemptCount = 0;
    /**
     * The same kind of counter for URL refetches, read by setRefetchVideoUrlOnError to choose its
     * delay.
     */
    private int mUrlRefetchAttemptCount = 0;


    TvPlaybackMessageHandler(Context context, Listener listener) {
        // Binding to the main looper means every Listener callback runs on the main thread.
        super(context.getMainLooper());
        mListener = new WeakReference<>(listener);
    }


    /**
     * Each constant's ordinal is the what code of its messages, and every setter, removal and
     * lookup goes through that ordinal.
     */
    public enum PlaybackMessage {
        DELAY_FETCH_AND_PLAYBACK_START,
        SEEK_TIME_ON_RESTART,
        RESTART_ON_VIDEO_PREPARATION_TIMEOUT,
        HIDE_CONTROLS_ON_INITIAL_SEEK_COMPLETE_TIMEOUT,
        RESTART_VIDEO_ON_ERROR,
        REFETCH_VIDEO_URL_ON_ERROR,
        RESTART_LIVE_AFTER_CHANNEL_SWITCH;

        public static PlaybackMessage findByOrdinal(int ordinal) {
            // Out-of-range codes, such as -1 or 7 with seven constants, give null, and
            // handleMessage ignores them.
            if (ordinal >= 0 && ordinal < PlaybackMessage.values().length) {
                return PlaybackMessage.values()[ordinal];
            } else {
                return null;
            }
        }
    }

    private class MessageDelayFetchAndPlaybackStart {
        static final long DELAY_MILLIS = 1000L;
    }

    private class MessageSeekTimeOnRestart {
        /**
         * The time to seek to, handed to seekToTimeOnRestart when the message fires.
         */
        private final long mTargetTimeMillis;
        MessageSeekTimeOnRestart(long targetTimeMillis) {
            mTargetTimeMillis = targetTimeMillis;
        }
        static final long DELAY_MILLIS = 2000L;
    }

    private class  MessageVideoPreparationTimeout {
        private final Uri mVideoStreamUri;
        MessageVideoPreparationTimeout(Uri videoStreamUri) {
            mVideoStreamUri = videoStreamUri;
        }
        /**
         * Preparation counts as timed out if this message is still queued 3000 ms after it was
         * set.
         */
        static final long TIMEOUT_MILLIS = 3000L;
    }

    private class MessageInitialSeekCompleteTimeout {
        static final long TIMEOUT_MILLIS = 10000L;
    }

    private class MessageRestartVideoOnError {
        private final Uri mVideoStreamUri;
        MessageRestartVideoOnError(Uri videoUri) {
            mVideoStreamUri = videoUri;
        }
        /**
         * With a count of 0, 1 or 2 the restart fires after 5000 ms, and with a count of 3 or more
         * after 60000 ms. Because MAX_ATTEMPTS is Integer.MAX_VALUE, the give-up branch is reached
         * only after that many attempts.
         */
        static final long INITIAL_DELAY_MILLIS = 5000L;
        static final int INITIAL_ATTEMPTS = 3;
        static final long SEQUENTIAL_DELAY_MILLIS = 60000L;
        static final int MAX_ATTEMPTS = Integer.MAX_VALUE;
    }

    private class MessageRefetchVideoUrlOnError {

        static final long INITIAL_DELAY_MILLIS = 5000L;
        static final int INITIAL_ATTEMPTS = 3;
        static final long SEQUENTIAL_DELAY_MILLIS = 60000L;
        static final int MAX_ATTEMPTS = Integer.MAX_VALUE;
    }

    private class MessageRestartLiveAfterChannelSwitch {

        /**
         * A restart is queued only if the previous switch was more than 5000 ms ago, and it fires
         * 200 ms after the call.
         */
        static final long TIME_CRITERIA_MILLIS = 5000L;
        static final long DELAY_RESTART_MILLIS = 200L;
    }


    private void removeAllMessages() {
        for(PlaybackMessage message : PlaybackMessage.values()) {
            // Only messages posted to this handler are removed, one what code per constant.
            removeMessages(message.ordinal());
        }
    }

    /**
     * Clears all pending messages and the attempt counters.
     */
    public void reset() {
        removeAllMessages();
        mRestartAttemptCount = 0;
        mUrlRefetchAttemptCount = 0;
    }

    int getRestartAttemptCount() {
        return mRestartAttemptCount;
    }

    int getUrlRefetchAttemptCount() {
        return mUrlRefetchAttemptCount;
    }

    /**
     * Acknowledge that playback URL was successfully refetched and stop error recovery procedures accordingly
     */
    void onRefetch() {
        // Only the restart side is cleared here; mUrlRefetchAttemptCount keeps its value.
        removeMessages(PlaybackMessage.RESTART_ON_VIDEO_PREPARATION_TIMEOUT.ordinal());
        mRestartAttemptCount = 0;
        removeMessages(PlaybackMessage.RESTART_VIDEO_ON_ERROR.ordinal());
    }


    void setDelayFetchAndPlaybackStart() {
        final int msgId = PlaybackMessage.DELAY_FETCH_AND_PLAYBACK_START.ordinal();
        removeMessages(msgId); // to make it a re-set
        // The holder carries no data for this kind; only what matters to handleMessage.
        Message message = obtainMessage(msgId, new MessageDelayFetchAndPlaybackStart());
        sendMessageDelayed(message, MessageDelayFetchAndPlaybackStart.DELAY_MILLIS);
        Timber.d("%s @setDelayFetchAndPlaybackStart: ", LogTopic.PLAY);
    }


    void setSeekTimeOnRestart(long targetTimeMillis) {
        final int msgId = PlaybackMessage.SEEK_TIME_ON_RESTART.ordinal();
        removeMessages(msgId); // to make it a re-set
        Message message = obtainMessage(msgId, new MessageSeekTimeOnRestart(targetTimeMillis));
        sendMessageDelayed(message, MessageSeekTimeOnRestart.DELAY_MILLIS);
    }

    /**
     * True from setSeekTimeOnRestart until the seek fires 2000 ms later or the message is removed.
     */
    boolean hasRestartToSeekTask() {
        return hasMessages(PlaybackMessage.SEEK_TIME_ON_RESTART.ordinal());
    }

    void setRestartOnVideoPreparationTimeout(Uri videoStreamUri) {
        final int msgId = PlaybackMessage.RESTART_ON_VIDEO_PREPARATION_TIMEOUT.ordinal();
        removeMessages(msgId); // to make it a re-set
        Message message = obtainMessage(msgId, new MessageVideoPreparationTimeout(videoStreamUri));
        sendMessageDelayed(message, MessageVideoPreparationTimeout.TIMEOUT_MILLIS);
    }

    void setHideControlsOnInitialSeekCompletedTimeout() {
        final int msgId = PlaybackMessage.HIDE_CONTROLS_ON_INITIAL_SEEK_COMPLETE_TIMEOUT.ordinal();
        removeMessages(msgId); // to make it a re-set
        Message message = obtainMessage(msgId, new MessageInitialSeekCompleteTimeout());
        sendMessageDelayed(message, MessageInitialSeekCompleteTimeout.TIMEOUT_MILLIS);
    }

    void setRestartVideoOnError(Uri videoStreamUri) {
        // This also drops any pending refetch, preparation timeout or seek, so only this restart
        // stays queued.
        removeAllMessages(); // to make it a re-set
        Message message = obtainMessage(PlaybackMessage.RESTART_VIDEO_ON_ERROR.ordinal(), new MessageRestartVideoOnError(videoStreamUri));
        // The counter is raised in handleMessage, not here, so the delay reflects attempts already
        // made. At count 2 the delay is 5000 ms, and at count 3 it is 60000 ms.
        sendMessageDelayed(message, mRestartAttemptCount < MessageRestartVideoOnError.INITIAL_ATTEMPTS 
                ? MessageRestartVideoOnError.INITIAL_DELAY_MILLIS
                : MessageRestartVideoOnError.SEQUENTIAL_DELAY_MILLIS);
    }

    public void setRefetchVideoUrlOnError() {
        removeAllMessages(); // to make it a re-set
        Message message = obtainMessage(PlaybackMessage.REFETCH_VIDEO_URL_ON_ERROR.ordinal(), new MessageRefetchVideoUrlOnError());
        // Uses the same choice as the restart path, driven by mUrlRefetchAttemptCount.
        sendMessageDelayed(message, mUrlRefetchAttemptCount < MessageRefetchVideoUrlOnError.INITIAL_ATTEMPTS
                ? MessageRefetchVideoUrlOnError.INITIAL_DELAY_MILLIS
                : MessageRefetchVideoUrlOnError.SEQUENTIAL_DELAY_MILLIS);
    }

    // only restart when this amount of time has passed since the previous channel switch
    public long setRestartLiveAfterChannelSwitch(long prevChannelSwitchTimeMillis) {
        // Returns 0 before removing anything, so a restart queued earlier stays pending.
        if(BusinessRule.AD_HOC_RESTART_PLAYER_ON_CHANNEL_SWITCH.no()) {
            return 0;
        }
        int msgId = PlaybackMessage.RESTART_LIVE_AFTER_CHANNEL_SWITCH.ordinal();
        removeMessages(msgId);
        long currentTimeMillis = System.currentTimeMillis();
        // Wall-clock time is used, so the caller's previous value must come from
        // System.currentTimeMillis as well.
        long timeSincePrevSwitchMillis = currentTimeMillis - prevChannelSwitchTimeMillis;

        // A previous time of 0 or less never qualifies. A switch 6000 ms ago queues a restart,
        // while one 3000 ms ago queues nothing, although the removal above has already cancelled
        // any pending restart.
        if(prevChannelSwitchTimeMillis > 0 && timeSincePrevSwitchMillis > MessageRestartLiveAfterChannelSwitch.TIME_CRITERIA_MILLIS) {
            Message message = obtainMessage(msgId, new MessageRestartLiveAfterChannelSwitch());
            sendMessageDelayed(message, MessageRestartLiveAfterChannelSwitch.DELAY_RESTART_MILLIS);
        }
        return currentTimeMillis; // this should be remembered by caller as a new "lastSwitchTime"
    }

    @Override
    public void handleMessage(Message msg) {

        // The listener has been collected, so the message is dropped without any effect.
        Listener listener = mListener.get();
        if (listener == null) {
            return;
        }

        PlaybackMessage playbackMessage = PlaybackMessage.findByOrdinal(msg.what);
        if (playbackMessage == null) {
            return;
        }

        switch (playbackMessage) {

            case DELAY_FETCH_AND_PLAYBACK_START: {
                listener.delayFetchAndPlaybackStart();
                break;
            }

            case SEEK_TIME_ON_RESTART: {
                // The cast relies on setSeekTimeOnRestart being the only poster of this what code.
                MessageSeekTimeOnRestart realMsg = (MessageSeekTimeOnRestart)msg.obj;
                listener.seekToTimeOnRestart(realMsg.mTargetTimeMillis);
                break;
            }

            case RESTART_ON_VIDEO_PREPARATION_TIMEOUT: {
                MessageVideoPreparationTimeout realMsg = (MessageVideoPreparationTimeout)msg.obj;
                listener.restartOnVideoPreparationTimeout(realMsg.mVideoStreamUri);
                break;
            }

            case HIDE_CONTROLS_ON_INITIAL_SEEK_COMPLETE_TIMEOUT: {
                listener.hideControlsOnInitialSeekCompletedTimeout();
                break;
            }

            case RESTART_VIDEO_ON_ERROR: {
                MessageRestartVideoOnError realMsg = (MessageRestartVideoOnError)msg.obj;
                if(mRestartAttemptCount < MessageRestartVideoOnError.MAX_ATTEMPTS) {
                    // The count is raised before the callback, so getRestartAttemptCount includes
                    // this attempt and the next setRestartVideoOnError picks its delay from it.
                    mRestartAttemptCount++;
                    listener.restartVideoOnError(realMsg.mVideoStreamUri);
                } else {
                    // The counter is zeroed here, so recovery could later start again from the
                    // short delays.
                    mRestartAttemptCount = 0;
                    listener.stopErrorRecoveryAttempts();
                }
                break;
            }

            case REFETCH_VIDEO_URL_ON_ERROR: {
                // Follows the same pattern as restarts: count the attempt, call the listener, or
                // give up once the count reaches Integer.MAX_VALUE.
                if(mUrlRefetchAttemptCount < MessageRefetchVideoUrlOnError.MAX_ATTEMPTS) {
                    mUrlRefetchAttemptCount++;
                    listener.refetchVideoUrlOnError();
                } else {
                    mUrlRefetchAttemptCount = 0;
                    listener.stopErrorRecoveryAttempts();
                }
                break;
            }

            case RESTART_LIVE_AFTER_CHANNEL_SWITCH: {
                listener.restartLiveAfterChannelSwitch();
                break;
            }
        }
    }


    /**
     * Gets one callback for each message kind, plus stopErrorRecoveryAttempts for either retry
     * counter running out, always on the main thread.
     */
    public interface Listener {
        void delayFetchAndPlaybackStart();
        void seekToTimeOnRestart(long targetTimeMillis);
        void stopErrorRecoveryAttempts();
        void restartVideoOnError(Uri videoStreamUri);
        void refetchVideoUrlOnError();
        void restartOnVideoPreparationTimeout(Uri videoStreamUri);
        void hideControlsOnInitialSeekCompletedTimeout();
        void restartLiveAfterChannelSwitch();
    }

}
