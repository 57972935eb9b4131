/*
 * Keeps a list of bitrate options and the chosen id. It turns them into matching title and id
 * string arrays for a list preference, and resolves the selection, falling back to the first
 * option. The whole object is written to and read from Hawk under one key taken from the class
 * name.
 */
package org.garrivel.android.tvlab.domain.model;

import com.orhanobut.hawk.Hawk;

import java.util.List;

/**
 * Stream bitrate options with the selected one, stored in Hawk.
 */
public class StreamBitrateSet {

    private static final String STORAGE_KEY = StreamBitrateSet.class.getCanonicalName();

    private List<StreamBitrate> bitrates;
    private Integer selectedBitrateId;

    public StreamBitrateSet(List<StreamBitrate> bitrates, Integer selectedBitrateId) {
        this.bitrates = bitrates;
        this.selectedBitrateId = selectedBitrateId;
    }

    public List<StreamBitrate> getBitrates() {
        return bitrates;
    }

    /**
     * Titles sit at the same index as the ids from getPreferenceIdsArray, so the two arrays pair
     * up entry by entry.
     */
    public String[] getPreferenceTitlesArray() {
        String[] titles = new String[bitrates.size()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = bitrates.get(i).getTitle();
        return titles;
    }

    public String[] getPreferenceIdsArray() {
        String[] ids = new String[bitrates.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = String.valueOf(bitrates.get(i).getId());
        return ids;
    }

    public StreamBitrate findBitrateById(int id) {
        for (StreamBitrate bitrate : bitrates)
            if (bitrate.getId() == id)
                return bitrate;
        return null;
    }

    /**
     * The selected bitrate, or the first one when none is selected.
     */
    public StreamBitrate getSelectedStreamBitrate() {
        StreamBitrate selected = selectedBitrateId != null ? findBitrateById(selectedBitrateId) : null;
        // For example, a selected id of 2000 that is absent from [1000, 4000] gives the 1000
        // entry, and an empty list gives null.
        return selected != null || bitrates.isEmpty() ? selected : bitrates.get(0);
    }

    public void save() {
        Hawk.put(STORAGE_KEY, this);
    }

    /**
     * @return the stored set, or null when none was saved
     */
    public static StreamBitrateSet restore() {
        return Hawk.get(STORAGE_KEY, null);
    }
}
