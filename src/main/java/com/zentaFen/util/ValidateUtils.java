package com.zentaFen.util;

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
     * True only for a non-null list with at least one item.
     */
    public static boolean hasItems(List list) {
        return list != null && list.size() > 0;
    }

}
