package com.calneno.common.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.MetricAffectingSpan;

/**
 * Builds styled text piece by piece: each style set applies to the piece appended last, e.g.
 * new SpanUtils().append("Tom: ").setBold().append("hello").create().
 */
public final class SpanUtils {

    /** Makes the text bold, keeping its typeface family. */
    public static class BoldSpan extends MetricAffectingSpan {

        @Override
        public void updateDrawState(TextPaint paint) {
            apply(paint);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            apply(paint);
        }

        public static void apply(TextPaint paint) {
            paint.setFakeBoldText(true);
            Typeface typeface = paint.getTypeface();
            paint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
        }
    }

    public final SpannableStringBuilder builder = new SpannableStringBuilder();
    /** Where the piece appended last starts. */
    public int pieceStart;

    public SpanUtils append(CharSequence text) {
        pieceStart = builder.length();
        builder.append(text == null ? "" : text);
        return this;
    }

    /** Appends a drawable resource as one character; align is an ImageSpan alignment. */
    public SpanUtils appendImage(int drawableRes, int align) {
        pieceStart = builder.length();
        builder.append(" ");
        builder.setSpan(new ImageSpan(Utils.getContext(), drawableRes, align), pieceStart, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        return setSpan(new ForegroundColorSpan(color));
    }

    public SpanUtils setBold() {
        return setSpan(new BoldSpan());
    }

    /** The size in dp when isDp is true, else in pixels. */
    public SpanUtils setFontSize(int size, boolean isDp) {
        return setSpan(new AbsoluteSizeSpan(size, isDp));
    }

    public SpanUtils setSpan(Object span) {
        if (builder.length() > pieceStart) {
            builder.setSpan(span, pieceStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public SpannableStringBuilder create() {
        return builder;
    }
}
