/*
 * TextView that draws up to four drawables at explicit pixel sizes around its centred text,
 * instead of using the built-in compound drawables. Three parallel arrays indexed by the
 * DRAWABLE_* constants are filled from XML attributes or the setters. onDraw first shifts the
 * canvas with applyDrawableOffset so that text and drawables are centred as a group, lets the
 * TextView draw the text, then places each drawable beside the measured text and draws it. Spacing
 * between text and drawables uses the compound drawable padding.
 */
package com.dralabex.module.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.IntDef;
import androidx.appcompat.widget.AppCompatTextView;

import com.dralabex.map.common.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DrawableTextView extends AppCompatTextView {

    /**
     * Lint-checked set of gravity values; any value outside 0..3 would index past the end of the
     * arrays.
     */
    @IntDef({DRAWABLE_LEFT, DRAWABLE_TOP, DRAWABLE_RIGHT, DRAWABLE_BOTTOM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DrawGravity {}

    public static final int DRAWABLE_LEFT = 0;
    public static final int DRAWABLE_TOP = 1;
    public static final int DRAWABLE_RIGHT = 2;
    public static final int DRAWABLE_BOTTOM = 3;

    /**
     * A null slot means no drawable on that side; a size of 0 gives that drawable empty bounds.
     */
    public Drawable[] drawables = new Drawable[4];
    public int[] drawableWidths = new int[4];
    public int[] drawableHeights = new int[4];


    public DrawableTextView(Context context) {
        this(context, null);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        this(context, attrs,android.R.attr.textViewStyle);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Centre gravity is forced because onDraw positions drawables from the view centre and the
        // measured text, which lines up only when the text itself is centred.
        setGravity(Gravity.CENTER);
        // Attributes that are absent leave a null drawable and a size of 0 for that side.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrawableTextView);
        drawables[DRAWABLE_LEFT] = a.getDrawable(R.styleable.DrawableTextView_leftDrawable);
        drawables[DRAWABLE_TOP] = a.getDrawable(R.styleable.DrawableTextView_topDrawable);
        drawables[DRAWABLE_RIGHT] = a.getDrawable(R.styleable.DrawableTextView_rightDrawable);
        drawables[DRAWABLE_BOTTOM] = a.getDrawable(R.styleable.DrawableTextView_bottomDrawable);
        drawableWidths[DRAWABLE_LEFT] = a.getDimensionPixelSize(R.styleable.DrawableTextView_leftDrawableWidth, 0);
        drawableWidths[DRAWABLE_TOP] = a.getDimensionPixelSize(R.styleable.DrawableTextView_topDrawableWidth, 0);
        drawableWidths[DRAWABLE_RIGHT] = a.getDimensionPixelSize(R.styleable.DrawableTextView_rightDrawableWidth, 0);
        drawableWidths[DRAWABLE_BOTTOM] = a.getDimensionPixelSize(R.styleable.DrawableTextView_bottomDrawableWidth, 0);
        drawableHeights[DRAWABLE_LEFT] = a.getDimensionPixelSize(R.styleable.DrawableTextView_leftDrawableHeight, 0);
        drawableHeights[DRAWABLE_TOP] = a.getDimensionPixelSize(R.styleable.DrawableTextView_topDrawableHeight, 0);
        drawableHeights[DRAWABLE_RIGHT] = a.getDimensionPixelSize(R.styleable.DrawableTextView_rightDrawableHeight, 0);
        drawableHeights[DRAWABLE_BOTTOM] = a.getDimensionPixelSize(R.styleable.DrawableTextView_bottomDrawableHeight, 0);

        a.recycle();
    }

    /**
     * gravity indexes the arrays directly, so it must be one of the DRAWABLE_* constants;
     * postInvalidate allows calls from a non-UI thread.
     */
    public void setDrawable(@DrawGravity int gravity, Drawable drawable, int width, int height) {
        drawables[gravity] = drawable;
        drawableWidths[gravity] = width;
        drawableHeights[gravity] = height;
        postInvalidate();
    }

    /**
     * Null arrays or any array shorter than four are rejected silently and the current state is
     * kept; accepted arrays are stored by reference, so later changes made by the caller show up
     * on the next draw.
     */
    public void setDrawables(Drawable[] drawables, int[] drawableWidths, int[] drawableHeights) {
        if (drawables == null || drawables.length < 4
                || drawableWidths == null || drawableWidths.length < 4
                || drawableHeights == null || drawableHeights.length < 4) {
            return;
        }
        this.drawables = drawables;
        this.drawableWidths = drawableWidths;
        this.drawableHeights = drawableHeights;
        postInvalidate();
    }

    /**
     * Moves the text away from a lone drawable by half of its size plus padding, or by half the
     * size difference when both sides are set: a 40 px left drawable with 8 px padding gives
     * deltaX 24, and left 40 with right 20 gives 10. The vertical axis follows the same rule. The
     * translation is not undone, so the drawables drawn later in onDraw share the shifted origin.
     */
    public final void applyDrawableOffset(Canvas canvas, int padding) {
        int deltaX = 0;
        if (drawables[DRAWABLE_LEFT] != null && drawables[DRAWABLE_RIGHT] != null) {
            deltaX = (drawableWidths[DRAWABLE_LEFT] - drawableWidths[DRAWABLE_RIGHT]) / 2;
        } else if (drawables[DRAWABLE_LEFT] != null) {
            deltaX = (drawableWidths[DRAWABLE_LEFT] + padding) / 2;
        } else if (drawables[DRAWABLE_RIGHT] != null) {
            deltaX = -(drawableWidths[DRAWABLE_RIGHT] + padding) / 2;
        }

        int deltaY = 0;
        if (drawables[DRAWABLE_TOP] != null && drawables[DRAWABLE_BOTTOM] != null) {
            deltaY = (drawableHeights[DRAWABLE_TOP] - drawableHeights[DRAWABLE_BOTTOM]) / 2;
        } else if (drawables[DRAWABLE_TOP] != null) {
            deltaY = (drawableHeights[DRAWABLE_TOP] + padding) / 2;
        } else if (drawables[DRAWABLE_BOTTOM] != null) {
            deltaY = -(drawableHeights[DRAWABLE_BOTTOM] + padding) / 2;
        }

        canvas.translate(deltaX, deltaY);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int drawablePadding = getCompoundDrawablePadding();
        applyDrawableOffset(canvas, drawablePadding);
        super.onDraw(canvas);

        // Centre of the padded content area; the sum is halved in integer arithmetic before it
        // becomes a float.
        float centerX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2;
        float centerY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2;
        // Falls back to the hint when the text is empty, so drawables sit beside the visible hint;
        // the text is measured as a single line.
        CharSequence text = getText().toString().isEmpty() ? getHint() : getText();
        float textHalfWidth = text == null ? 0 : getPaint().measureText(text.toString()) / 2;
        Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
        float textHalfHeight = (fontMetrics.descent - fontMetrics.ascent) / 2;


        if (drawables[DRAWABLE_LEFT] != null) {
            // The left drawable ends drawablePadding before the text begins: centerX 100, half
            // text width 30, padding 8 and width 20 give bounds 42..62, with the text starting at
            // 70. It is centred vertically on centerY.
            int left = (int) (centerX - textHalfWidth - drawablePadding - drawableWidths[DRAWABLE_LEFT]);
            int top = (int) (centerY - drawableHeights[DRAWABLE_LEFT] / 2);
            int right = left + drawableWidths[DRAWABLE_LEFT];
            int bottom = top + drawableHeights[DRAWABLE_LEFT];
            drawables[DRAWABLE_LEFT].setBounds(left, top, right, bottom);
            // save and restore keep any canvas state the drawable changes from reaching later
            // draws.
            canvas.save();
            drawables[DRAWABLE_LEFT].draw(canvas);
            canvas.restore();
        }

        if (drawables[DRAWABLE_RIGHT] != null) {
            int left = (int) (centerX + textHalfWidth + drawablePadding);
            int top = (int) (centerY - drawableHeights[DRAWABLE_RIGHT] / 2);
            int right = left + drawableWidths[DRAWABLE_RIGHT];
            int bottom = top + drawableHeights[DRAWABLE_RIGHT];
            drawables[DRAWABLE_RIGHT].setBounds(left, top, right, bottom);
            canvas.save();
            drawables[DRAWABLE_RIGHT].draw(canvas);
            canvas.restore();
        }

        if (drawables[DRAWABLE_TOP] != null) {
            int left = (int) (centerX - drawableWidths[DRAWABLE_TOP] / 2);
            // Here top is the edge nearest the text and bottom lies above it, so setBounds swaps
            // the two: centerY 50, half text height 10, padding 4 and height 20 give an edge at 36
            // and bounds from 16 to 36.
            int top = (int) (centerY - textHalfHeight - drawablePadding);
            int right = left + drawableWidths[DRAWABLE_TOP];
            int bottom = top - drawableHeights[DRAWABLE_TOP];
            drawables[DRAWABLE_TOP].setBounds(left, bottom, right, top);
            canvas.save();
            drawables[DRAWABLE_TOP].draw(canvas);
            canvas.restore();
        }

        if (drawables[DRAWABLE_BOTTOM] != null) {
            int left = (int) (centerX - drawableWidths[DRAWABLE_BOTTOM] / 2);
            // The bottom drawable starts drawablePadding below half the ascent-to-descent height
            // of the text.
            int top = (int) (centerY + textHalfHeight + drawablePadding);
            int right = left + drawableWidths[DRAWABLE_BOTTOM];
            int bottom = top + drawableHeights[DRAWABLE_BOTTOM];
            drawables[DRAWABLE_BOTTOM].setBounds(left, top, right, bottom);
            canvas.save();
            drawables[DRAWABLE_BOTTOM].draw(canvas);
            canvas.restore();
        }
    }
}
