/*
 * Draws section headers for a RecyclerView of PhoneCode items, where a header belongs above
 * position 0 and above each item whose section text differs from the item before it.
 * getItemOffsets reserves the header band (plus a thin divider for every header but the first),
 * and onDraw paints into that band using the same rule, so the two must stay in agreement. When
 * sticky is on, onDrawOver also paints the first visible item's section over the top of the list
 * and pushes it up as the next section arrives. The sections list is read by position and must
 * follow the adapter's order.
 */
package com.zentaFen.feature.account;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.calneno.common.util.SizeUtils;

import java.util.List;

/**
 * 按分组绘制区号列表的分组标题，可选悬浮显示当前分组。
 */
public class SectionItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Indexed by adapter layout position; any position outside the list gets no header and no
     * offset.
     */
    public List<PhoneCode> sections;

    public final int              dividerHeight;
    public final int              lineColor;
    public final Paint            linePaint;
    public final int              sectionHeight;
    public final int              backgroundColor;
    public final Paint            backgroundPaint;
    public final int              textSize;
    public final int              textColor;
    public final TextPaint        textPaint;
    /**
     * Reused for every text measurement, so drawing does not allocate a new Rect.
     */
    public final Rect             textBounds;
    /**
     * Defaults to false, so no floating header is drawn until setSticky(true) is called.
     */
    public       boolean          sticky;

    public SectionItemDecoration(Context context, List<PhoneCode> sections) {
        this.sections = sections;

        dividerHeight = SizeUtils.dp2px(0.5f);
        lineColor = ContextCompat.getColor(context, R.color.line_color);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);

        sectionHeight = SizeUtils.dp2px(40f);
        backgroundColor = 0xFFFFFFFF;
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);

        textSize = SizeUtils.dp2px(14f);
        textColor = ContextCompat.getColor(context, R.color.textColor_99);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);

        textBounds = new Rect();
    }

    public void setSections(List<PhoneCode> sections) {
        this.sections = sections;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        final int itemPosition = layoutParams.getViewLayoutPosition();
        // Skips positions that have no entry in sections, for example while the list and the
        // adapter disagree in size.
        if (sections == null || sections.isEmpty() || itemPosition > sections.size() - 1 || itemPosition <= -1) {
            return;
        }

        if (itemPosition == 0) {
            outRect.set(0, sectionHeight, 0, 0);
            return;
        }

        // For sections A, A, B: position 0 gets a 40dp top offset, position 1 gets none, and
        // position 2 gets 40dp plus 0.5dp, where the extra half dp holds the divider line.
        CharSequence cur = sections.get(itemPosition).getSection();
        CharSequence last = sections.get(itemPosition - 1).getSection();
        if (!TextUtils.equals(cur, last))
            outRect.set(0, sectionHeight + dividerHeight, 0, 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int itemPosition = layoutParams.getViewLayoutPosition();
            if (sections == null || sections.isEmpty() || itemPosition > sections.size() - 1 || itemPosition <= -1) {
                continue;
            }

            if (itemPosition == 0) {
                drawSectionHeader(canvas, left, right, child, layoutParams, itemPosition);
                continue;
            }

            if (!TextUtils.equals(sections.get(itemPosition).getSection(), sections.get(itemPosition - 1).getSection()))
                drawSectionHeader(canvas, left, right, child, layoutParams, itemPosition);
        }
    }

    public final void drawSectionHeader(Canvas canvas, int left, int right, View child, RecyclerView.LayoutParams params, int position) {
        // The header band sits directly above the child's top margin, inside the offset that
        // getItemOffsets reserved.
        final int top = child.getTop() - params.topMargin;
        if (position != 0) {
            // The divider fills the dividerHeight strip above the header band, inset by the
            // child's horizontal padding; position 0 reserved no such strip, so it gets no line.
            canvas.drawRect(left + child.getPaddingLeft(), top - sectionHeight - dividerHeight,
                    right - child.getPaddingRight(), top - sectionHeight, linePaint);
        }
        canvas.drawRect(left, top - sectionHeight, right, top, backgroundPaint);

        CharSequence section = sections.get(position).getSection();
        textPaint.getTextBounds(section.toString(), 0, section.length(), textBounds);
        int start = 0;
        int end = section.length();
        // The baseline sits half the band height minus half the text height above the item top.
        // With a 120 px band and 30 px text, the baseline is 45 px above the top, which roughly
        // centres the text in the band.
        canvas.drawText(section, start, end, child.getPaddingLeft(),
                top - (sectionHeight / 2 - textBounds.height() / 2), textPaint);
    }


    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (!sticky) {
            return;
        }

        // The cast means sticky mode needs a LinearLayoutManager; findFirstVisibleItemPosition
        // returns a negative value when nothing is shown.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        if (firstPosition < 0) {
            return;
        }

        if (sections == null || sections.isEmpty() || firstPosition > sections.size() - 1) {
            return;
        }

        CharSequence section = sections.get(firstPosition).getSection();

        RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(firstPosition);
        View firstView = holder.itemView;
        boolean flag = false;
        // push the sticky header up when the next section is about to replace it
        if ((firstPosition + 1 < sections.size()) && !TextUtils.equals(section, sections.get(firstPosition + 1).getSection()) &&
                (firstView.getHeight() + firstView.getTop() < sectionHeight)) {
            canvas.save();
            flag = true;
            canvas.translate(0, firstView.getHeight() + firstView.getTop() - sectionHeight);
        }
        canvas.drawRect(parent.getPaddingLeft(), parent.getPaddingTop(), parent.getRight() - parent.getPaddingRight(),
                parent.getPaddingTop() + sectionHeight, backgroundPaint);
        textPaint.getTextBounds(section.toString(), 0, section.length(), textBounds);
        int start = 0;
        int end = section.length();
        canvas.drawText(section, start, end, firstView.getPaddingLeft(),
                parent.getPaddingTop() + sectionHeight - (sectionHeight / 2 - textBounds.height() / 2), textPaint);
        // save was called only in the shifted case, so restore is paired with it through the flag.
        if (flag) {
            canvas.restore();
        }
    }
}
