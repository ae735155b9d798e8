package com.calneno.shortvideo.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin line under the video that widens from the centre while the player buffers. With the
 * background line on, a faint full-width line stays visible when idle.
 */
public class PlayerLoadingView extends View {

    public boolean needBackgroundLine;
    public boolean loading;
    public float fraction;
    public ValueAnimator animator;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlayerLoadingView(Context context) {
        super(context);
    }

    public PlayerLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNeedBackgroundLine(boolean needBackgroundLine) {
        this.needBackgroundLine = needBackgroundLine;
        invalidate();
    }

    public boolean isLoading() {
        return loading;
    }

    public void startLoading() {
        if (loading) {
            return;
        }
        loading = true;
        setVisibility(VISIBLE);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(600);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopLoading() {
        loading = false;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        fraction = 0f;
        setVisibility(needBackgroundLine ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        if (needBackgroundLine) {
            paint.setColor(0x33FFFFFF);
            canvas.drawRect(0, 0, getWidth(), h, paint);
        }
        if (loading) {
            float half = getWidth() / 2f * fraction;
            paint.setColor(Color.argb((int) (255 * (1 - fraction)), 255, 255, 255));
            canvas.drawRect(getWidth() / 2f - half, 0, getWidth() / 2f + half, h, paint);
        }
    }
}
