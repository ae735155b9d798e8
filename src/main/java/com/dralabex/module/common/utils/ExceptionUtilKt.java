package com.dralabex.module.common.utils;

import android.util.Log;

/**
 * Exception helpers.
 */
public final class ExceptionUtilKt {

    public static String getStackTraceString(Throwable e) {
        return Log.getStackTraceString(e);
    }
}
