/*
 * Works out once, then caches in a static field, the height to reserve at the top of the screen.
 * It takes the probe NotchManager holds for the detected system name and uses that probe's notch
 * height when the probe reports a notch. Otherwise, or on a system outside the four names, it uses
 * the status bar height.
 */
package com.calneno.common.notch;

import android.content.Context;

import com.calneno.common.util.statusbar.StatusBarUtils;

public class NotchHelper {

    public static int notchHeight = -1;

    public static int getNotchHeight(Context context) {
        // -1 marks the value as not yet computed, so a computed height of 0 is also cached.
        if (notchHeight != -1) {
            return notchHeight;
        }
        String brand;
        if (OSUtils.isMiui()) {
            brand = OSUtils.MIUI_NAME;
        } else if (OSUtils.isEmui()) {
            brand = OSUtils.EMUI_NAME;
        } else if (OSUtils.isOppo()) {
            brand = OSUtils.OPPO_NAME;
        } else if (OSUtils.isVivo()) {
            brand = OSUtils.VIVO_NAME;
        } else {
            brand = "";
        }
        if ("".equals(brand)) {
            notchHeight = StatusBarUtils.getStatusBarHeight(context);
        } else {
            BaseNotch notch = NotchManager.INSTANCE.getNotch(brand);
            if (notch != null && notch.hasNotch(context)) {
                notchHeight = notch.getNotchSize(context)[1];
            } else {
                notchHeight = StatusBarUtils.getStatusBarHeight(context);
            }
        }
        return notchHeight;
    }
}
