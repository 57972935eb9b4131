package org.garrivel.android.tvlab;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "tv.telecola.llc.mobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "telecolaMoidomMobile";
  public static final int VERSION_CODE = 898;
  public static final String VERSION_NAME = "2.2.898";
  // Fields from product flavor: telecolaMoidomMobile
  public static final String MEGOGO_PUB = "MEGOGO_PUBLIC_ID_PLACEHOLDER";
  public static final String MEGOGO_PRI = "MEGOGO_PRIVATE_KEY_PLACEHOLDER";
  public static final String PLATFORM = "playmobile";
  public static final boolean CUSTOM_APP_UPDATE = Boolean.parseBoolean("false");
  public static final Boolean BUILD_FOR_TESTER = Boolean.valueOf(false);
  public static final String MEDIA_PLAYER = "EXOMEDIA";
  public static final boolean TRIAL_SUBSCRIPTION = Boolean.parseBoolean("true");
  public static final String SIGNUP_URL = "https://signup.example/registration?utm_source=googleplay&utm_medium=appmobile";
  public static final String FLAVOR_brand = "telecola";
  public static final String FLAVOR_provider = "moidom";
  public static final String FLAVOR_platform = "mobile";
  public static final String DEFAULT_LOGIN_NAME = "40";
  public static final String DEFAULT_LOGIN_PASS = "DEFAULT_LOGIN_PASS_PLACEHOLDER";
  public static final String SERVICE_ADDITION_LIST = "";
  public static final String APP_UPGRADE_URL = "";
}
