/*
 * Static helpers that probe the device: they count CPU cores from sysfs, read Android system
 * properties by reflection, classify the vendor ROM from build.prop and the display id, and detect
 * a Meizu smart bar. The core count and the smart bar result are cached in public static value and
 * flag pairs, so only the first call probes and later calls return the stored value. The ROM check
 * and property lookups run again on every call. Failures are swallowed and turn into a fallback:
 * one core, an empty string, the caller's default, or false.
 */
package com.dralabex.module.common.utils;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.regex.Pattern;

public class SystemUtil {
    public static final String TAG = "SystemUtil";
    public static final String CPU_DIR_PATH = "/sys/devices/system/cpu/";

    /**
     * cpuCount starts at 1 so a failed scan still reports one core; cpuCountCached makes the sysfs
     * scan run once per process.
     */
    public static int cpuCount = 1;
    public static boolean cpuCountCached = false;
    /**
     * Counts entries under the cpu directory whose whole name is "cpu" plus digits, e.g.
     * cpu0..cpu7 gives 8, while cpufreq or cpuidle are rejected because Pattern.matches must match
     * the entire name.
     */
    public static int getCpuCoreCount() {
        if (cpuCountCached == false) {
            try {
                class CpuFilter implements FileFilter {
                    @Override
                    public boolean accept(File pathname) {
                        try {
                            // Check if filename is "cpu", followed by one or more digits.
                            if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                                return true;
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        return false;
                    }
                }

                // Get directory containing cpu info
                File dir = new File(CPU_DIR_PATH);
                // Filter to only list the devices we care about
                File[] files = dir.listFiles(new CpuFilter());

                // If listFiles returns null because the directory is missing or unreadable,
                // reading length throws, the catch swallows it, and cpuCount keeps its previous
                // value.
                cpuCount = files.length;

            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Clamp so a directory with zero matches still reports one core.
            if (cpuCount < 1) {
                cpuCount = 1;
            }
            cpuCountCached = true;
            Log.i(TAG, "getCpuCoreCount: " + cpuCount);
        }
        return cpuCount;
    }



    /**
     * 手机系统版本（厂商定制）
     */
    public static final String MIUI_VERSION_CODE_KEY = "ro.miui.ui.version.code";
    public static final String MIUI_VERSION_NAME_KEY = "ro.miui.ui.version.name";
    public static final String MIUI_STORAGE_KEY = "ro.miui.internal.storage";
    public static final String EMUI_API_LEVEL_KEY = "ro.build.hw_emui_api_level";
    public static final String EMUI_VERSION_KEY = "ro.build.version.emui";
    public static final String HW_SYSTEM_VERSION_KEY = "ro.confg.hw_systemversion";
    public static final String MIUI_TAG = "sys_miui";
    public static final String EMUI_TAG = "sys_emui";
    public static final String FLYME_TAG = "sys_flyme";

    /**
     * 获取系统属性 ro.build.display.id
     */
    public static String getDisplayId() {
        // Goes through getSystemProperty, so a lookup failure yields the empty default.
        return getSystemProperty("ro.build.display.id", "");
    }



    /**
     * 获取手机系统（如MIUI、EMUI、Flyme）
     */
    public static String getRomType() {
        // MIUI keys are checked first, then EMUI keys, then the display id; the first match wins,
        // and a device matching none returns an empty string.
        try {
            Properties prop = new Properties();
            // Loads build.prop from the system root directory; an IOException here skips all
            // checks and returns an empty string.
            prop.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
            //MIUI
            if (prop.getProperty(MIUI_VERSION_CODE_KEY, null) != null
                    || prop.getProperty(MIUI_VERSION_NAME_KEY, null) != null
                    || prop.getProperty(MIUI_STORAGE_KEY, null) != null) {
                return MIUI_TAG; //小米miui
            }

            //EMUI
            if (prop.getProperty(EMUI_API_LEVEL_KEY, null) != null
                    || prop.getProperty(EMUI_VERSION_KEY, null) != null
                    || prop.getProperty(HW_SYSTEM_VERSION_KEY, null) != null) {
                return EMUI_TAG; //华为 emui
            }
            // Flyme is detected from the live ro.build.display.id property, not from the loaded
            // file, and the comparison is made in lower case.
            if (getDisplayId().toLowerCase().contains("flyme")) {
                return FLYME_TAG;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Calls the static get(String, String) of android.os.SystemProperties by reflection; any
     * exception, including the class or method being absent, returns defaultValue.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getMethod("get", String.class, String.class);
            // The receiver passed to invoke is ignored because get is static.
            return (String) method.invoke(clz, key, defaultValue);
        } catch (Exception e) {
        }
        return defaultValue;
    }



    /**
     * Model numbers treated as having a smart bar when the ROM is Flyme.
     */
    public static final String[] MEIZU_MODELS = {"M040", "M045"};
    public static boolean smartBarChecked = false;
    public static boolean hasSmartBar;

    /**
     * Only a device whose Build.DISPLAY contains "Flyme" (case-sensitive) can report true; a
     * listed model, then the reflective Build.hasSmartBar call, then a manufacturer of "Meizu" are
     * tried in that order, each only while the flag is still false.
     */
    public static boolean isMeizuSmartBar() {
        // REFLECTION: android.os.Build#hasSmartBar

        if (smartBarChecked) {
            return hasSmartBar;
        }

        if (Build.DISPLAY.contains("Flyme")) {
            for (String model : MEIZU_MODELS) {
                if (model.equals(Build.MODEL)) {
                    hasSmartBar = true;
                    break;
                }
            }

            // Check via reflection if model check failed
            if (!hasSmartBar) {
                try {
                    // If the method is missing or returns null, the unboxing or reflection
                    // exception is printed and the flag stays false.
                    hasSmartBar = (Boolean) Build.class.getMethod("hasSmartBar").invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Fall back to the manufacturer if reflection check failed
            if (!hasSmartBar && "Meizu".equals(Build.MANUFACTURER)) {
                hasSmartBar = true;
            }
        }

        // Cached even on non-Flyme devices, so a false result is also final for the process.
        smartBarChecked = true;
        return hasSmartBar;
    }
}
