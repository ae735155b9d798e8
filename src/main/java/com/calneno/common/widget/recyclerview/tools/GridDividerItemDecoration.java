/*
 * Draws grid lines for a RecyclerView laid out by a GridLayoutManager, painting them over the
 * children after they are drawn. No layout space is reserved, so lines overlap the cell edges. The
 * orientation field picks what onDrawOver paints: row lines, column lines, or both while it still
 * holds its initial -1. Spacing and orientation are read on every draw, so their setters take
 * effect on the next frame.
 */
package com.calneno.common.widget.recyclerview.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

	public static final String TAG = "DividerItem";

	public static final int[] ATTRS = new int[] { android.R.attr.listDivider };

	public static final int HORIZONTAL = 0;

	public static final int VERTICAL = 1;
	/**
	 * Inset in pixels trimmed from both ends of every line; zero gives lines the full cell length.
	 */
	public int spacing;
	public final Paint paint;
	public int orientation = -1;
	public final int dividerSize;

	/**
	 * Scratch rect filled anew with each child's decorated bounds in both draw passes.
	 */
	public final Rect bounds = new Rect();

	public GridDividerItemDecoration(Context context, int color, int dividerSize) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		final TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
		typedArray.recycle();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		this.dividerSize = dividerSize;
	}



	@Override
	public void getItemOffsets(Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
		// Zero offsets: dividers take no layout space and are drawn across the cell edges.
		outRect.set(0, 0, 0, 0);
	}


	@Override
	public void onDrawOver(@NonNull Canvas c, RecyclerView parent, @NonNull RecyclerView.State state) {
		if (parent.getLayoutManager() == null) {
			return;
		}
		c.save();
		if (orientation == HORIZONTAL) {
			drawHorizontal(c, parent);
		} else if (orientation == VERTICAL) {
			drawVertical(c, parent);
		} else {
			drawHorizontal(c, parent);
			drawVertical(c, parent);
		}
		c.restore();
	}


	private void drawVertical(Canvas c, RecyclerView parent) {
		final int childCount;
		GridLayoutManager layoutManager = ((GridLayoutManager) parent.getLayoutManager());
		final int spanCount = layoutManager.getSpanCount();
		childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			// Child i sits in column i % spanCount, so the first column gets no line; with
			// spanCount 3, children 1, 2, 4 and 5 get one at their left edge.
			if (i % spanCount == 0) {
				continue;
			}
			final View child = parent.getChildAt(i);
			parent.getDecoratedBoundsWithMargins(child, bounds);
			// Translation is added so lines follow items while they animate.
			final int bottom = bounds.bottom + Math.round(child.getTranslationY()) - spacing;
			final int top = bounds.top + Math.round(child.getTranslationY()) + spacing;
			final int left = bounds.left + Math.round(child.getTranslationX());
			final int right = left + dividerSize;
			c.drawRect(left, top, right, bottom, paint);
		}
	}

	private void drawHorizontal(Canvas c, RecyclerView parent) {
		final int childCount;
		childCount = parent.getChildCount();
		GridLayoutManager layoutManager = ((GridLayoutManager) parent.getLayoutManager());
		final int spanCount = layoutManager.getSpanCount();
		for (int i = 0; i < childCount; i++) {
			// i / spanCount is 0 for the first row, which has no line above it; with spanCount 3,
			// only children from index 3 on get one along their top edge.
			if (i / spanCount == 0) {
				continue;
			}
			final View child = parent.getChildAt(i);
			parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
			final int right = bounds.right + Math.round(child.getTranslationX()) - spacing;
			final int left = bounds.left + Math.round(child.getTranslationX()) + spacing;
			final int top = bounds.top + Math.round(child.getTranslationY());
			final int bottom = top + dividerSize;
			c.drawRect(left, top, right, bottom, paint);
		}
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public void setOrientation(int orientation) {
		if (orientation != HORIZONTAL && orientation != VERTICAL) {
			throw new IllegalArgumentException(
				"Invalid orientation. It should be either HORIZONTAL or VERTICAL");
		}
		this.orientation = orientation;
	}
}
