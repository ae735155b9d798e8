package com.calneno.data_tracker.zzc_data_tracker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.calneno.data_tracker.zzc_data_tracker";
  public static final String BUILD_TYPE = "release";
}
