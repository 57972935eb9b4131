package org.garrivel.android.tvlab.app.exomedia;

/**
 * Seeks by restarting the playback at the new position (for streams the player cannot seek in
 * itself). Player controls call it instead of seeking the video view.
 */
public interface VideoSeekHandler {

    /**
     * @param relativePosition milliseconds to move from the current position (negative = back)
     */
    void performSeek(long relativePosition);
}
