/*
 * Debounces clicks with one static timestamp shared by all callers: a click within the interval of
 * the last accepted click counts as fast, and only accepted clicks update the timestamp.
 */
package com.calneno.common.idcardcamera.utils;

import com.calneno.common.util.DateUtils;

public class ClickUtils {

    public static long lastClickTime;

    /**
     * 限制快速点击默认为1秒
     */
    public static boolean isFastDoubleClick() {
        return isFastClick(1000);
    }

    public static boolean isFastClick(long timeInterval) {
        long time = DateUtils.getCurrentTimeMillis();
        if (time - lastClickTime < timeInterval) {
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }
}
