package com.calneno.common.util;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/** Text spans. */
public final class SpanUtils {

    public SpanUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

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
}
