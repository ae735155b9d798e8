/*
 * Flow layout that places children left to right and wraps them onto a new row when the width runs
 * out. onMeasure must run first: it measures each child, counts rows up to the circleMaxLine limit
 * and stores the tallest child height plus vertical gap in mSingleLineHeight. onLayout then uses
 * that value as the fixed pitch between rows. The horizontal gap comes from circlePadH and
 * defaults to 5dp.
 */
package com.zentaFen.feature.circle.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zentaFen.R;
import com.calneno.common.util.SizeUtils;

public class CircleFlowLayout extends ViewGroup {
    /**
     * Vertical gap in pixels added below every child; the final height subtracts it once to drop
     * the gap under the last row.
     */
    private final int PAD_V = 20;
    private int PAD_H;
    /**
     * Stays 0 with the one-argument constructor, so onMeasure then never counts a wrap.
     */
    private int mMaxLine;
    private int mCurrentLine = 1;
    private int mSingleLineHeight;

    public CircleFlowLayout(Context context) {
        super(context);
        initValue();
    }

    public CircleFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initValue();
        initAttr(context,attrs);
    }


    private void initAttr(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowLayout);
        mMaxLine = a.getInt(R.styleable.CircleFlowLayout_circleMaxLine, Integer.MAX_VALUE);
        PAD_H = (int) a.getDimension(R.styleable.CircleFlowLayout_circlePadH, PAD_H);
        a.recycle();
    }

    private void initValue() {
        PAD_H = SizeUtils.dp2px(5);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int counts = getChildCount();
        int offSetX = getPaddingLeft(), offSetY = getPaddingTop();
        for (int i = 0; i < counts; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() == GONE)
                continue;
            int measuredWidth = view.getMeasuredWidth();
            int measuredHeight = view.getMeasuredHeight();
            // Wraps against the full width r - l and does not consult mMaxLine, so every visible
            // child is placed.
            if (offSetX + measuredWidth > width) {
                offSetX = getPaddingLeft();
                offSetY += mSingleLineHeight;
            }
            view.layout(offSetX, offSetY, offSetX + measuredWidth, offSetY + measuredHeight);
            offSetX += measuredWidth + PAD_H;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        int counts = getChildCount();
        int offSetX = getPaddingLeft(), offSetY = getPaddingTop();
        // Children get the parent's height as an upper bound only when the parent is AT_MOST; for
        // EXACTLY and UNSPECIFIED they are measured unbounded.
        int newSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? MeasureSpec.makeMeasureSpec(selfHeight, MeasureSpec.AT_MOST) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mSingleLineHeight = 0;
        mCurrentLine = 1;
        for (int i = 0; i < counts; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() == GONE)
                continue;
            view.measure(MeasureSpec.makeMeasureSpec(selfWidth, MeasureSpec.AT_MOST), newSpec);
            int measuredWidth = view.getMeasuredWidth();
            int measuredHeight = view.getMeasuredHeight() + PAD_V;
            // Running maximum over all children so far, not per row, and it is updated before the
            // wrap test.
            mSingleLineHeight = Math.max(mSingleLineHeight, measuredHeight);
            if (offSetX + measuredWidth > selfWidth && mCurrentLine <= mMaxLine) {
                offSetX = getPaddingLeft();
                offSetY += mSingleLineHeight;
                mCurrentLine++;
            }
            offSetX += measuredWidth + PAD_H;
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            selfHeight = offSetY + mSingleLineHeight;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            if (offSetY + mSingleLineHeight < selfHeight) {
                selfHeight = offSetY + mSingleLineHeight;
            }
        }
        // Example with no padding, PAD_H 10, width 250 and three 100x40 children under
        // UNSPECIFIED: the third wraps since 220 + 100 > 250, row height is 60, so the height is
        // 60 + 60 - 20 = 100.
        selfHeight = selfHeight + getPaddingBottom() - PAD_V;
        // The reported width is the spec size minus the horizontal padding.
        setMeasuredDimension(selfWidth, selfHeight);
    }

}
