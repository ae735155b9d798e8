/*
 * RecyclerView that measures itself with a replacement height spec, falling back to the parent's
 * spec if that attempt throws.
 */
package com.zentaFen.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.common.util.ScreenUtils;

public class MyRecycleView extends RecyclerView {

    public MyRecycleView(Context context) {
        super(context);
    }

    public MyRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        try {
            // The replacement spec carries Integer.MAX_VALUE >> 2 as its size instead of the
            // parent's height; the catch below falls back to the original spec whenever this
            // measurement throws.
            super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, ScreenUtils.getDisplayMetrics().widthPixels * 2));
        } catch (Exception e) {
            super.onMeasure(widthSpec, heightSpec);
        }
    }
}
