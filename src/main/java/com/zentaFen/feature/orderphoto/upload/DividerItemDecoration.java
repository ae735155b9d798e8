/*
 * RecyclerView decoration that leaves space below each row and paints it in the bg_02 color. A row
 * followed by a row from a different section gets a full-width 10dp band. Other rows get a 0.5dp
 * line inset on both sides. setLabels must supply a list whose indexes match the layout positions.
 */
package com.zentaFen.feature.orderphoto.upload;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.orderphoto.model.Label;
import com.calneno.common.util.SizeUtils;

import java.util.List;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final int inset;
    public final float lineHeight;
    public final float sectionGap;
    public List<Label> sections;

    public DividerItemDecoration(Context context, int inset) {
        this.inset = inset;
        paint.setColor(ContextCompat.getColor(context, R.color.bg_02));
        lineHeight = SizeUtils.dp2px(0.5f);
        sectionGap = SizeUtils.dp2px(10f);
    }

    private float getDividerHeight(View view) {
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();

        // Example with sections A, A, B: position 0 gets the thin line and position 1 gets the
        // section gap. Position 2 is last and gets the thin line, as does an unknown position of
        // -1.
        return sections != null
                && sections.size() > 0
                && position < sections.size() - 1
                && position > -1
                && !TextUtils.equals(sections.get(position).section, sections.get(position + 1).section)
                ? sectionGap : lineHeight;
    }

    public void setLabels(List<Label> Labels) {
        this.sections = Labels;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = (int) getDividerHeight(view);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft() + inset;
        int right = parent.getWidth() - parent.getPaddingRight() - inset;

        // The last attached child is skipped, so its reserved offset is left unpainted.
        for (int position = 0; position < childCount - 1; position++) {
            View view = parent.getChildAt(position);
            float dividerHeight = getDividerHeight(view);
            float top = view.getBottom();
            float bottom = top + dividerHeight;
            // Only the section gap is taller than lineHeight, so gaps span the full width and thin
            // lines span the inset width.
            if (dividerHeight > lineHeight) {
                canvas.drawRect(0, top, parent.getWidth(), bottom, paint);
            } else {
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
