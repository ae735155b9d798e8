package com.calneno.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Digests as upper-case hex. */
public final class EncryptUtils {

    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public EncryptUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The MD5 of the text's UTF-8 bytes; null counts as "". */
    public static String md5Hex(String text) {
        return bytesToHexString(md5((text == null ? "" : text).getBytes(StandardCharsets.UTF_8)));
    }

    public static String encrypt(String text) { return md5Hex(text); }

    public static String encryptToString(String text) { return md5Hex(text); }

    public static String hash(String text) { return md5Hex(text); }

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
