package com.ralsavex.h5cache.utils;

import android.util.Log;

/**
 * The cache layer's log, off unless enabled.
 */
public class H5CacheLog {
  private static final String TAG = "H5Cache";
  private static volatile boolean enabled;

  public static void setEnabled(boolean enabled) {
    H5CacheLog.enabled = enabled;
  }

  public static boolean isEnabled() {
    return enabled;
  }

  public static void d(String message) {
    if (enabled) {
      Log.d(TAG, message);
    }
  }
}
