package dravavex.voip.util;

import android.content.Context;

/**
 * String settings of the VoIP SDK, kept in its own SharedPreferences file.
 */
public class SettingUtils {
    private static final String PREFS_NAME = "dravavex_voip_settings";

    public static String get(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void set(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
