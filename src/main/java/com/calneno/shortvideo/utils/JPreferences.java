/*
 * Wraps one named SharedPreferences file behind static reads and writes. Each read reopens the
 * file by name. Each write takes a fresh editor from getEditor, sets one value and finishes with
 * commit or apply: commit writes synchronously and returns whether it succeeded, while apply
 * returns at once. String arrays and lists are stored as one joined string and split again on
 * read.
 */
package com.calneno.shortvideo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calneno.shortvideo.base.BaseApp;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * JPreferences 缓存工具
 */
public class JPreferences {
    public static final String PREFERENCE_NAME = "com.zentafen.shortvideo.preference";

    public static SharedPreferences.Editor getEditor() {
        return BaseApp.application.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_MULTI_PROCESS).edit();
    }

    public static void remove(String key) {
        getEditor().remove(key).commit();
    }

    /**
     * The put helpers only stage the value on a new editor; nothing is saved until the caller
     * commits or applies that editor.
     */
    private static SharedPreferences.Editor putBoolean(String key, boolean value) {
        return getEditor().putBoolean(key, value);
    }

    public static boolean getBoolean(String key) {
        return getBooleanOrDefault(key, false);
    }

    public static boolean getBooleanOrDefault(String key, boolean defualt) {
        return BaseApp.application.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_MULTI_PROCESS).getBoolean(key, defualt);
    }

    private static SharedPreferences.Editor putInt(String key, int value) {
        return getEditor().putInt(key, value);
    }

    /**
     * An absent key reads as -1, so a stored -1 cannot be told apart from a missing key; getLong
     * behaves the same way.
     */
    public static int getInt(String key) {
        return getIntOrDefault(key, -1);
    }

    public static int getIntOrDefault(String key, int defualt) {
        return BaseApp.application.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_MULTI_PROCESS).getInt(key, defualt);
    }

    /**
     * value is unboxed, so a null Long throws NullPointerException.
     */
    private static SharedPreferences.Editor putLong(String key, Long value) {
        return getEditor().putLong(key, value);
    }

    public static long getLong(String key) {
        return getLongOrDefault(key, -1);
    }

    public static long getLongOrDefault(String key, long defualt) {
        return BaseApp.application.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_MULTI_PROCESS).getLong(key, defualt);
    }

    private static SharedPreferences.Editor putString(String key, String value) {
        return getEditor().putString(key, value);
    }

    public static String getString(String key) {
        return getStringOrDefault(key, null);
    }

    public static String getStringOrDefault(String key, String defualt) {
        return BaseApp.application.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_MULTI_PROCESS).getString(key, defualt);
    }

    /**
     * sign goes to String.split as a regular expression, so characters such as "." or "|" must be
     * escaped, and trailing empty parts are dropped. Example: "a,b" with "," gives [a, b].
     */
    public static String[] getStringArray(String key, String sign) {
        String arrayString = getString(key);
        return null == arrayString ? null : arrayString.split(sign);
    }

    public static ArrayList<String> getStringList(String key, String sign) {
        String[] arrays = getStringArray(key, sign);
        // An absent key reads as an empty list.
        return null == arrays ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(arrays));
    }

    // 存储key-value对，并commit的方法

    public static boolean commitInt(String key, int value) {
        return putInt(key, value).commit();
    }

    public static boolean commitLong(String key, Long value) {
        return putLong(key, value).commit();
    }

    public static boolean commitString(String key, String value) {
        return putString(key, value).commit();
    }

    public static boolean commitBoolean(String key, boolean value) {
        return putBoolean(key, value).commit();
    }

    // 存储数据，并apply写入的方法

    public static void applyInt(String key, int value) {
        putInt(key, value).apply();
    }

    public static void applyLong(String key, Long value) {
        putLong(key, value).apply();
    }

    public static void applyString(String key, String value) {
        putString(key, value).apply();
    }

    /**
     * Appends each value followed by sign, then cuts off the final sign: [a, b] with "," builds
     * "a,b," and stores "a,b". values must be non-empty, because an empty builder makes the end
     * index negative and substring throws.
     */
    public static void applyStringList(String key, ArrayList<String> values, String sign) {
        StringBuilder content = new StringBuilder();
        for (String value : values) {
            content.append(value).append(sign);
        }
        applyString(key, content.substring(0, content.length() - sign.length()));
    }

    public static void applyBoolean(String key, boolean value) {
        putBoolean(key, value).apply();
    }

    /**
     * Joins arrays the same way as applyStringList and has the same non-empty requirement. Here
     * sign is appended literally, unlike the regex split used on read.
     */
    public static void applyStringArray(String key, String[] values, String sign) {
        StringBuilder content = new StringBuilder();
        for (String value : values) {
            content.append(value).append(sign);
        }
        applyString(key, content.substring(0, content.length() - sign.length()));
    }

    public static final String FIRST_USED_VIDEO = "first_used_video";
}
