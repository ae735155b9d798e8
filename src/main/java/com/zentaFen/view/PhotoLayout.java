/*
 * FrameLayout forced to a square: after normal measuring, its measured height is replaced by its
 * measured width.
 */
package com.zentaFen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PhotoLayout extends FrameLayout {
    public PhotoLayout(Context context) {
        super(context);
    }

    public PhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        getMeasuredHeight();

        // Height follows width only; a 300 px wide result is reported as 300 by 300.
        setMeasuredDimension(width,width);

    }
}
