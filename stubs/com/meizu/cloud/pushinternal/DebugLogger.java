/* Stand-in for Meizu push (not served): the SDK's debug log, written to logcat when switched on. */
package com.meizu.cloud.pushinternal;

import android.util.Log;

public class DebugLogger {
    private static boolean debug;

    public static void switchDebug(boolean enable) {
        debug = enable;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }
}
