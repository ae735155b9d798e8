/*
 * Reads and changes the app's locale, and keeps the user's choice as a display name in SPUtils
 * under key_language. AppLocale converts between those names, which are string resources, and
 * Locale values; null or the follow-system name stands for the system locale. applyLanguageByName
 * resolves a name, pushes the locale into the context's resources via updateLocale, and then saves
 * the name. restoreSavedLanguage replays the saved choice unless it is the follow-system name.
 */
package com.calneno.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.calneno.common.R;

import java.util.Locale;

public class LanguageUtils {
    public static String getCountry2(Context context) {
        return getLocale(context).getCountry();
    }

    public static String getLanguage2(Context context) {
        return getLocale(context).getLanguage();
    }

    /**
     * Uses the first locale of the context's own configuration, which updateLocale changes, unlike
     * getSystemLocale.
     */
    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /***
     * 获取系统国家/地区 优先级
     *
     * @param context
     * @return
     */
    public static Locale getSystemLocale(Context context) {
        // Ignores the context and reads the device configuration, so changes made through
        // updateLocale do not show here.
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    public static boolean isEnglish(Context context) {
        // Matches on the end of the lowercased language code, e.g. "en" gives true.
        return getLanguage2(context).toLowerCase().endsWith("en");
    }

    public static boolean isFollowingSystemLanguage(Context context) {
        String language = AppLocale.getSavedLanguage(context);
        return language.equalsIgnoreCase(context.getString(R.string.follow_system));
    }

    public static boolean isChinese(Context context) {
        return getLanguage2(context).toLowerCase().endsWith("zh");
    }

    public static boolean applyLanguageByName(Context context,
                                              String language,
                                              boolean ignoreSame) {
        Locale locale = AppLocale.getLocaleByName(context, language);
        // An unknown name or the follow-system name yields null and falls back to the system
        // locale. The name is saved even when nothing changed.
        boolean result = updateLocale(context, locale == null ?
                getSystemLocale(context) : locale, ignoreSame);
        AppLocale.saveLanguage(context, language);
        return result;
    }

    /**
     * @param context
     * @param locale
     * @param ignoreSame 当设置的语言和当前语言一致是否忽略
     */
    public static boolean updateLocale(Context context, @NonNull Locale locale,
                                       boolean ignoreSame) {
        // "Same" means equal language and country, ignoring case; en_US and en_GB differ, so
        // switching between them still updates.
        boolean isSame = getLocale(context).getLanguage().equalsIgnoreCase(locale.getLanguage())
                && getLocale(context).getCountry().equalsIgnoreCase(locale.getCountry());
        if (ignoreSame && isSame) {
            return false;
        }

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Changes the live configuration object in place and reapplies it to these resources with
        // the current display metrics.
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return true;
    }

    public static void restoreSavedLanguage(Context context, boolean ignoreSame) {
        if (!isFollowingSystemLanguage(context)) {
            applyLanguageByName(context, AppLocale.getSavedLanguage(context), ignoreSame);
        }
    }

    public static class AppLocale {
        public static String getSavedLanguage(Context context) {
            // Defaults to the English display name when nothing is saved, so a fresh install is
            // not treated as following the system.
            return SPUtils.getString("key_language", context.getString(R.string.english));
        }

        public static String getLanguageName(Context context, Locale locale) {
            // The first four checks compare references, so only those Locale constants match;
            // getLocaleByName returns the same constants, which keeps the name-to-locale round
            // trip working. Unmatched locales, including null, give the follow-system name.
            if (Locale.SIMPLIFIED_CHINESE == locale) {
                return context.getString(R.string.simplified_chinese);
            } else if (Locale.TRADITIONAL_CHINESE == locale) {
                return context.getString(R.string.traditional_chinese);
            } else if (Locale.ENGLISH == locale) {
                return context.getString(R.string.english);
            } else if (Locale.GERMANY == locale) {
                return context.getString(R.string.germany);
            } else if (new Locale("th", "TH").equals(locale)) {
                return context.getString(R.string.thai);
            } else if (new Locale("pl", "PL").equals(locale)) {
                return context.getString(R.string.polski);
            } else if (new Locale("ar", "AR").equals(locale)) {
                return context.getString(R.string.arabic);
            }
            return context.getString(R.string.follow_system);
        }

        /**
         * @return null mean following system
         */
        public static Locale getLocaleByName(Context context, String language) {
            if (context.getString(R.string.simplified_chinese).equalsIgnoreCase(language)) {
                return Locale.SIMPLIFIED_CHINESE;
            } else if (context.getString(R.string.traditional_chinese).equalsIgnoreCase(language)) {
                return Locale.TRADITIONAL_CHINESE;
            } else if (context.getString(R.string.english).equalsIgnoreCase(language)) {
                return Locale.ENGLISH;
            } else if (context.getString(R.string.germany).equalsIgnoreCase(language)) {
                return Locale.GERMANY;
            } else if (context.getString(R.string.thai).equalsIgnoreCase(language)) {
                return new Locale("th", "TH");
            } else if (context.getString(R.string.polski).equalsIgnoreCase(language)) {
                return new Locale("pl", "PL");
            } else if (context.getString(R.string.arabic).equalsIgnoreCase(language)) {
                return new Locale("ar", "AR");
            }
            return null;
        }

        public static boolean saveLanguage(Context context, String language) {
            // Stores the canonical name from a name-to-locale-to-name round trip. An unknown name
            // is saved as the follow-system name, and a case variant of a known name is saved as
            // the resource text.
            return SPUtils.putString("key_language", getLanguageName(context, getLocaleByName(context, language)));
        }
    }
}
