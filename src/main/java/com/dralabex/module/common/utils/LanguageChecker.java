package com.dralabex.module.common.utils;

import java.util.Locale;

/**
 * Tells whether the app runs in Chinese.
 */
public class LanguageChecker {

    public static boolean isChinese() {
        return "zh".equalsIgnoreCase(Locale.getDefault().getLanguage());
    }
}
