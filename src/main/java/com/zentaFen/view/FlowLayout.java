/*
 * Arranges children left to right in rows, starting a new row when a child would overflow the
 * available width. onMeasure measures every child, groups them into rows and records each row's
 * height in the shared lines and lineHeights lists, where index i of one matches index i of the
 * other. onLayout then reads those lists to place children, so it depends on a measure pass having
 * run first. Children must carry MarginLayoutParams, which the two layout-params factories supply.
 */
package com.zentaFen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    // 用于存放每行的View
    public final List<List<View>> lines = new ArrayList<>();

    // 用于存放每行的高度
    public final List<Integer> lineHeights = new ArrayList<>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Needed because onMeasure and onLayout cast every child's params to MarginLayoutParams;
     * children inflated from XML get margin-aware params here.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Despite the names, topOffset is the running x position and leftOffset the running y
        // position; both start at the padding.
        int topOffset = getPaddingLeft();
        int leftOffset = getPaddingTop();
        int lineCounts = lines.size();
        for (int i = 0; i < lineCounts; i++) {
            int lineHeight = lineHeights.get(i);
            List<View> lineVies = lines.get(i);
            int viewSize = lineVies.size();
            for (int j = 0; j < viewSize; j++) {
                View view = lineVies.get(j);

                MarginLayoutParams lp = (MarginLayoutParams) view
                        .getLayoutParams();

                int cl = topOffset + lp.leftMargin;
                int ct = leftOffset + lp.topMargin;
                int cr = cl + view.getMeasuredWidth();
                int cb = ct + view.getMeasuredHeight();

                view.layout(cl, ct, cr, cb);

                // Advance x past this child and both of its horizontal margins, so the next
                // child's left margin is added on top.
                topOffset += view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }

            // The next row starts at the left padding, lower by this row's height, which is the
            // tallest child's height including its vertical margins.
            topOffset = getPaddingLeft();
            leftOffset += lineHeight;
        }
    }

    /**
     * 计算FlowLayout的宽高
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 每次重新计算，清空数据
        lines.clear();
        lineHeights.clear();

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Width available to rows once horizontal padding is removed; the wrap test compares
        // against this.
        specWidth = specWidth - getPaddingLeft() - getPaddingRight();
        specHeight = specHeight + getPaddingTop() + getPaddingBottom();
        // width初始值为 -(paddingLeft+paddingRight)，height初始值为
        // paddingTop+paddingBottom
        int width = 0 - getPaddingLeft() - getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();

        int widthSum = 0;

        int heightSum = 0;

        {
            int childCounts = getChildCount();
            // 存储每行中的View
            List<View> childViews = new ArrayList<>();

            for (int i = 0; i < childCounts; i++) {
                View childView = getChildAt(i);

                // 测量子View宽高
                measureChild(childView, widthMeasureSpec, heightMeasureSpec);
                MarginLayoutParams mlp = (MarginLayoutParams) childView
                        .getLayoutParams();
                int childViewWidth = childView.getMeasuredWidth()
                        + mlp.leftMargin + mlp.rightMargin;
                int childViewHeight = childView.getMeasuredHeight()
                        + mlp.topMargin + mlp.bottomMargin;
                // Wrap when this child would push the row past the available width. Example: with
                // 300 available and children 120, 120 and 120 wide (margins included), the third
                // makes 360 > 300, so the first row closes with two children and the third starts
                // a new row with widthSum 120.
                if (widthSum + childViewWidth > specWidth) {

                    // 当前行已经放不下了，换行，记录当前行的高度
                    lineHeights.add(heightSum);
                    // 记录当前行的View
                    lines.add(childViews);

                    // 累加当前行的高度
                    height += heightSum;
                    // Once any row has wrapped, the reported width is at least the available
                    // width.
                    width = Math.max(widthSum, specWidth);
                    // 新起一行，当前View作为新行的第一个
                    childViews = new ArrayList<>();
                    childViews.add(childView);
                    widthSum = childViewWidth;
                    heightSum = childViewHeight;
                } else {
                    // 当前行还可以放置子View，记录最大高度
                    heightSum = Math.max(heightSum, childViewHeight);
                    childViews.add(childView);
                    widthSum += childViewWidth;
                }
                // The last child closes whatever row is open, so a row is recorded even when no
                // wrap happened; with children 100 and 80 wide in 300 available, one row is
                // recorded and width becomes 180.
                if (i == childCounts - 1) {
                    // 记录最后一行的View
                    lines.add(childViews);
                    width = Math.max(widthSum, width);
                    // 累加最后一行的高度
                    height += heightSum;
                    // 记录最后一行的高度
                    lineHeights.add(heightSum);
                }
            }
        }
        // 如果FlowLayout宽高是精确的直接使用measure得到的宽高
        if (modeWidth == MeasureSpec.EXACTLY
                && modeHeight == MeasureSpec.EXACTLY) {
            // Spec sizes are used only when both dimensions are EXACTLY; otherwise the
            // content-based width and height are kept.
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        // 设置自定义FlowLayout的宽度和高度
        setMeasuredDimension(width, height);
    }

    @Override
    public void removeAllViews() {
        // Clears the rows as well, so a layout pass before the next measure does not position
        // detached children.
        super.removeAllViews();

        // 每次重新计算，清空数据
        lines.clear();
        lineHeights.clear();
    }

}
