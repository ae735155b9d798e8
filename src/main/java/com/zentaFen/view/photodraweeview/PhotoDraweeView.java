package com.zentaFen.view.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A Fresco image that can be zoomed (pinch, 1x to 3x; double tap toggles 2x) and, while zoomed,
 * dragged. update() tells it the loaded image's size and resets the zoom.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    public static final float MIN_SCALE = 1f;
    public static final float MAX_SCALE = 3f;

    public final Matrix matrix = new Matrix();
    public float scale = 1f;
    public int imageWidth;
    public int imageHeight;
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;

    public PhotoDraweeView(Context context) {
        super(context);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomBy((scale > MIN_SCALE ? MIN_SCALE : 2f) / scale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale <= MIN_SCALE) {
                    return false;
                }
                matrix.postTranslate(-dx, -dy);
                clamp();
                invalidate();
                return true;
            }
        });
    }

    public void update(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        matrix.reset();
        scale = 1f;
        invalidate();
    }

    public void zoomBy(float factor, float focusX, float focusY) {
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        float applied = target / scale;
        scale = target;
        matrix.postScale(applied, applied, focusX, focusY);
        clamp();
        invalidate();
    }

    /** Keeps the zoomed view covering itself: no empty border inside the view's bounds. */
    public void clamp() {
        float[] values = new float[9];
        matrix.getValues(values);
        float maxTx = 0;
        float minTx = getWidth() - getWidth() * scale;
        float maxTy = 0;
        float minTy = getHeight() - getHeight() * scale;
        values[Matrix.MTRANS_X] = Math.max(minTx, Math.min(maxTx, values[Matrix.MTRANS_X]));
        values[Matrix.MTRANS_Y] = Math.max(minTy, Math.min(maxTy, values[Matrix.MTRANS_Y]));
        matrix.setValues(values);
    }

    public float getScale() {
        return scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        handled = gestureDetector.onTouchEvent(event) || handled;
        if (scale > MIN_SCALE && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
