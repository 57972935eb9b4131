package org.garrivel.android.tvlab.vod.domain.model;

import com.orhanobut.hawk.Hawk;

import org.garrivel.android.tvlab.framework.app.App;

/**
 * The browsing state of the VOD guide (cursor, playing item, search), one value per constant.
 * Values are kept in Hawk per VOD data context, so each provider has its own state:
 * restoreVodGuideContext() loads the values of the current provider.
 */
public enum VodGuideContext {
    FOCUS_POS,
    SECTION_ID,
    UNIT_ID,
    LIST_ID,
    LIST_POS,
    PLAY_UNIT_ID,
    PLAY_LIST_POS,
    PLAY_LIST_ID,
    PLAY_VIDEO_ID,
    PLAY_ERROR,
    SEARCH_TEXT,
    SEARCH_POSITION,
    SEARCH_SECTION_ID,
    SEARCH_UNIT_ID;

    private Object value;

    private String storageKey() {
        return VodGuideContext.class.getCanonicalName() + "$" + getDataContextOrdinal() + "$" + name();
    }

    public VodGuideContext set(Object value) {
        this.value = value;
        return this;
    }

    public void save() {
        if (value != null)
            Hawk.put(storageKey(), value);
        else
            Hawk.delete(storageKey());
    }

    public boolean isSet() {
        return value != null;
    }

    public boolean isNotSet() {
        return value == null;
    }

    /**
     * Unsets the value, the stored one included.
     */
    public void reset() {
        value = null;
        save();
    }

    /**
     * @return the value as a number, 0 when unset
     */
    public int i() {
        return value != null ? ((Number) value).intValue() : 0;
    }

    /**
     * @return the value as a number, 0 when unset
     */
    public long l() {
        return value != null ? ((Number) value).longValue() : 0L;
    }

    public String s() {
        return value != null ? value.toString() : null;
    }

    /**
     * @return the value as a flag, false when unset
     */
    public boolean b() {
        return value != null && (Boolean) value;
    }

    /**
     * @return the ordinal of the current VOD data context (0 main VOD, 1 extra VOD)
     */
    public static int getDataContextOrdinal() {
        return App.getComponent().getDataSourceProviderVod().getDataContextOrdinal();
    }

    /**
     * Loads every value of the current data context from storage.
     */
    public static void restoreVodGuideContext() {
        for (VodGuideContext field : values())
            field.value = Hawk.get(field.storageKey(), null);
    }

    public static void saveAll() {
        for (VodGuideContext field : values())
            field.save();
    }

    /**
     * Unsets the directory and listing cursor: section, unit, list item and list position.
     */
    public static void resetGuideCursor() {
        SECTION_ID.reset();
        UNIT_ID.reset();
        LIST_ID.reset();
        LIST_POS.reset();
    }
}
