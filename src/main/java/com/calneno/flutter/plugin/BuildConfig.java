package com.calneno.flutter.plugin;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calneno.flutter.plugin";
  public static final String BUILD_TYPE = "release";
}
