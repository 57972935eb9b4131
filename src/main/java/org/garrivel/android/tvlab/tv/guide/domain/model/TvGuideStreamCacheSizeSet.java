/*
 * Keeps the list of stream cache sizes in milliseconds together with the selected size, and builds
 * matching title and id string arrays for a preference list. Construction and every setSelected
 * call push the selected size into ExoMedia's load control, so player buffering follows the
 * choice. restore reads the options and the selection from Hawk, and save writes both.
 */
package org.garrivel.android.tvlab.tv.guide.domain.model;

import com.devbrackets.android.exomedia.ExoMedia;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

public class TvGuideStreamCacheSizeSet {
    /**
     * Used when no selection is stored and the option list is empty.
     */
    private static final long DEFAULT_CACHE_SIZE_MILLIS = 2500L;

    /**
     * The prefix comes from TvTimeShiftSet's canonical name, not this class's, and changing it
     * makes saved cache values unreachable.
     */
    private static final String STORAGE_KEY_PREFIX = TvTimeShiftSet.class
            .getCanonicalName() + "$";

    private static final String STORAGE_KEY_CACHE_SIZE_OPTIONS = "CACHE_SIZE_OPTIONS";
    private static final String STORAGE_KEY_SELECTED_CACHE_SIZE = "SELECTED_CACHE_SIZE";

    private List<Long> cacheSizes;
    private String[] preferenceTitlesArray;
    private String[] preferenceIdsArray;
    private Long selectedSize;

    /**
     * sizes must be non-null. A null selection falls back to the first option, or to 2500 ms when
     * there are none; for example, [1000, 3000] with null selects 1000.
     */
    public TvGuideStreamCacheSizeSet(List<Long> sizes,
                                     Long selectedSize) {
        this.cacheSizes = sizes;
        this.selectedSize = (selectedSize == null) ?
                (sizes.size() > 0 ? sizes.get(0) : Long.valueOf(DEFAULT_CACHE_SIZE_MILLIS)) :
                selectedSize;

        // Runs with a non-null selection, since the fallback above guarantees one.
        adjustPlayerBuffering();

        // With no options, both arrays stay null.
        if (sizes.size() > 0) {
            preferenceTitlesArray = new String[sizes.size()];
            preferenceIdsArray = new String[sizes.size()];

            for (int i = 0, sizesCount = sizes.size(); i < sizesCount; i++) {
                // Title and id are the same decimal text; for example, 3000 becomes "3000".
                preferenceTitlesArray[i] = String.valueOf(sizes.get(i));
                preferenceIdsArray[i] = preferenceTitlesArray[i];
            }
        }
    }

    public boolean isEmpty() {
        return cacheSizes == null || cacheSizes.isEmpty();
    }

    public String[] getPreferenceTitlesArray() {
        return preferenceTitlesArray;
    }

    public String[] getPreferenceIdsArray() {
        return preferenceIdsArray;
    }

    public Long getSelected() {
        return selectedSize != null ? selectedSize : DEFAULT_CACHE_SIZE_MILLIS;
    }

    /**
     * Persists the selection at once, whereas the option list is written only by save. The value
     * must be non-null because adjustPlayerBuffering unboxes it.
     */
    public void setSelected(Long selectedSize) {
        this.selectedSize = selectedSize;
        Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_SELECTED_CACHE_SIZE, selectedSize);
        adjustPlayerBuffering();
    }

    public void save() {
        Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_CACHE_SIZE_OPTIONS, cacheSizes);
        Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_SELECTED_CACHE_SIZE, selectedSize);
    }

    /**
     * Missing options become an empty list, and a missing selection becomes 2500 through Hawk's
     * default-value lookup.
     */
    public static TvGuideStreamCacheSizeSet restore() {
        List<Long> options = Hawk.get(
                STORAGE_KEY_PREFIX + STORAGE_KEY_CACHE_SIZE_OPTIONS);

        return new TvGuideStreamCacheSizeSet(
                options != null ? options : new ArrayList<>(),
                Hawk.get(
                        STORAGE_KEY_PREFIX + STORAGE_KEY_SELECTED_CACHE_SIZE,
                        DEFAULT_CACHE_SIZE_MILLIS
                )
        );
    }

    /**
     * Passes the selected size, truncated to int, as ExoPlayer's buffer needed before playback
     * starts. The minimum buffer is 15 s, the maximum 50 s, and the buffer needed after a rebuffer
     * is 5 s.
     */
    private void adjustPlayerBuffering() {
        ExoMedia.setLoadControl(
                new DefaultLoadControl.Builder()
                        .setBufferDurationsMs(15000, 50000, selectedSize.intValue(), 5000)
                        .createDefaultLoadControl()
        );
    }
}
