/*
 * Reads the application's primary locale and checks its language prefix.
 */
package com.dralabex.module.common.locale;

import android.content.Context;
import android.os.LocaleList;
import android.text.TextUtils;

import com.dralabex.module.common.LibCommonCtx;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Returns null when there is no application context or the configuration lists no locales;
     * otherwise returns the first, highest-priority locale as a BCP 47 tag such as "en-US".
     */
    public static String getCurrentLocaleTag() {
        Context ctx = LibCommonCtx.getApplication();
        if (ctx == null) {
            return null;
        }
        LocaleList localeList =
                ctx.getResources().getConfiguration().getLocales();
        Locale l = localeList.isEmpty() ? null : localeList.get(0);
        return l != null ? toLanguageTag(l) : null;
    }

    public static boolean isEnglish() {
        String tag = LocaleHelper.getCurrentLocaleTag();
        // A subtag after the language is required: "en-US" and "en-GB" match but a bare "en" does
        // not, and a null or empty tag gives false.
        return !TextUtils.isEmpty(tag) && tag.toLowerCase().indexOf("en-") == 0;
    }

    public static boolean isChinese() {
        String tag = LocaleHelper.getCurrentLocaleTag();
        return !TextUtils.isEmpty(tag) && tag.toLowerCase().indexOf("zh-") == 0;
    }

    public static String toLanguageTag(Locale locale) {
        return locale.toLanguageTag();
    }

}
