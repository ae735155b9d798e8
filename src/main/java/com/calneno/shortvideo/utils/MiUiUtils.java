package com.calneno.shortvideo.utils;

/**
 * 判断是否是 MIUI
 */
public class MiUiUtils {


    /**
     * 通过系统属性 ro.miui.ui.version.name 判断是否是 MIUI
     */
    public static boolean isMiui() {
        String name = ShellCmd.getProperty("ro.miui.ui.version.name");
        // A null or empty property value means not MIUI.
        return name != null && name.length() > 0;
    }

}
