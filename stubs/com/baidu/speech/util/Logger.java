// Stand-in for the Baidu speech SDK sample's Logger (the SDK is not served): keeps the handler
// that the sample's log lines were shown through; here they go to the Android log.
package com.baidu.speech.util;

import android.os.Handler;
import android.util.Log;

public class Logger {
    private static Handler handler;

    public static void setHandler(Handler h) {
        handler = h;
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
