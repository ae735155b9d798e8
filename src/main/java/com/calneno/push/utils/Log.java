package com.calneno.push.utils;

import com.calneno.push.MixPush;

/**
 * The push library's log: debug and info lines go to logcat only while the app is debuggable
 * (MixPush.isDebuggable); errors always do.
 */
public class Log {

    public static void debug(String tag, String msg) {
        if (MixPush.isDebuggable()) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (MixPush.isDebuggable()) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
