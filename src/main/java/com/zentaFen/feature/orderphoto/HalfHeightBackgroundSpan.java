/*
 * Draws a filled rectangle behind the lower half of the characters in a fixed text range. On each
 * line, it draws only the part of the range that falls on that line.
 */
package com.zentaFen.feature.orderphoto;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.LineBackgroundSpan;

import androidx.annotation.NonNull;

public class HalfHeightBackgroundSpan implements LineBackgroundSpan {
    public final int color;
    public final int start;
    public final int end;

    public HalfHeightBackgroundSpan(int color, int start, int end) {
        this.color = color;
        this.start = start;
        this.end = end;
    }

    @Override
    public void drawBackground(@NonNull Canvas c,
                               @NonNull Paint p,
                               int left,
                               int right,
                               int top,
                               int baseline,
                               int bottom,
                               @NonNull CharSequence text,
                               int lineStart,
                               int lineEnd,
                               int lineNumber) {
        // The range is clipped to this line; for example, a span over 6–11 on a line covering 0–8
        // draws over 6–8. Lines outside the range draw nothing.
        int intersectStart = Math.max(start, lineStart);
        int intersectEnd = Math.min(end, lineEnd);
        if (intersectStart >= intersectEnd) {
            return;
        }

        // The x positions are measured from the line start and added to left.
        float startX = left + p.measureText(text, lineStart, intersectStart);
        float endX = left + p.measureText(text, lineStart, intersectEnd);
        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        // The ascent is negative, so with ascent -40 and descent 10 the half height is 25 and the
        // box runs from baseline−15 to baseline+10.
        float halfHeight = (fontMetrics.descent - fontMetrics.ascent) / 2f;

        // 背景只覆盖文字的下半部分，底边在 descent 线
        float backgroundBottom = baseline + fontMetrics.descent;
        float backgroundTop = backgroundBottom - halfHeight;

        // The Paint is also used to draw the text, so its color and style are saved and restored
        // afterwards.
        int originalColor = p.getColor();
        Paint.Style originalStyle = p.getStyle();

        p.setColor(color);
        p.setStyle(Paint.Style.FILL);
        c.drawRect(new RectF(startX, backgroundTop, endX, backgroundBottom), p);

        // 恢复画笔
        p.setColor(originalColor);
        p.setStyle(originalStyle);
    }
}
