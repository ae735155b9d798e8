package com.calneno.shortvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.calneno.shortvideo.utils.DensityUtil;

/**
 * An ImageView clipped to rounded corners; the radii are in dp, clockwise from top-left. By
 * default it is a circle.
 */
public class RoundImageView extends AppCompatImageView {

    public float[] radiiDp;
    public final Path clipPath = new Path();
    public final RectF bounds = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        radiiDp = new float[]{topLeft, topRight, bottomRight, bottomLeft};
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        if (radiiDp == null) {
            clipPath.addOval(bounds, Path.Direction.CW);
        } else {
            float[] radii = new float[8];
            for (int i = 0; i < 4; i++) {
                radii[2 * i] = radii[2 * i + 1] = DensityUtil.dpToPx(radiiDp[i]);
            }
            clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
