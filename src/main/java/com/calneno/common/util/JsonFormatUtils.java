/*
 * Pretty-prints a JSON string in a single character scan. Commas and opening brackets start a new
 * indented line, closing brackets go on their own line one level out, and quoted strings are
 * copied verbatim. isUnescaped decides whether a quote closes a string, and getIndent builds the
 * two-space indentation. The input is not validated, and any exception returns the original text.
 */
package com.calneno.common.util;

public class JsonFormatUtils {

    public final static String INDENT = "  "; // 2 space equals 1 indent
    /**
     * Whitespace in the input is copied as is. For example, {"a":1} becomes three lines: {, then
     * two spaces and "a":1, then }.
     */
    public static String format(String json) {
        try {
            char[] chars = json.toCharArray();
            StringBuilder builder = new StringBuilder();
            int tabCount = 0;
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] == '"') {
                    builder.append(chars[i]);
                    i++;
                    // Copies characters up to the next quote that is not preceded by an odd run of
                    // backslashes, so an escaped quote inside a string does not end it.
                    while (i < chars.length && !(chars[i] == '"' && isUnescaped(chars, i - 1))) {
                        builder.append(chars[i]);
                        i++;
                    }
                    // an unterminated string ends the output
                    if (i < chars.length) {
                        builder.append(chars[i]);
                    }
                } else if (chars[i] == ',') {
                    builder.append(chars[i]);
                    builder.append('\n');
                    builder.append(getIndent(tabCount));
                } else if (chars[i] == '{' || chars[i] == '[') {
                    tabCount++;
                    builder.append(chars[i]);
                    builder.append('\n');
                    builder.append(getIndent(tabCount));
                } else if (chars[i] == '}' || chars[i] == ']') {
                    // Extra closers drive tabCount below zero, which getIndent renders as no
                    // indent.
                    tabCount--;
                    builder.append('\n');
                    builder.append(getIndent(tabCount));
                    builder.append(chars[i]);
                } else {
                    builder.append(chars[i]);
                }
            }
            return builder.toString();
        }catch (Exception e){
            e.printStackTrace();
            return json;
        }
    }

    /**
     * Counts consecutive backslashes walking back from idx. An even count, including zero, means
     * the next character is not escaped: two backslashes before a quote give true, and one gives
     * false.
     */
    public static boolean isUnescaped(char[] chars, int idx) {
        int c = 0;

        while (idx > -1) {
            if (chars[idx] == '\\') {
                c++;
                idx--;
            } else {
                return c % 2 == 0;
            }
        }

        return c % 2 == 0;
    }

    public static String getIndent(int tabCount) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tabCount; i++) {
            sb.append(INDENT);
        }
        return sb.toString();
    }
}
