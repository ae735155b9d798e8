package com.zentaFen.feature.browser;

import androidx.annotation.Nullable;

/**
 * Parsing/extraction of the topbar background color carried by URLs as
 * {@code topbarstyle_<style>}, where the style is either {@code "blue"} or a
 * six digit hex color.
 */
public final class TopbarBgColor {

    public static final String PREFIX = "topbarstyle_";

    /**
     * Resolve the background color of a style value.
     *
     * @param url          style value; may be null or empty
     * @param defaultColor color returned when the style is the literal {@code "blue"}
     * @return the resolved opaque color, or {@code null} when the style is not valid
     */
    @Nullable
    public static Integer parseColor(@Nullable String url, int defaultColor) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        // Lowercasing lets "BLUE" and "FF00AA" through as well.
        String lower = url.toLowerCase();
        if ("blue".equals(lower)) {
            return defaultColor;
        }
        return parseHexColor(lower);
    }

    /**
     * Parse a {@code rrggbb} hex color into an opaque ARGB value.
     *
     * @param lowerColor already lowercased color string
     * @return {@code 0xff000000 | rgb} when {@code lowerColor} is exactly 6 lowercase hex digits,
     * otherwise null
     */
    @Nullable
    public static Integer parseHexColor(@Nullable String lowerColor) {
        if (lowerColor == null || lowerColor.length() != 6) {
            return null;
        }
        // This check also rejects strings parseInt would take, such as "+12345" or "-fffff", and
        // rejects uppercase letters, so callers must lowercase first.
        for (int i = 0; i < lowerColor.length(); i++) {
            char c = lowerColor.charAt(i);
            boolean isHex = (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f');
            if (!isHex) {
                return null;
            }
        }
        // Six hex digits fit in 24 bits, so the OR only sets the alpha byte. For example, "ff8800"
        // gives 0xFFFF8800.
        return 0xFF000000 | Integer.parseInt(lowerColor, 16);
    }

    /**
     * Returns the style token embedded in the URL, or null when absent.
     *
     * @param urlStr URL that may carry {@code topbarstyle_<style>}
     * @return the lowercased text after {@code topbarstyle_} up to the next comma
     */
    @Nullable
    public static String extractStyleName(@Nullable String urlStr) {
        if (urlStr == null || urlStr.isEmpty()) {
            return null;
        }
        String lower = urlStr.toLowerCase();
        int startIndex = lower.indexOf(PREFIX);
        if (startIndex < 0) {
            return null;
        }
        // Only the first occurrence is used. For "a,topbarstyle_blue,x" this yields "blue". With
        // no later comma, the rest of the string is taken, and "topbarstyle_," yields an empty
        // string.
        int endIndex = lower.indexOf(',', startIndex + PREFIX.length());
        String chunk;
        if (endIndex > 0) {
            chunk = lower.substring(startIndex, endIndex);
        } else {
            chunk = lower.substring(startIndex);
        }
        if (!chunk.startsWith(PREFIX)) {
            return null;
        }
        return chunk.substring(PREFIX.length());
    }
}
