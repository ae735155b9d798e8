package com.calneno.flutter.common.utils.zzc_common_utils;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.calneno.flutter.common.utils.zzc_common_utils";
  public static final String BUILD_TYPE = "release";
}
