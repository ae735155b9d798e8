package com.calneno.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Key-value storage. Keys without a file name go to the app's default preferences; named files
 * are separate SharedPreferences of the same name.
 */
public final class SPUtils {

    public SPUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static SharedPreferences getDefaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.getContext());
    }

    public static SharedPreferences getSharedPreferences(String name) {
        return Utils.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences(String name) { return getSharedPreferences(name); }

    public static SharedPreferences getPrefs(String name) { return getSharedPreferences(name); }

    public static SharedPreferences getSp(String name) { return getSharedPreferences(name); }

    public static boolean putString(String key, String value) {
        return getDefaultPrefs().edit().putString(key, value).commit();
    }

    public static boolean put(String key, String value) { return putString(key, value); }

    public static boolean put(String key, int value) { return putInt(key, value); }

    public static boolean put(String key, long value) { return putLong(key, value); }

    public static boolean put(String key, boolean value) { return putBoolean(key, value); }

    public static boolean put(String key, float value) {
        return getDefaultPrefs().edit().putFloat(key, value).commit();
    }

    public static boolean putInt(String key, int value) {
        return getDefaultPrefs().edit().putInt(key, value).commit();
    }

    public static boolean putLong(String key, long value) {
        return getDefaultPrefs().edit().putLong(key, value).commit();
    }

    public static boolean putBoolean(String key, boolean value) {
        return getDefaultPrefs().edit().putBoolean(key, value).commit();
    }

    public static String getString(String key, String defaultValue) {
        return getDefaultPrefs().getString(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return getDefaultPrefs().getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return getDefaultPrefs().getLong(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getDefaultPrefs().getBoolean(key, defaultValue);
    }

    public static boolean contains(String key) {
        return getDefaultPrefs().contains(key);
    }

    public static boolean remove(String key) {
        return getDefaultPrefs().edit().remove(key).commit();
    }

    /** Stores the object as JSON. */
    public static boolean putObject(String key, Object value) {
        return putString(key, GsonUtils.toJson(value));
    }

    /** The object stored under key, or null when there is none or it does not parse. */
    public static <T> T getObject(String key, Class<T> clazz) {
        return GsonUtils.fromJson(getString(key, null), clazz);
    }

    /**
     * The JSON array stored under key in prefs, read as a list of clazz; empty when there is none
     * or it does not parse.
     */
    public static <T> List<T> getList(SharedPreferences prefs, String key, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        String json = prefs.getString(key, null);
        if (json == null) {
            return list;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            if (element.isJsonArray()) {
                JsonArray array = element.getAsJsonArray();
                for (JsonElement item : array) {
                    T value = GsonUtils.fromJson(item, clazz);
                    if (value != null) {
                        list.add(value);
                    }
                }
            }
        } catch (RuntimeException e) {
            // unreadable: empty list
        }
        return list;
    }
}
