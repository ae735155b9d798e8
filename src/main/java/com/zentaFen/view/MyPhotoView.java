/*
 * Image view forced to a square: after normal measuring, its height is replaced by its measured
 * width.
 */
package com.zentaFen.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class MyPhotoView extends AppCompatImageView {
    public MyPhotoView(Context context) {
        super(context);
    }

    public MyPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        getMeasuredHeight();

        // Height comes from width alone, so the parent's height spec does not change the final
        // size; a 200 px wide result is 200 by 200.
        setMeasuredDimension(width,width);
    }
}
