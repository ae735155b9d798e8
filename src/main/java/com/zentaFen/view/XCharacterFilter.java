/*
 * An InputFilter that strips from inserted text every character matched by a regex, ILLEGAL_CHARS
 * by default, keeping the rest in order.
 */
package com.zentaFen.view;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 可以过滤一些常用的标点符号
 * 
 */
public class XCharacterFilter implements InputFilter {
    // 常用的标点符号（含换行）
    public final static String ILLEGAL_CHARS =
            "[\n`~!@#$%^&*()\u2014_+={}\\[\\]|\\\\:;\"'<>,.?/\uff01\uffe5\u2026\uff08\uff09\u3010\u3011\uff1a\uff1b\u201c\u201d\u2018\u2019\u300a\u300b\uff0c\u3002\uff1f\u3001]";

    /**
     * Tested against one character at a time with matches(), so it must match a single-character
     * string.
     */
    public final String illegalCharPattern;

    // 采用默认的正则表达式
    public XCharacterFilter() {
        this(null);
    }

    /**
     * @param specCharPattern 自定义规则，为空时使用默认规则
     */
    public XCharacterFilter(String specCharPattern) {
        // Null or empty selects the default class.
        if (TextUtils.isEmpty(specCharPattern)) {
            this.illegalCharPattern = ILLEGAL_CHARS;
        } else {
            this.illegalCharPattern = specCharPattern;
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int len = source == null ? 0 : source.length();

        if (len <= 0) {
            // Null tells the framework to accept the source unchanged, so empty insertions such as
            // deletions pass through.
            return null;
        }

        try {
            // 从后往前删除匹配规则的字符，其余字符保留
            StringBuilder stringBuilder = new StringBuilder(source);
            // Walking backward lets deleteCharAt remove a character without shifting indexes not
            // yet visited.
            for (int i = stringBuilder.length() - 1; i >= 0; i--) {
                char charAt = stringBuilder.charAt(i);
                Pattern specCharPattern = Pattern.compile(this.illegalCharPattern);
                Matcher matcher = specCharPattern.matcher(String.valueOf(charAt));
                if (matcher.matches()) {
                    stringBuilder.deleteCharAt(i);
                }
            }

            return stringBuilder;
        } catch (Exception ignored) {

        }

        // Any exception, such as PatternSyntaxException from an invalid custom pattern, also
        // returns null, accepting the text unfiltered.
        return null;
    }
}
