/*
 * Adds a horizontal divider below each RecyclerView item: getItemOffsets reserves the divider
 * height under every child and onDraw paints a rect into that gap. The height comes from
 * getDividerHeight, which can vary per view. The line spans the list's padded width less the left
 * and right offsets, unless a view reports more than the default height, in which case it spans
 * the full width.
 */
package com.calneno.common.widget.recyclerview.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.common.R;

/**
 * 默认处理灰色1px分割线
 * 若非1px分割线，则绘制方式是不一样的，所以分开处理
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

	public Paint paint;
	/** 默认分割线高度 */
	public int dividerHeight;
	public int leftOffset;
	public int rightOffset;
	/** 是否画出最后一条分割线 */
	public boolean drawLastDivider;

	public HorizontalDividerItemDecoration(@NonNull Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xfff0f0f0);
		dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.app_divider_line);
	}

	/** 返回分割线高度 */
	public float getDividerHeight(View view) {
		return dividerHeight;
	}

	/** 设置分隔线颜色 */
	public void setDividerColor(@ColorInt int color) {
		paint.setColor(color);
	}

	public void setDrawLastDivider(boolean drawLastDivider) {
		this.drawLastDivider = drawLastDivider;
	}

	public void setDividerHeight(int height) {
		// Non-positive values are ignored here and in the offset setters, so a value once set
		// cannot be brought back to zero.
		if (height > 0) this.dividerHeight = height;
	}

	public void setLeftOffset(int leftOffset) {
		if (leftOffset > 0) this.leftOffset = leftOffset;
	}

	public void setOffsets(int offsets) {
		if (offsets > 0) this.leftOffset = this.rightOffset = offsets;
	}

	public void setRightOffset(int rightOffset) {
		if (rightOffset > 0) this.rightOffset = rightOffset;
	}

	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
							   RecyclerView parent, @NonNull RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		outRect.bottom = (int) getDividerHeight(view);
	}

	@Override
	public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		int childCount = parent.getChildCount();
		final int left = parent.getPaddingLeft() + leftOffset;
		final int right = parent.getWidth() - parent.getPaddingRight() - rightOffset;
		// The last child is skipped unless drawLastDivider is set; with no children and the flag
		// off, end is -1 and nothing is drawn.
		final int end = drawLastDivider ? childCount : childCount - 1;
		for (int i = 0; i < end; i++) {
			View child = parent.getChildAt(i);
			float height = getDividerHeight(child);
			float top = child.getBottom();
			float bottom = child.getBottom() + height;
			// A taller per-view divider is drawn edge to edge, ignoring padding and offsets.
			if (height > dividerHeight) {
				c.drawRect(0, top, parent.getWidth(), bottom, paint);
				continue;
			}
			c.drawRect(left, top, right, bottom, paint);
		}
	}
}
