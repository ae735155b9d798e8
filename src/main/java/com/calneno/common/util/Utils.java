/*
 * Holds the application context for the common utilities; getContext throws NullPointerException
 * until init has stored one.
 */
package com.calneno.common.util;

import android.annotation.SuppressLint;
import android.content.Context;

public final class Utils {
    @SuppressLint("StaticFieldLeak")
    public static Context context;

    public Utils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static Context getContext() {
        if (context != null) {
            return context;
        }
        throw new NullPointerException("u should init first");
    }

    public static Context getApp() {
        return getContext();
    }

    public static void init(Context context) {
        // Stores the application context, not the passed one, so an Activity passed here is not
        // retained.
        Utils.context = context.getApplicationContext();
    }
}
