package com.zentaFen.view.layoutManage;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays items out left to right, wrapping to a new row when the next item doesn't fit. Reports the
 * total content height when it changes, so the list can size itself to fit.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    public interface OnHeightChangedListener {
        void onHeightChanged(int height);
    }

    public OnHeightChangedListener onHeightChangedListener;
    public int contentHeight;

    public void setOnHeightChangedListener(OnHeightChangedListener listener) {
        this.onHeightChangedListener = listener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int x = left;
        int y = top;
        int rowHeight = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int w = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
            if (x + w > right && x > left) {
                x = left;
                y += rowHeight;
                rowHeight = 0;
            }
            layoutDecorated(child, x + lp.leftMargin, y + lp.topMargin, x + w - lp.rightMargin, y + h - lp.bottomMargin);
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        int height = y + rowHeight - top + getPaddingTop() + getPaddingBottom();
        if (height != contentHeight) {
            contentHeight = height;
            if (onHeightChangedListener != null) {
                onHeightChangedListener.onHeightChanged(height);
            }
        }
    }
}
