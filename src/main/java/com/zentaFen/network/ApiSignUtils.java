package com.zentaFen.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Base64;

import androidx.collection.ArrayMap;

import com.calneno.common.util.Utils;
import com.zentaFen.BuildConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The common parameters every API request carries, and the request signature: the MD5 (hex) of
 * the parameters sorted by name as "k1=v1&k2=v2..." followed by the app's sign key. The key (and
 * the AES key of encrypted responses) come from the settings "zzc.api.sign_key" and
 * "zzc.api.aes_key" (system properties), with placeholders for a development server.
 */
public class ApiSignUtils {

    public static final String SOURCE_ANDROID = "2";
    public static final String APP_KEY = "zzc_android";

    public static String getSignKey() {
        return System.getProperty("zzc.api.sign_key", "zzc-dev-sign-key");
    }

    public static String getAesKey() {
        return System.getProperty("zzc.api.aes_key", "zzc-dev-aes-key!");
    }

    /** A new map of the common parameters. */
    public static ArrayMap<String, String> getDefaultParams() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("_source", SOURCE_ANDROID);
        params.put("_apikey", APP_KEY);
        params.put("_ver", getVersionName());
        params.put("_ua", BuildConfig.APPLICATION_ID);
        return params;
    }

    /**
     * The common parameters; a request whose response may be cached (cache) leaves out the
     * timestamp so its url stays the same.
     */
    public static ArrayMap<String, String> getParams(boolean cache) {
        ArrayMap<String, String> params = getDefaultParams();
        if (!cache) {
            params.put("_t", String.valueOf(System.currentTimeMillis() / 1000));
        }
        return params;
    }

    public static String getVersionName() {
        try {
            Context context = Utils.getContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (!TextUtils.isEmpty(info.versionName)) {
                return info.versionName;
            }
        } catch (Exception ignored) {
        }
        return BuildConfig.VERSION_NAME;
    }

    /** The signature of params (null values count as empty). */
    public static String signMap(Map<String, String> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = params.get(key);
            sb.append(key).append('=').append(value == null ? "" : value);
        }
        sb.append(getSignKey());
        return md5(sb.toString());
    }

    /** The signature of values taken in order: MD5 of their concatenation and the sign key. */
    public static String signArrayWithSecret(String[] values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (value != null) {
                sb.append(value);
            }
        }
        sb.append(getSignKey());
        return md5(sb.toString());
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Decrypts AES (ECB, PKCS5 padding, 128-bit key) data; base64 tells whether data is Base64
     * text. Null when it can't be decrypted.
     */
    public static String decryptAes(String data, boolean base64) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            byte[] input = base64 ? Base64.decode(data, Base64.DEFAULT) : data.getBytes(StandardCharsets.ISO_8859_1);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKeyBytes(), "AES"));
            return new String(cipher.doFinal(input), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] aesKeyBytes() {
        byte[] key = new byte[16];
        byte[] raw = getAesKey().getBytes(StandardCharsets.UTF_8);
        System.arraycopy(raw, 0, key, 0, Math.min(raw.length, key.length));
        return key;
    }
}
