package com.dralabex.sdk.util;

import android.content.Context;

import java.util.Locale;

/**
 * The locale the map shows its labels in.
 */
public class LocaleHelper {

    public static boolean isChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return "zh".equalsIgnoreCase(locale.getLanguage());
    }
}
