package com.dralabex.supermap.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the Xposed framework is present: its bridge class loads, or its installer is
 * installed.
 */
public class XposedCheckManager {
    private static final String XPOSED_BRIDGE = "de.robv.android.xposed.XposedBridge";
    private static final String[] INSTALLERS = {"de.robv.android.xposed.installer", "org.meowcat.edxposed.manager", "org.lsposed.manager"};

    public boolean isXposedExist(Context context) {
        try {
            Class.forName(XPOSED_BRIDGE, false, ClassLoader.getSystemClassLoader());
            return true;
        } catch (ClassNotFoundException ignored) {
        }
        PackageManager pm = context.getPackageManager();
        for (String name : INSTALLERS) {
            try {
                pm.getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }
}
