/*
 * Holds one playback-history entry (channel id, program id and a position in seconds) and converts
 * it to and from the three-field "channel,program,position" text that TvPlaybackHistory keeps in
 * shared preferences. TvPlaybackHistory builds items from the guide context through the first
 * constructor, and restores them with fromCsv, which goes through the second.
 */
package org.garrivel.android.tvlab.tv.guide.domain.model;

import android.text.TextUtils;
import android.util.Log;

public class TvPlaybackHistoryItem {
    private static final String TAG = "TvPlaybackHistoryItem";

    public Long mChannelId;
    public Long mProgramId;
    public long mPlaybackPosition;

    public TvPlaybackHistoryItem(TvGuideChannel channel, TvGuideProgram program, long playbackPosition) {
        // With no channel all fields keep their defaults, so toCsv gives "null,null,0", and
        // fromCsv turns that text back into null.
        if (channel == null) return;

        this.mChannelId = channel.getId();
        this.mProgramId = program != null ? program.getId() : 0;
        this.mPlaybackPosition = playbackPosition;
    }

    public TvPlaybackHistoryItem(Long channelId, Long programId, long playbackPosition) {
        this.mChannelId = channelId;
        this.mProgramId = programId;
        // Negative positions are clamped to 0, so a parsed "-5" becomes 0.
        this.mPlaybackPosition = playbackPosition < 0 ? 0 : playbackPosition;
    }


    public String toCsv() {
        return String.format(
                "%s,%s,%d",
                mChannelId,
                mProgramId,
                mPlaybackPosition
        );
    }

    public static TvPlaybackHistoryItem fromCsv(String value) {
        if (TextUtils.isEmpty(value)) return null;
        String[] parts = TextUtils.split(value, ",");
        // Text with more or fewer than three comma-separated fields, such as "12,34", yields null.
        if (parts.length != 3) return null;

        try {
            return new TvPlaybackHistoryItem(
                    Long.parseLong(parts[0]),
                    Long.parseLong(parts[1]),
                    Integer.parseInt(parts[2])
            );
        } catch (NumberFormatException e) {
            Log.d(TAG, "Cannot parse TvPlaybackHistoryItem!");
        }
        return null;
    }
}
