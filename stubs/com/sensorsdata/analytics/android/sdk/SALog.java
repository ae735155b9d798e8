/* Stand-in for the Sensors Analytics SDK (com.sensorsdata.analytics.android, a customised build that is not served): written from the app's callers. Events are built and queued here and posted as a batch through the configured HttpPostHooker. */
package com.sensorsdata.analytics.android.sdk;

import android.util.Log;

public class SALog {
    public static boolean enableLog;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void i(String tag, Object msg) {
        if (enableLog) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, Object msg) {
        if (enableLog) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void printStackTrace(Throwable throwable) {
        if (enableLog && throwable != null) {
            Log.e("SA.Exception", "", throwable);
        }
    }
}
