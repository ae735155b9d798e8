package com.ralsavex.h5cache;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralsavex.h5cache";
  public static final String BUILD_TYPE = "release";
}
