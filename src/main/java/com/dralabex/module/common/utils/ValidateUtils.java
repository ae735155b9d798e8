/*
 * Static checks on locations, strings, lists and result text; each method is independent and each
 * accepts null without throwing.
 */
package com.dralabex.module.common.utils;

import android.location.Location;
import android.text.TextUtils;

import java.util.List;

public class ValidateUtils {

    /** 经纬度是否非0且有效 */
    public static boolean isValidLocation(Location location) {
        // Exactly 0 on either axis counts as invalid; Double.compare treats -0.0 as different from
        // 0, so -0.0 passes.
        return location != null
                && Double.compare(location.getLatitude(), 0) != 0
                && Double.compare(location.getLongitude(), 0) != 0;
    }

    @Deprecated
    public static boolean isNotNull(Object obj) {
        return obj != null;
    }

    public static boolean isValidString(String text) {
        // Rejects null, empty and the literal text "null", compared case-sensitively.
        return !TextUtils.isEmpty(text) && !TextUtils.equals("null", text);
    }

    public static boolean isNotEmpty(List list) {
        return list != null && list.size() > 0;
    }

    public static boolean isValidResult(String result) {
        if (!isValidString(result)) {
            return false;
        }
        // A non-empty result equal to "OK" in any letter case counts as not valid.
        return !result.equalsIgnoreCase("OK");
    }

    public static String nullToEmpty(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }
}
