package org.garrivel.android.tvlab.tv.guide.domain.model;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

/**
 * Time shift options in hours with the selected one, stored in Hawk.
 */
public class TvTimeShiftSet {

    /**
     * TvGuideStreamCacheSizeSet stores its keys under this class's prefix too, so these key names
     * must differ from its CACHE_SIZE_OPTIONS and SELECTED_CACHE_SIZE.
     */
    private static final String STORAGE_KEY_PREFIX = TvTimeShiftSet.class
            .getCanonicalName() + "$";

    private static final String STORAGE_KEY_TIME_SHIFT_OPTIONS = "TIME_SHIFT_OPTIONS";
    private static final String STORAGE_KEY_SELECTED_TIME_SHIFT = "SELECTED_TIME_SHIFT";

    private List<Integer> hours;
    private Integer selectedHours;

    /**
     * @param hours         the options; must be non-null
     * @param selectedHours the selected option; null selects none (0 hours)
     */
    public TvTimeShiftSet(List<Integer> hours, Integer selectedHours) {
        this.hours = hours;
        this.selectedHours = selectedHours;
    }

    public boolean isEmpty() {
        return hours == null || hours.isEmpty();
    }

    public String[] getPreferenceTitlesArray() {
        String[] titles = new String[hours.size()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = String.valueOf(hours.get(i));
        return titles;
    }

    public String[] getPreferenceIdsArray() {
        return getPreferenceTitlesArray();
    }

    public int getSelectedTimeShiftHours() {
        return selectedHours != null ? selectedHours : 0;
    }

    public void setSelectedTimeShiftHours(int selectedHours) {
        this.selectedHours = selectedHours;
        save();
    }

    public void save() {
        Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_TIME_SHIFT_OPTIONS, hours);
        Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_SELECTED_TIME_SHIFT, selectedHours);
    }

    public static TvTimeShiftSet restore() {
        List<Integer> options = Hawk.get(STORAGE_KEY_PREFIX + STORAGE_KEY_TIME_SHIFT_OPTIONS);
        return new TvTimeShiftSet(
                options != null ? options : new ArrayList<>(),
                Hawk.get(STORAGE_KEY_PREFIX + STORAGE_KEY_SELECTED_TIME_SHIFT));
    }
}
