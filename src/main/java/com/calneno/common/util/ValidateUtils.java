/*
 * Small checks for null and emptiness, each returning true when the value is present.
 */
package com.calneno.common.util;

import android.text.TextUtils;

import java.util.List;

/**
 * @Description： 数据校验 工具类
 */

public class ValidateUtils {

    public static boolean isNotNull(Object object) {
        boolean result = false;
        if (object != null) {
            result = true;
        }
        return result;
    }

    /**
     * TextUtils.isEmpty is true for null and length 0, so a whitespace-only string counts as not
     * empty.
     */
    public static boolean isNotEmptyString(String contents) {
        boolean result = false;

        if (!TextUtils.isEmpty(contents)) {
            result = true;
        }

        return result;
    }


    /**
     * A null list and a size-0 list both give false.
     */
    public static boolean isNotEmptyList(List list) {
        boolean result = false;
        if (list != null && list.size() > 0) {
            result = true;
        }

        return result;
    }

}
