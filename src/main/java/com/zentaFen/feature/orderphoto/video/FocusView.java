/*
 * Draws a tap-to-focus marker centered on a given point: a green circle inside a white rounded
 * square with corner ticks. showAt stores the point, makes the view visible and runs three
 * animators one after another. The first scales from 1.25 to 1.0 over 180 ms, the second waits 220
 * ms, and the third fades alpha from 1 to 0 over 300 ms; when the set ends the view returns to
 * GONE. onDraw reads the shared touchX, touchY, scale, alpha and showing fields that showAt and
 * the animators write. The view starts GONE and draws nothing until showAt is called.
 */
package com.zentaFen.feature.orderphoto.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;

public class FocusView extends View {

    public final float focusSize;
    public final float strokeWidth;
    public final float cornerRadius;

    public final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * -1 means no point yet; onDraw skips any negative coordinate, so a point with a negative x or
     * y is never drawn.
     */
    public float touchX = -1;
    public float touchY = -1;
    public float scale = 1.0f;
    public float alpha = 1.0f;
    public boolean showing = false;

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Sizes convert dp to px by density: at density 3, focusSize is 216, the stroke 6 and the
        // corner radius 18.
        focusSize = dpToPx(72, metrics);
        strokeWidth = dpToPx(2, metrics);
        cornerRadius = dpToPx(6, metrics);

        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(strokeWidth);
        framePaint.setColor(Color.WHITE);

        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setColor(0xFF00E676);

        // Clears the will-not-draw flag so the framework calls onDraw for this view.
        setWillNotDraw(false);
        setVisibility(GONE);
    }

    public final float dpToPx(float dp, DisplayMetrics metrics) {
        return dp * metrics.density;
    }

    public void showAt(float x, float y) {
        touchX = x;
        touchY = y;
        // Starting at 1.25 makes the first frame match the scale animator's start value.
        scale = 1.25f;
        alpha = 1.0f;
        showing = true;
        setVisibility(VISIBLE);
        invalidate();

        ValueAnimator scaleDown = ValueAnimator.ofFloat(1.25f, 1.0f);
        scaleDown.setDuration(180);
        scaleDown.addUpdateListener(animation -> updateScale(animation));

        ValueAnimator fadeIn = ValueAnimator.ofFloat(0.0f, 1.0f);
        fadeIn.setDuration(220);
        // The update listener does nothing, so this step only delays the fade while alpha stays at
        // 1.
        fadeIn.addUpdateListener(animation -> {});

        ValueAnimator fadeOut = ValueAnimator.ofFloat(1.0f, 0.0f);
        fadeOut.setDuration(300);
        fadeOut.addUpdateListener(animation -> updateAlpha(animation));

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(scaleDown, fadeIn, fadeOut);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showing = false;
                setVisibility(GONE);
                invalidate();
            }
        });
        set.start();
    }

    public final void updateScale(ValueAnimator animation) {
        scale = (float) animation.getAnimatedValue();
        invalidate();
    }

    public final void updateAlpha(ValueAnimator animation) {
        alpha = (float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showing || touchX < 0 || touchY < 0) {
            return;
        }

        int saveCount = canvas.save();
        // Translating to the touch point and then scaling makes the marker shrink about that
        // point, and the shapes below are drawn around 0,0.
        canvas.translate(touchX, touchY);
        canvas.scale(scale, scale);

        // Alpha from 0 to 1 maps to paint alpha 0 to 255, so 0.5 gives 127 after the int cast.
        framePaint.setAlpha((int) (alpha * 255));
        circlePaint.setAlpha((int) (alpha * 255));

        float half = focusSize / 2f;
        // With focusSize 216 px, half is 108, the circle radius is about 67 and each corner tick
        // is 47.52 px long.
        float innerRadius = half * 0.62f;
        canvas.drawCircle(0, 0, innerRadius, circlePaint);
        canvas.drawRoundRect(-half, -half, half, half, cornerRadius, cornerRadius, framePaint);

        float cornerLine = focusSize * 0.22f;
        // Each pair draws one horizontal and one vertical tick inward from a corner, along the
        // edges of the rounded frame.
        canvas.drawLine(-half, -half, -half + cornerLine, -half, framePaint);
        canvas.drawLine(-half, -half, -half, -half + cornerLine, framePaint);
        canvas.drawLine(half, -half, half - cornerLine, -half, framePaint);
        canvas.drawLine(half, -half, half, -half + cornerLine, framePaint);
        canvas.drawLine(-half, half, -half + cornerLine, half, framePaint);
        canvas.drawLine(-half, half, -half, half - cornerLine, framePaint);
        canvas.drawLine(half, half, half - cornerLine, half, framePaint);
        canvas.drawLine(half, half, half, half - cornerLine, framePaint);

        // Restoring to the saved count undoes the translate and scale before other drawing.
        canvas.restoreToCount(saveCount);
    }
}
