package com.calneno.common.util;

import java.lang.reflect.Method;

/** System properties of the ROM. */
public final class RomUtils {

    public RomUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /** The property's value; "" when it is unset or cannot be read. */
    public static String getSystemProperty(String name) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            Object value = get.invoke(null, name, "");
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
