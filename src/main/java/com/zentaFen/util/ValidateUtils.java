/*
 * Small null and emptiness checks, plus a check of the app's debuggable flag.
 */
package com.zentaFen.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.util.List;

public class ValidateUtils {

    public static boolean isNotNull(Object obj) {
        return obj != null;
    }

    public static boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * Returns false for both a null list and an empty one.
     */
    public static boolean hasItems(List list) {
        return list != null && list.size() > 0;
    }

    /** Whether the app is a debuggable build. */
    public static boolean isDebugMode(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
