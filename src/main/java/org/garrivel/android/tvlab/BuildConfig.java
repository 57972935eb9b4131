package org.garrivel.android.tvlab;

/** Build constants of the phone flavour (Gradle would generate this class). */
public final class BuildConfig {
    public static final String APPLICATION_ID = "org.garrivel.android.tvlab";
    public static final String FLAVOR_platform = "mobile";
    public static final boolean BUILD_FOR_TESTER = false;
    public static final String SERVICE_ADDITION_LIST = "";
}
