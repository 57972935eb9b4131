package org.garrivel.android.tvlab.vod.domain.model;

import com.orhanobut.hawk.Hawk;

/**
 * Values kept per video or per VOD item across sessions, in Hawk.
 */
public class VodGuideStorage {

    public enum Setting {
        /** playback position (ms) by video id */
        SEEK_POSITION,
        /** selected audio track name by item id */
        AUDIO_TRACK,
        /** item id by id of the video watched to the end */
        SERIES_COMPLETED,
        /** index of the last watched video by item id */
        SERIES_LAST_WATCHED;

        private String storageKey(Object key) {
            return VodGuideStorage.class.getCanonicalName() + "$" + name() + "#" + key;
        }

        public void put(Object value, Object key) {
            Hawk.put(storageKey(key), value);
        }

        public boolean contains(Object key) {
            return Hawk.contains(storageKey(key));
        }

        /**
         * @return the stored number, 0 when none
         */
        public long getLong(Object key) {
            Number value = Hawk.get(storageKey(key), null);
            return value != null ? value.longValue() : 0L;
        }

        /**
         * @return the stored number, 0 when none
         */
        public int getInt(Object key) {
            Number value = Hawk.get(storageKey(key), null);
            return value != null ? value.intValue() : 0;
        }

        /**
         * @return the stored text, null when none
         */
        public String getString(Object key) {
            return Hawk.get(storageKey(key), null);
        }
    }
}
