/*
 * Holds one FlutterEngineGroup shared by all callers and gives access to Flutter's
 * "FlutterSharedPreferences" file. It also checks whether location services are on. A
 * test-environment flag is stored in those preferences and mirrored in a static field. init loads
 * the field from preferences, setTestEnv writes both, and isTestEnv returns false until one of
 * them has run.
 */
package com.dralabex.supermap.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import io.flutter.embedding.engine.FlutterEngineGroup;

public class FlutterUtil {

    private static final String FLUTTER_SHARE_PREFERENCES_NAME = "FlutterSharedPreferences";
    /**
     * The "flutter." prefix follows the key naming of Flutter's shared_preferences plugin, so Dart
     * code can read this value as running_env_test.
     */
    private static final String RUNNING_ENV_TEST = "flutter.running_env_test";
    private static boolean mIsRunningEnvDebug;
    private static FlutterEngineGroup flutterEngineGroup;

    // 获取所有 flutter engine 公用的引擎组
    public static FlutterEngineGroup getFlutterEngineGroup(Context context) {
        // Created on the first call and reused after that. The application context is passed so
        // the group does not hold on to the caller's Activity.
        if(null == flutterEngineGroup) {
            flutterEngineGroup = new FlutterEngineGroup(context.getApplicationContext());
        }
        return flutterEngineGroup;
    }

    public static SharedPreferences getFlutterSharedPreferences(Context context) {
        return context.getSharedPreferences(FLUTTER_SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        mIsRunningEnvDebug = isRunningEnvDebug(context);
    }

    /**
     * Returns false when the LOCATION_MODE setting is missing, and true for any mode other than
     * off.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    private static boolean isRunningEnvDebug(Context context) {
        return getFlutterSharedPreferences(context).getBoolean(RUNNING_ENV_TEST, false);
    }

    public static boolean isTestEnv() {
        return mIsRunningEnvDebug;
    }

    public static void setTestEnv(Context context, boolean isTestEnv) {
        // apply() writes asynchronously, so the static field is set directly instead of being read
        // back.
        getFlutterSharedPreferences(context).edit().putBoolean(RUNNING_ENV_TEST, isTestEnv).apply();

        mIsRunningEnvDebug = isTestEnv;
    }
}
