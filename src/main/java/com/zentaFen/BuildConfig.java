package com.zentaFen;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zentaFen";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "channelDefEnvOnline";
  public static final String CHANNEL = "channelDef";
  public static final String ENVIRONMENT = "envOnline";
  public static final int VERSION_CODE = 7649232;
  public static final String VERSION_NAME = "5.4.260923";
  public static final boolean ENABLE_STRICT_MODE = false;
  public static final boolean ENABLE_ANALYTICS = true;
  public static final boolean ENABLE_CRASH_REPORT = true;
}
