/*
 * Replacement span that paints tag markup as a filled, rounded label showing only the tag's
 * content text, with static helpers to find markup in text and to order spans. setContent fills
 * content and tagString. getSize measures the shown text and stores the label width in textWidth,
 * which draw uses for the background, so getSize must run before draw. The Comparator records each
 * span's position in spanStart and spanEnd while sorting.
 */
package com.zentaFen.view.tag;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calneno.common.util.SizeUtils;

public class TagSpan extends ReplacementSpan {
    public Tag tag;
    public String content;
    public final int backgroundColor;
    public final int textColor;
    public final int radius;
    public final int horizontalPadding;
    public final int verticalPadding;
    public String tagString;
    public int spanStart;
    public int spanEnd;
    /**
     * Label width without the trailing gap, written by getSize and read by draw.
     */
    public int textWidth;

    public static final String openTag = "<tag>";
    public static final String closeTag = "</tag>";

    /**
     * Vertical padding is 2dp and horizontal padding is twice that; the radius also adds to the
     * text's horizontal inset.
     */
    public TagSpan(int backgroundColor, int textColor, int radius) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.radius = radius;
        this.verticalPadding = SizeUtils.dp2px(2.0F);
        this.horizontalPadding = verticalPadding * 2;
    }

    // Returns the tag markup beginning at start, or null; the tag content must not be empty
    public static String extractTag(@NonNull CharSequence source, int start) {
        // secondStart is one past the first content character, so the length check and the closer
        // search both need at least one content character. Example: "<tag>ab</tag>" at 0 gives
        // secondStart 6, finds the closer at 7 and returns all 13 characters, while "<tag></tag>"
        // is too short and gives null.
        int secondStart = start + openTag.length() + 1;
        if (source.length() < secondStart + closeTag.length()) {
            return null;
        }
        for (int i = 0; i < openTag.length(); i++) {
            if (openTag.charAt(i) != source.charAt(start + i)) {
                return null;
            }
        }
        String content = source.toString();
        int tagEnd = content.indexOf(closeTag, secondStart);
        if (tagEnd < secondStart) {
            return null;
        }
        tagEnd = tagEnd + closeTag.length();
        return content.substring(start, tagEnd);
    }

    public String setContent(String txt) {
        content = txt;
        tagString = openTag + content + closeTag;
        return tagString;
    }

    public int getContentLength() {
        return content == null ? 0 : content.length();
    }

    public int getTagLength() {
        return tagString == null ? 0 : tagString.length();
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // The color, anti-aliasing and fake bold are set on the paint passed in and are not
        // restored afterwards.
        paint.setColor(backgroundColor);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);
        RectF rect = new RectF(x, y + paint.ascent(), x + textWidth, y + paint.descent() + verticalPadding);
        canvas.drawRoundRect(rect, radius, radius, paint);

        paint.setColor(textColor);
        // With content set, the markup in text is ignored and the content is drawn instead;
        // otherwise the covered text itself is drawn.
        if (!TextUtils.isEmpty(content)) {
            text = content;
            start = 0;
            end = content.length();
        }
        canvas.drawText(text, start, end, x + radius + horizontalPadding, y + verticalPadding, paint);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        // Measures the same text that draw shows. Example: with radius 4, horizontalPadding 8 and
        // text 30 wide, textWidth is 8 + 16 + 30 = 54, and the returned width adds 10dp on top.
        if (!TextUtils.isEmpty(content)) {
            text = content;
            start = 0;
            end = content.length();
        }
        // the background width leaves out the trailing gap
        return (textWidth = radius * 2 + horizontalPadding * 2 + (int) paint.measureText(text, start, end)) + SizeUtils.dp2px(10.0F);
    }

    public static class Comparator implements java.util.Comparator<TagSpan> {
        public Spanned text;

        public Comparator(Spanned text) {
            this.text = text;
        }

        @Override
        public int compare(TagSpan o1, TagSpan o2) {
            // Nulls sort first. Each compared span gets spanStart and spanEnd set from text, and
            // getContentWithTag relies on that after sorting.
            if (o1 == null && o2 == null) {
                return 0;
            } else if (o1 == null) {
                return -1;
            } else if (o2 == null) {
                return 1;
            }
            o1.spanStart = text.getSpanStart(o1);
            o1.spanEnd = text.getSpanEnd(o1);
            o2.spanStart = text.getSpanStart(o2);
            o2.spanEnd = text.getSpanEnd(o2);
            return Integer.compare(o1.spanStart, o2.spanStart);
        }
    }
}
