package com.dralabex.map.location.service;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dralabex.map.location.service";
  public static final String BUILD_TYPE = "release";
}
