package com.dralabex.attractions.attractions;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dralabex.attractions.attractions";
  public static final String BUILD_TYPE = "release";
}
