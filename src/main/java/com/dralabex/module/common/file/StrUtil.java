/*
 * Assorted string helpers: joining paths through java.io.File, formatting with Locale.US, turning
 * file sizes into text from string resources, joining items, removing a few HTML tags, styling
 * substrings with spans and reading resources through the application held by LibCommonCtx. Also
 * provides a TextWatcher with empty callbacks.
 */
package com.dralabex.module.common.file;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;

import com.dralabex.map.common.R;
import com.dralabex.module.common.LibCommonCtx;

import java.io.File;
import java.util.Locale;

public class StrUtil {
    /**
     * 拼接多个路径
     *
     * @param paths
     * @return
     */
    public static String joinPaths(String... paths) {
        String absolutePath = "";
        for (String path : paths) {
            // Each segment is resolved against the path built so far and the result made absolute,
            // e.g. "/sdcard", "Android/data", "pkg" gives "/sdcard/Android/data/pkg".
            absolutePath = new File(absolutePath, path).getAbsolutePath();
        }
        return absolutePath;
    }

    public static String format(String formatter, Object... args) {
        // Locale.US keeps the digits and the decimal point the same whatever the device language.
        return String.format(Locale.US, formatter, args);
    }

    /**
     * 格式化文件大小
     *
     * @param size
     * @return
     */
    public static String formatFileSize(long size) {
        String str;
        // The thresholds are strict, so exactly 1048576 bytes falls to the KB branch and is
        // formatted as 1024.0. Unlike format above, String.format here uses the default locale.
        if (size > 1024 * 1024 * 1024) {//gb
            float num = (float) size / (1024 * 1024 * 1024);


            str = String.format(LibCommonCtx.getApplication().getString(R.string.gb), num);
        } else if (size > 1024 * 1024) {//mb
            float num = (float) size / (1024 * 1024);

            str = String.format(LibCommonCtx.getApplication().getString(R.string.mb), num);
        } else {//kb
            float num = (float) size / 1024;

            str = String.format(LibCommonCtx.getApplication().getString(R.string.kb), num);
        }

        // Removes every ".0" in the formatted text, not only a trailing one.
        str = str.replace(".0", "");

        return str;
    }

    /**
     * 判断当前语言是否为 RTL语言
     * @return
     */
    public static boolean isRtlLocale() {
       Locale locale = Locale.getDefault();

        String dp = locale.getDisplayName(locale);

        // The first character of the locale's name, written in that same locale, decides the
        // direction, so Arabic or Hebrew names count as right-to-left.
        byte directionality = Character.getDirectionality(dp.charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    /**
     * 连接几个数组为一个字符串
     *
     * @param delimiter
     * @param list
     * @return
     */
    public static String join(String delimiter, Object[] list) {
        String str = null;

        // Null items and empty strings are skipped without adding a delimiter: ["a", null, "",
        // "b"] with "," gives "a,b", and if nothing is left the result is null.
        for (Object o : list) {
            String s = o != null ? o.toString() : null;
            if (s != null && s.length() > 0) {
                if (str == null) {
                    str = s;
                } else {
                    str += delimiter + s;
                }
            }
        }
        return str;
    }

    public static String stripHtmlTags(String html) {
        // replaceAll takes regexes, but these three literals contain no special characters, so
        // exactly these tags are removed and all other markup stays.
        html = html.replaceAll("</p>", "");
        html = html.replaceAll("<br>", "");
        html = html.replaceAll("<p dir=\"ltr\">", "");

        return html;
    }

    /**
     * 选择文案中的一些字符串,进行style变换
     * @param str
     * @param characterStyle
     * @param applyStrs
     * @return
     */
    public static CharSequence applySpan(String str, CharacterStyle characterStyle, String... applyStrs){
        CharSequence charSequence = new SpannableStringBuilder(str);

        for (String applyStr : applyStrs) {
            // Only the first occurrence of each substring is styled; substrings that are not found
            // are ignored.
            int index = str.indexOf(applyStr);
            // CharacterStyle.wrap gives each region its own span object, because one span instance
            // can cover only one range of a Spanned; SPAN_INCLUSIVE_INCLUSIVE extends the style to
            // text inserted at either edge.
            if (index != -1) {
                ((SpannableStringBuilder) charSequence)
                        .setSpan(CharacterStyle.wrap(characterStyle), index, index + applyStr.length(),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        return charSequence;
    }

    /**
     * 用内置的App context来得到string资源
     *
     * @param id
     * @return
     */
    public static String getString(int id) {
        return LibCommonCtx.getApplication().getString(id);
    }

    /**
     * 用内置的App context来得到格式化的string资源
     * @param id
     * @param formatArgs
     * @return
     */
    public static String getFormattedString(int id, Object... formatArgs) {
        return LibCommonCtx.getApplication().getResources().getString(id, formatArgs);
    }

    /**
     * Empty implementations, so a subclass overrides only the callbacks it needs.
     */
    public static class SimpleTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }
    }

}
