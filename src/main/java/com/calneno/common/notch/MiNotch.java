/*
 * Reports a notch when the ro.miui.notch system property reads "1". The status bar height serves
 * as the notch height, with zero width, and the probe is registered under MIUI_NAME.
 */
package com.calneno.common.notch;

import android.content.Context;

import com.calneno.common.util.statusbar.StatusBarUtils;

public class MiNotch extends BaseNotch {

    @Override
    public boolean hasNotch(Context context) {
        String property = OSUtils.getSystemProperty("ro.miui.notch");
        return property.equals("1");
    }

    @Override
    public int[] getNotchSize(Context context) {
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(context);
        return new int[]{
                0,
                statusBarHeight
        };
    }

    @Override
    public String getName() {
        return OSUtils.MIUI_NAME;
    }
}
