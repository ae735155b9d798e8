package com.calneno.common.util;

import android.util.Base64;

/** Base64 without line breaks. */
public final class EncodeUtils {

    public EncodeUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static String base64EncodeToString(byte[] input) {
        if (input == null || input.length == 0) {
            return "";
        }
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

    public static String encodeToString(byte[] input) { return base64EncodeToString(input); }

    public static byte[] base64Decode(String input) {
        if (input == null || input.isEmpty()) {
            return new byte[0];
        }
        return Base64.decode(input, Base64.NO_WRAP);
    }
}
