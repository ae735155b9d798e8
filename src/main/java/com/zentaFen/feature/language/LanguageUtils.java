package com.zentaFen.feature.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.calneno.common.util.Utils;

import java.util.Locale;

/**
 * The app's language: one of the codes below, chosen by the user (saved) or taken from the system
 * locale. The code is what the backend receives as "lang" and what the "lang" cookie carries.
 */
public class LanguageUtils {

    public static final String LANG_CN = "cn";
    public static final String LANG_HK = "hk";
    public static final String LANG_TW = "tw";
    public static final String LANG_EN = "en";

    /** The language the app ships with; other languages change some texts and login modes. */
    public static final String DEFAULT_LANGUAGE = LANG_CN;

    public static final String[] LANGUAGES = {LANG_CN, LANG_HK, LANG_TW, LANG_EN};

    public static final String KEY_LANGUAGE = "zzc_app_language";

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.getContext());
    }

    public static boolean isSupported(String lang) {
        if (TextUtils.isEmpty(lang)) {
            return false;
        }
        for (String code : LANGUAGES) {
            if (code.equalsIgnoreCase(lang)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves the user's choice. An empty or unknown code is not saved and gives false.
     */
    public static boolean saveLanguage(String lang) {
        if (!isSupported(lang)) {
            return false;
        }
        return prefs().edit().putString(KEY_LANGUAGE, lang.toLowerCase(Locale.ROOT)).commit();
    }

    public static boolean isLanguageSaved() {
        return isSupported(prefs().getString(KEY_LANGUAGE, null));
    }

    /**
     * The saved code, else the one the system locale maps to.
     */
    public static String getCurrentLanguage() {
        String saved = prefs().getString(KEY_LANGUAGE, null);
        if (isSupported(saved)) {
            return saved;
        }
        return languageOf(getSystemLocale(Utils.getContext()));
    }

    public static String getLanguage() {
        return getCurrentLanguage();
    }

    /** Maps a locale to a language code: Chinese by region or script, anything else English. */
    public static String languageOf(Locale locale) {
        if (locale == null || !"zh".equalsIgnoreCase(locale.getLanguage())) {
            return LANG_EN;
        }
        String country = locale.getCountry().toUpperCase(Locale.ROOT);
        if ("HK".equals(country) || "MO".equals(country)) {
            return LANG_HK;
        }
        if ("TW".equals(country)) {
            return LANG_TW;
        }
        if (TextUtils.isEmpty(country) && "Hant".equalsIgnoreCase(locale.getScript())) {
            return LANG_HK;
        }
        return LANG_CN;
    }

    /** The locale the app's resources use for a language code. */
    public static Locale localeOf(String lang) {
        if (LANG_HK.equalsIgnoreCase(lang)) {
            return new Locale("zh", "HK");
        } else if (LANG_TW.equalsIgnoreCase(lang)) {
            return Locale.TRADITIONAL_CHINESE;
        } else if (LANG_EN.equalsIgnoreCase(lang)) {
            return Locale.ENGLISH;
        }
        return Locale.SIMPLIFIED_CHINESE;
    }

    /** The app's locale (of the current language), whatever the context's configuration says. */
    public static Locale getLocale(Context context) {
        return localeOf(getCurrentLanguage());
    }

    public static Locale getSystemLocale(Context context) {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    /** The language part of the context's own configured locale, e.g. "zh" or "en". */
    public static String getLanguage2(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    public static boolean isDefaultLanguage() {
        return DEFAULT_LANGUAGE.equals(getCurrentLanguage());
    }

    public static boolean isSimplifiedChinese() {
        return LANG_CN.equals(getCurrentLanguage());
    }

    public static boolean isHongKong() {
        return LANG_HK.equals(getCurrentLanguage());
    }

    public static boolean isTaiwan() {
        return LANG_TW.equals(getCurrentLanguage());
    }

    /** Any Chinese: simplified or traditional. */
    public static boolean isChinese() {
        return !LANG_EN.equals(getCurrentLanguage());
    }

    /** The driving-licence service card (tidl) is offered in simplified Chinese only. */
    public static boolean isTidlLanguage() {
        return isSimplifiedChinese();
    }

    /** Accounts are phone numbers in simplified Chinese, e-mail addresses otherwise. */
    public static boolean usePhoneAccount() {
        return isSimplifiedChinese();
    }
}
