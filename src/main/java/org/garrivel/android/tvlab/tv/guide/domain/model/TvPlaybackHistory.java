package org.garrivel.android.tvlab.tv.guide.domain.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.garrivel.android.tvlab.tv.guide.playback.TvPlaybackFragment;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Keeps two CSV items, CURRENT and PREVIOUS, in the private preferences file named by
 * TvPlaybackFragment.TAG. Positions go in as milliseconds and are stored as whole seconds.
 */
public class TvPlaybackHistory {
    public static final String STORE_KEY_CURRENT_HISTORY_ITEM = "CURRENT_HISTORY_ITEM";
    public static final String STORE_KEY_PREVIOUS_HISTORY_ITEM = "PREVIOUS_HISTORY_ITEM";

    private Context mContext;
    private TvGuideContext mTvGuideContext;

    public TvPlaybackHistory(Context context, TvGuideContext guideContext) {
        mContext = context;
        mTvGuideContext = guideContext;
    }

    /**
     * If channel or program have changed then the CURRENT history item is saved as PREVIOUS
     * and a new CURRENT item is recorded with the given playback position.
     * <p>
     * Otherwise, only CURRENT playback position is updated.
     *
     * @param currentPlaybackPosition In milliseconds
     */
    public void record(long currentPlaybackPosition) {
        // Runs on the io scheduler only after subscribe, so record returns before anything is
        // written. Channel and program are read when the block runs, not when record is called.
        Observable.defer(
                () -> {
                    // Stored "PlaybackPosition" is [Long] seconds
                    SharedPreferences historyPreferences =
                            mContext.getSharedPreferences(TvPlaybackFragment.TAG, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = historyPreferences.edit();

                    TvGuideChannel currentChannel = mTvGuideContext.getCurrentChannel();
                    TvGuideProgram currentProgram = mTvGuideContext.getCurrentProgram();

                    // The stored CURRENT item, which becomes PREVIOUS if playback moved on.
                    String storedCurrentItem = historyPreferences.getString(STORE_KEY_CURRENT_HISTORY_ITEM, null);
                    // With no CURRENT stored yet (first run), control falls through to write a
                    // fresh CURRENT and PREVIOUS stays untouched.
                    if (storedCurrentItem != null) {
                        // non-empty [CURRENT]
                        TvPlaybackHistoryItem lastPlayback = TvPlaybackHistoryItem.fromCsv(storedCurrentItem);

                        boolean channelIsChanged =
                                lastPlayback == null || !lastPlayback.mChannelId.equals(currentChannel.getId());

                        // An unparsable CURRENT, a missing stored program or no current program
                        // all count as a change.
                        boolean programIsChanged =
                                currentProgram == null || lastPlayback == null || lastPlayback.mProgramId == null ||
                                        !lastPlayback.mProgramId.equals(currentProgram.getId());

                        // This branch only stages PREVIOUS and then falls through, so PREVIOUS and
                        // the new CURRENT land in one commit below.
                        if (channelIsChanged || programIsChanged) {
                            // Channel or program changed: save [CURRENT] as [PREVIOUS] and create new [CURRENT]
                            Log.d(TvPlaybackFragment.TAG, "recordPlaybackHistory, new PREVIOUS item: " + storedCurrentItem);
                            //  Save [CURRENT] as [PREVIOUS]
                            editor.putString(STORE_KEY_PREVIOUS_HISTORY_ITEM, storedCurrentItem);
                        } else {
                            // Same channel and program, only playback position is updated
                            long playbackPosition = currentPlaybackPosition;
                            // A zero position would overwrite real progress. The stored value is
                            // in seconds, so it is scaled back to ms: 42 s becomes 42000 ms and is
                            // stored again as 42.
                            if (playbackPosition == 0 && lastPlayback.mPlaybackPosition > 0) {
                                // Keep the last stored position instead of recording zero
                                playbackPosition = lastPlayback.mPlaybackPosition * 1000;
                            }
                            TvPlaybackHistoryItem updatedItem =
                                    new TvPlaybackHistoryItem(currentChannel, currentProgram, playbackPosition / 1000);
                            Log.d(TvPlaybackFragment.TAG, "recordPlaybackHistory, current item update: " + updatedItem.toCsv());
                            editor.putString(
                                    STORE_KEY_CURRENT_HISTORY_ITEM,
                                    new TvPlaybackHistoryItem(currentChannel, currentProgram, playbackPosition / 1000).toCsv()
                            );

                            editor.commit();
                            return Observable.empty();
                        }
                    }

                    // Record new [CURRENT]
                    TvPlaybackHistoryItem playbackHistoryItem =
                            new TvPlaybackHistoryItem(currentChannel, currentProgram, currentPlaybackPosition / 1000);

                    Log.d(TvPlaybackFragment.TAG, "recordPlaybackHistory, new CURRENT item: " + playbackHistoryItem.toCsv());

                    editor.putString(STORE_KEY_CURRENT_HISTORY_ITEM, playbackHistoryItem.toCsv());
                    // commit is synchronous, but it runs on the io thread, so callers never wait
                    // on it.
                    editor.commit();

                    return Observable.empty();
                }
        )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe();
    }


    /**
     * Getter to get CURRENT TvPlaybackHistoryItem from the shared preferences
     *
     * @return CURRENT item (restored from the Shared Preferences) of TvPlaybackHistoryItem
     */
    public TvPlaybackHistoryItem getItem() {
        // Reads on the calling thread, so it can return the state from before a record, update or
        // swap that is still pending.
        SharedPreferences historyPreferences =
                mContext.getSharedPreferences(TvPlaybackFragment.TAG, Context.MODE_PRIVATE);
        String currentItemString = historyPreferences.getString(STORE_KEY_CURRENT_HISTORY_ITEM, null);
        return currentItemString != null ? TvPlaybackHistoryItem.fromCsv(currentItemString) : null;
    }


    /**
     * Updates CURRENT TvPlaybackHistoryItem, setting its playback position, channel and program from TvGuideContext
     *
     * @param currentPlaybackPosition Current playback position to store in the shared preferences
     */
    public void update(long currentPlaybackPosition) {
        // "currentPlaybackPosition" is [Long] milliseconds
        final String updatedItem = new TvPlaybackHistoryItem(
                mTvGuideContext.getCurrentChannel(),
                mTvGuideContext.getCurrentProgram(),
                currentPlaybackPosition / 1000
        ).toCsv();

        // The item was built before deferring, so it captures channel and program at call time.
        // Unlike record, PREVIOUS is never touched and a zero position is stored as is.
        Observable.defer(
                () -> {
                    mContext
                            .getSharedPreferences(TvPlaybackFragment.TAG, Context.MODE_PRIVATE)
                            .edit()
                            .putString(STORE_KEY_CURRENT_HISTORY_ITEM, updatedItem)
                            .commit();

                    return Observable.empty();
                }
        )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe();

        // Logged on the calling thread, possibly before the write has happened.
        Log.d(TvPlaybackFragment.TAG, "updateCurrentPlaybackHistoryItem, current history item update: " + updatedItem);
    }

    /**
     * Makes current playback item a "previous" item and makes previous playback a "current" item (swaps).
     */
    public void swapCurrentWithPrevious(int rewindAtCurrentPlaybackPosition) {
        // "rewindAtCurrentPlaybackPosition" is [Int] milliseconds
        SharedPreferences historyPreferences =
                mContext.getSharedPreferences(TvPlaybackFragment.TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = historyPreferences.edit();

        // PREVIOUS is read on the calling thread; the editor is reused inside the deferred block.
        String previousHistoryVal = historyPreferences.getString(STORE_KEY_PREVIOUS_HISTORY_ITEM, null);
        // Without a PREVIOUS item there is nothing to swap and no write happens.
        if (previousHistoryVal == null) return;

        final String newPreviousVal = new TvPlaybackHistoryItem(
                mTvGuideContext.getCurrentChannel(),
                mTvGuideContext.getCurrentProgram(),
                rewindAtCurrentPlaybackPosition / 1000
        ).toCsv();

        Observable.defer(
                () -> {
                    // Both keys are written in one commit. The new PREVIOUS takes the guide
                    // context at call time, with the position in seconds: 90500 ms is stored as 90.
                    editor
                            .putString(
                                    STORE_KEY_CURRENT_HISTORY_ITEM,
                                    previousHistoryVal
                            )
                            .putString(
                                    STORE_KEY_PREVIOUS_HISTORY_ITEM,
                                    newPreviousVal
                            )
                            .commit();
                    return Observable.empty();
                }
        )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe();
    }
}
