package com.calneno.shortvideo.utils;

import java.lang.reflect.Method;

/**
 * Reads Android system properties.
 */
public class ShellCmd {

    /**
     * The property's value, or "" when it is unset or can't be read.
     */
    public static String getProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            Object value = get.invoke(null, key, "");
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
