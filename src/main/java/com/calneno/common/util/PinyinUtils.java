package com.calneno.common.util;

import android.icu.text.Transliterator;

import java.util.Locale;

/** Chinese text to toneless pinyin, e.g. "中国" to "zhongguo". */
public final class PinyinUtils {

    public static Transliterator transliterator;

    public PinyinUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /** Lower-case pinyin without tones or spaces; other characters pass through; null gives "". */
    public static synchronized String toPinyin(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(text).replace(" ", "").toLowerCase(Locale.ROOT);
    }
}
