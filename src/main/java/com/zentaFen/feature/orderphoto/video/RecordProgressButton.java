/*
 * Draws a round record button: a white ring, a red arc that sweeps clockwise from the top in
 * proportion to progress, and a red rounded square in the middle. Each constructor calls init to
 * build the three paints and the arc bounds before any drawing. onSizeChanged fits the arc bounds
 * to the view, while onDraw sizes the ring and square from the smaller side. setProgress clamps
 * its value to 0..1 and redraws.
 */
package com.zentaFen.feature.orderphoto.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class RecordProgressButton extends View {
    public static final float STROKE_WIDTH_DP = 4f;
    public static final int RECORD_COLOR = 0xFFFF383C;
    public static final int TRACK_COLOR = 0xFFFFFFFF;

    public float progress = 0f; // 0f ~ 1f

    public Paint trackPaint;   // 轨道画笔，白色
    public Paint progressPaint; // 进度画笔，红色
    public Paint dotPaint;      // 中心圆角方块
    public RectF arcBounds;     // 弧形绘制区域

    public RecordProgressButton(Context context) {
        super(context);
        init();
    }

    public RecordProgressButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordProgressButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // 初始化画笔
    public final void init() {
        // 4 dp at density 2.5 gives a 10 px stroke, shared by the ring and the arc.
        float strokeWidthPx = STROKE_WIDTH_DP * getResources().getDisplayMetrics().density;

        // 1. 底部轨道画笔（白色）
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(TRACK_COLOR);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidthPx);

        // 2. 进度画笔（红色）
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(RECORD_COLOR);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidthPx);
        // Round caps put rounded ends on the red arc.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        // 3. 中心画笔（红色）
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(RECORD_COLOR);
        dotPaint.setStyle(Paint.Style.FILL);

        arcBounds = new RectF();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float strokeWidthPx = STROKE_WIDTH_DP * getResources().getDisplayMetrics().density;
        float pad = strokeWidthPx / 2f;
        // Insetting by half the stroke keeps the whole stroke inside the view: 100x100 with a 10
        // px stroke gives bounds 5..95. The bounds use the full width and height, so on a
        // non-square view the arc is an oval while the white ring stays a circle.
        arcBounds.set(pad, pad, w - pad, h - pad);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float centerX = w / 2f;
        float centerY = h / 2f;
        float radius = Math.min(w, h) / 2f;

        // 1. 绘制底部白色圆环轨道
        canvas.drawCircle(centerX, centerY, radius - trackPaint.getStrokeWidth() / 2f, trackPaint);

        // 2. 绘制红色进度圆环
        float sweepAngle = 360f * progress;
        // -90 degrees is 12 o'clock, and a positive sweep runs clockwise, so a progress of 0.25
        // sweeps 90 degrees and ends at 3 o'clock.
        canvas.drawArc(arcBounds, -90f, sweepAngle, false, progressPaint);

        // 3. 绘制中心红色圆角方块
        float dotSize = radius * 0.35f;
        // dotSize is half the square's side: for radius 50 it is 17.5, so the square spans 35 px
        // with corners rounded by about 2.6 px.
        RectF dotRect = new RectF(
                centerX - dotSize, centerY - dotSize,
                centerX + dotSize, centerY + dotSize
        );
        float dotRadius = dotSize * 0.15f;
        canvas.drawRoundRect(dotRect, dotRadius, dotRadius, dotPaint);
    }

    // 设置进度，限制在 0 ~ 1 之间
    public void setProgress(float progress) {
        // Out-of-range values are clamped, so 1.4 becomes 1 and -0.2 becomes 0, and invalidate
        // asks for a redraw with the new arc.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    // 获取进度
    public float getProgress() {
        return progress;
    }
}
