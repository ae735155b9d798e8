package com.calneno.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round knob. A tap flips it and tells the
 * listener the new state; setOpen sets the state without telling it.
 */
public class CommonSlideButton extends View {

    /** The switch was flipped by the user; slidState is the new state (true means open). */
    public interface OnSlideListener {
        void onSlide(boolean slidState);
    }

    public static final int COLOR_OPEN = 0xFF4E7CDD;
    public static final int COLOR_CLOSED = 0xFFDDDDDD;
    public static final int COLOR_KNOB = 0xFFFFFFFF;

    public boolean open;
    public OnSlideListener onSlideListener;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF track = new RectF();

    public CommonSlideButton(Context context) {
        this(context, null);
    }

    public CommonSlideButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonSlideButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.onSlideListener = listener;
    }

    public void setOpen(boolean open) {
        this.open = open;
        invalidate();
    }

    public boolean isOpen() {
        return open;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        open = !open;
        invalidate();
        if (onSlideListener != null) {
            onSlideListener.onSlide(open);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (44 * density), widthMeasureSpec);
        int height = resolveSize((int) (24 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2;
        track.set(0, 0, w, h);
        paint.setColor(open ? COLOR_OPEN : COLOR_CLOSED);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(COLOR_KNOB);
        float knobRadius = radius * 0.85f;
        float cx = open ? w - radius : radius;
        canvas.drawCircle(cx, radius, knobRadius, paint);
    }
}
