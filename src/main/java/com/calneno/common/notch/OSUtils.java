/*
 * Identifies the running system by reading system properties through the getprop shell command. On
 * its first call, isOs probes a fixed list of version properties, stores the name of the first one
 * that is set in osName and its value in osVersion, and falls back to the upper-cased
 * Build.MANUFACTURER when none is set. Later calls only compare against the cached name. isEmui,
 * isMiui, isOppo and isVivo are thin wrappers over isOs that NotchHelper uses to pick a notch
 * probe.
 */
package com.calneno.common.notch;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class OSUtils {
    public static String osName;
    public static String osVersion;

    public static final String MIUI_NAME = "MIUI";
    public static final String EMUI_NAME = "EMUI";
    public static final String OPPO_NAME = "OPPO";
    public static final String VIVO_NAME = "VIVO";

    public static final String MIUI_VERSION_PROPERTY = "ro.miui.ui.version.name";
    public static final String EMUI_VERSION_PROPERTY = "ro.build.version.emui";
    public static final String OPPO_VERSION_PROPERTY = "ro.build.version.opporom";
    public static final String VIVO_VERSION_PROPERTY = "ro.vivo.os.version";


    public static boolean isOs(String osName) {
        if (OSUtils.osName != null) {
            return OSUtils.osName.equals(osName);
        } else {
            // Each branch assigns osVersion before testing it, so osVersion holds the matching
            // property's value, or the last value read when none matched.
            if (!TextUtils.isEmpty(OSUtils.osVersion = OSUtils.getSystemProperty(MIUI_VERSION_PROPERTY))) {
                OSUtils.osName = MIUI_NAME;
            } else if (!TextUtils.isEmpty(OSUtils.osVersion = OSUtils.getSystemProperty(EMUI_VERSION_PROPERTY))) {
                OSUtils.osName = EMUI_NAME;
            } else if (!TextUtils.isEmpty(OSUtils.osVersion = OSUtils.getSystemProperty(OPPO_VERSION_PROPERTY))) {
                OSUtils.osName = OPPO_NAME;
            } else if (!TextUtils.isEmpty(OSUtils.osVersion = OSUtils.getSystemProperty(VIVO_VERSION_PROPERTY))) {
                OSUtils.osName = VIVO_NAME;
            } else {
                // Upper-casing the manufacturer lets it compare equal to the upper-case name
                // constants.
                OSUtils.osName = Build.MANUFACTURER.toUpperCase();
            }
            return OSUtils.osName.equals(osName);
        }
    }

    public static String getSystemProperty(String key) {
        String value = null;
        BufferedReader bufferedReader = null;
        try {
            // Only the first line of output is read, and an IOException from starting or reading
            // the process makes the method return null.
            Process process = Runtime.getRuntime().exec("getprop " + key);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            value = bufferedReader.readLine();
            bufferedReader.close();
        } catch (IOException e) {
            return null;
        } finally {
            // The reader may already have been closed in the try block, and closing a
            // BufferedReader a second time has no effect.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * 华为系统 返回true
     */
    public static boolean isEmui() {
        return isOs(EMUI_NAME);
    }

    /**
     * MIUI系统 返回true
     */
    public static boolean isMiui() {
        return isOs(MIUI_NAME);
    }

    /**
     * OPPO系统 返回true
     */
    public static boolean isOppo() {
        return isOs(OPPO_NAME);
    }

    /**
     * vivo系统 返回true
     */
    public static boolean isVivo() {
        return isOs(VIVO_NAME);
    }
}
