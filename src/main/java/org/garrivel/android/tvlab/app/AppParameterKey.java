package org.garrivel.android.tvlab.app;

/**
 * Keys of the application-wide parameters kept in Hawk; the key string is the constant's name().
 */
public enum AppParameterKey {
    INSTANCE_ID
}
