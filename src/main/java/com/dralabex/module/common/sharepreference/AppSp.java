/*
 * Wraps the app's default SharedPreferences in static getters and setters. All of them share one
 * preferences instance and one editor, both created when the class first loads. checkAppVersion
 * compares the stored version code with the current one, records the result in firstInstall and
 * versionChanged, and stores the new code; both flags read false until it has run.
 */
package com.dralabex.module.common.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import com.dralabex.module.common.LibCommonCtx;

public class AppSp {

    public static final String APP_VERSION_CODE_KEY = "key_app_version_code";

    public static final SharedPreferences preferences;
    /**
     * A single editor shared by every put and remove call, so a value staged on it by one caller
     * is written by the next apply or commit from any caller.
     */
    public static final SharedPreferences.Editor editor;

    public static boolean firstInstall;
    public static boolean versionChanged;

    static {
        // LibCommonCtx must already hold the application when this class is first touched, because
        // both fields are filled in this static initializer.
        Context ctx = LibCommonCtx.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        editor = preferences.edit();
    }

    // ======================== Get ===============================

    public static boolean hasPreference(String key) {
        return preferences.contains(key);
    }

    public static boolean containsKey(String key) {
        return preferences.contains(key);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    @Nullable
    public static String getString(String key, @Nullable String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void checkAppVersion() {
        // -1 means no version code has been stored yet. With 12 stored and a current code of 13,
        // firstInstall is false, versionChanged is true and 13 is written. With nothing stored,
        // both flags are true. With 13 stored, both are false and nothing is written.
        int versionCode = preferences.getInt(APP_VERSION_CODE_KEY, -1);
        firstInstall = (versionCode == -1);
        versionChanged = (versionCode == -1 || versionCode != LibCommonCtx.getSdkAppInfo().getVersionCode());
        if (versionCode != LibCommonCtx.getSdkAppInfo().getVersionCode()) {
            putInt(APP_VERSION_CODE_KEY, LibCommonCtx.getSdkAppInfo().getVersionCode());
        }
    }

    public static boolean getFirstInstall() {
        return firstInstall;
    }

    public static boolean getVersionChanged() {
        return versionChanged;
    }

    // ======================== Put ===============================

    public static SharedPreferences.Editor putBoolean(String key, boolean value) {
        // apply queues the disk write and returns at once; putBooleanNow uses commit instead and
        // blocks until the write finishes.
        editor.putBoolean(key, value).apply();
        return editor;
    }

    public static void putBooleanNow(String key, boolean value) {
        editor.putBoolean(key, value).commit();
    }

    public static SharedPreferences.Editor putFloat(String key, float value) {
        editor.putFloat(key, value).apply();
        return editor;
    }

    public static SharedPreferences.Editor putInt(String key, int value) {
        editor.putInt(key, value).apply();
        return editor;
    }

    public static SharedPreferences.Editor putLong(String key, long value) {
        editor.putLong(key, value).apply();
        return editor;
    }

    public static SharedPreferences.Editor putString(String key, @Nullable String value) {
        editor.putString(key, value).apply();
        return editor;
    }

    public static SharedPreferences.Editor putStringWithCommit(String key, @Nullable String value, boolean force) {
        // force picks a blocking commit; otherwise the write is queued with apply.
        if (force) {
            editor.putString(key, value).commit();
        } else {
            editor.putString(key, value).apply();
        }

        return editor;
    }

    // ======================== Remove ===============================

    public static SharedPreferences.Editor removeKey(String key) {
        // The removal is only staged on the shared editor and reaches storage with the next apply
        // or commit made through it.
        editor.remove(key);
        return editor;
    }
}
