package com.calneno.react.center;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calneno.react.center";
  public static final String BUILD_TYPE = "release";
}
