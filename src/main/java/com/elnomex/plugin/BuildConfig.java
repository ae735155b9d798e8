package com.elnomex.plugin;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elnomex.plugin";
  public static final String BUILD_TYPE = "release";
}
