package com.calneno.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Lenient number parsing: text that is null, blank or not a number gives the default. */
public final class NumberUtils {

    public NumberUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static int parseIntOrDefault(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        String text = value.trim();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            try {
                // "12.0" and the like
                return (int) Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    public static int parseInt(String value) { return parseIntOrDefault(value, 0); }

    public static int parseInt(String value, int defaultValue) { return parseIntOrDefault(value, defaultValue); }

    public static int toInt(String value) { return parseIntOrDefault(value, 0); }

    public static int toInt(String value, int defaultValue) { return parseIntOrDefault(value, defaultValue); }

    public static int toIntOrDefault(String value, int defaultValue) { return parseIntOrDefault(value, defaultValue); }

    public static long parseLongOrDefault(String value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        String text = value.trim();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    public static long parseLong(String value) { return parseLongOrDefault(value, 0L); }

    public static double parseDoubleOrDefault(String value, double defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double parseDouble(String value) { return parseDoubleOrDefault(value, 0d); }

    public static float parseFloatOrDefault(String value, float defaultValue) {
        return (float) parseDoubleOrDefault(value, defaultValue);
    }

    public static float parseFloat(String value) { return parseFloatOrDefault(value, 0f); }

    public static float toFloat(String value) { return parseFloatOrDefault(value, 0f); }

    /**
     * Counts of ten thousand and more are shown in units of 万 with one decimal, rounded down
     * ("1.2万"); a whole number of 万 drops the decimal ("3万"). Smaller counts stay as they are.
     */
    public static String formatWan(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        BigDecimal wan = BigDecimal.valueOf(count).divide(BigDecimal.valueOf(10000), 1, RoundingMode.DOWN);
        return wan.stripTrailingZeros().toPlainString() + "万";
    }
}
