package com.dralabex.module.common;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dralabex.module.common";
  public static final String BUILD_TYPE = "release";
}
