package org.garrivel.android.tvlab.data;

/**
 * Constants of the data layer.
 */
public final class Const {

    /**
     * Hawk key of the device serial sent at login.
     */
    public static final String STORAGE_KEY_DEVICE_SERIAL = "STORAGE_KEY_DEVICE_SERIAL";

    private Const() {
    }
}
