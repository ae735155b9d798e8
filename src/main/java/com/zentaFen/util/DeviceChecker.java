/*
 * Runs heuristic environment checks that decide whether the app is in an emulator and whether the
 * device is rooted. isEmulator ORs two Build-field tests and one telephony test. isRooted ORs a
 * package lookup, a file scan and a which su command. Both stop at the first test that returns
 * true.
 */
package com.zentaFen.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class DeviceChecker {
    /**
     * 通过 which su 检查系统中是否存在 su 命令
     */
    public static boolean hasSuBinary() {
        Process process = null;
        try {
            // Runs which with su as its argument; any line on its standard output counts as found,
            // and any exception, including a missing which binary, gives false.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return in.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            // The process is destroyed in finally, whether or not a line was read, so it does not
            // outlive the check.
            if (process != null) process.destroy();
        }
    }

    /**
     * 检查当前是否为模拟器环境
     */
    public static boolean isEmulator(Context context) {
        // Checks run in order and stop at the first true, so the telephony service is queried only
        // when both Build tests fail.
        return hasEmulatorBuildTraits()
                || hasEmulatorFingerprint()
                || hasAndroidCarrierName(context);
    }

    /**
     * 检查当前设备是否已 Root
     */
    public static boolean isRooted(Context context) {
        // Goes from the package lookup to the file checks to spawning a process, stopping at the
        // first positive.
        return hasSuperuserApp(context)
                || hasSuBinaryFile()
                || hasSuBinary();
    }

    /**
     * 设备 Build 信息中是否存在模拟器标志
     */
    public static boolean hasEmulatorBuildTraits() {
        final String[] emulatorTags = {
                "generic", "unknown", "google_sdk", "Emulator", "Android SDK built for x86"
        };
        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String model = Build.MODEL;
        String product = Build.PRODUCT;
        String hardware = Build.HARDWARE;

        // Substring matching across the five Build fields is case-sensitive, so a brand containing
        // generic matches while Generic does not.
        for (String tag : emulatorTags) {
            if (brand.contains(tag) || device.contains(tag) ||
                    model.contains(tag) || product.contains(tag) ||
                    hardware.contains(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 模拟器专属的指纹特征
     */
    public static boolean hasEmulatorFingerprint() {
        String fingerprint = Build.FINGERPRINT;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String product = Build.PRODUCT;

        // product.contains("sdk") matches any product name with that substring, which covers the
        // longer sdk entries in this list as well.
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || manufacturer.contains("Genymotion")
                || model.contains("google_sdk")
                || model.contains("Emulator")
                || model.contains("Android SDK built for x86")
                || product.contains("sdk_google")
                || product.contains("google_sdk")
                || product.contains("sdk")
                || product.contains("sdk_x86")
                || product.contains("vbox86p")
                || product.contains("emulator")
                || product.contains("simulator");
    }

    /**
     * 模拟器运营商识别
     */
    public static boolean hasAndroidCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the check reports false.
        if (manager == null) return false;

        String netOper = manager.getNetworkOperatorName();
        String simOper = manager.getSimOperatorName();
        // equalsIgnoreCase on the literal returns false for null operator names, so a device
        // without a SIM does not match.
        return "Android".equalsIgnoreCase(netOper) ||
                "Android".equalsIgnoreCase(simOper);
    }

    /**
     * 是否安装了超级用户应用包
     */
    public static boolean hasSuperuserApp(Context context) {
        String[] suPackages = new String[]{
                "com.noshufou.android.su",
                "eu.chainfire.supersu",
                "com.koushikdutta.superuser",
                "com.thirdparty.superuser",
                "com.yellowes.su",
                "com.topjohnwu.magisk"
        };
        PackageManager pm = context.getPackageManager();
        for (String pkg : suPackages) {
            try {
                // getPackageInfo throws NameNotFoundException for packages not installed; the
                // first package that resolves returns true.
                pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    /**
     * 是否存在 su 可执行文件
     */
    public static boolean hasSuBinaryFile() {
        String[] paths = new String[]{
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su"
        };
        for (String path : paths) {
            // Any one listed path existing is enough, and the list also includes a Superuser APK
            // path, not only su binaries.
            if (new File(path).exists()) return true;
        }
        return false;
    }
}
