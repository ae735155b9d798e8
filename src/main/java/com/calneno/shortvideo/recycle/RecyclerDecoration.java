/*
 * Paints a drawable divider after each laid-out child of a RecyclerView, below it for VERTICAL or
 * to its right for HORIZONTAL, and reserves the same space in getItemOffsets so items do not
 * overlap it. dividerMargin insets only vertical dividers, from both ends.
 */
package com.calneno.shortvideo.recycle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerDecoration extends RecyclerView.ItemDecoration {
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    public Drawable divider;
    public int orientation;
    public int dividerMargin = 0;

    /**
     * The drawable's intrinsic height or width sets the divider thickness; a drawable without
     * intrinsic size, such as a plain color, reports -1 and gives no thickness.
     */
    public RecyclerDecoration(Context context, int orientation, int drawable) {
        divider = context.getResources().getDrawable(drawable);
        this.orientation = orientation;
    }

    public RecyclerDecoration(Context context, int orientation, int drawable, int margin) {
        this(context, orientation, drawable);
        this.dividerMargin = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        // VERTICAL reserves the divider height below each item; any other value reserves the
        // divider width to its right.
        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Orientation values other than the two constants draw nothing here, though getItemOffsets
        // still reserves width for them.
        switch (orientation) {
            case VERTICAL:
                drawVerticalDivider(c, parent, state);
                return;
            case HORIZONTAL:
                drawHorizontalDivider(c, parent, state);
                return;
            default:
                return;
        }
    }

    /**
     * Spans the parent's width inside its padding. Example: width 400 with no padding,
     * dividerMargin 16 and a 2 px divider under a child ending at 200 with bottom margin 8 give
     * bounds 16, 208, 384, 210.
     */
    public final void drawVerticalDivider(Canvas c, RecyclerView parent, RecyclerView.State state) {

        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();

        //Draw a divider below every child.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left + dividerMargin, top, right - dividerMargin, bottom);
            divider.draw(c);
        }
    }

    /**
     * Spans the parent's height inside its padding and starts each divider past the child's right
     * margin; dividerMargin is not applied here.
     */
    public final void drawHorizontalDivider(Canvas c, RecyclerView parent, RecyclerView.State state) {

        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();

        //Draw a divider to the right of every child.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
