/*
 * Draws section headers in a vertical list whose layout positions map one-to-one onto the sections
 * list, placing a header above position 0 and above every item whose section text differs from the
 * item before it. getItemOffsets reserves header plus divider height above those items, and onDraw
 * paints into that gap a white band, a thin divider along its bottom and the section text. When
 * sticky is on, onDrawOver paints the current section's header pinned at the top and pushes it up
 * as the next section arrives. setSections must be given the list matching the adapter, and sticky
 * mode needs a LinearLayoutManager.
 */
package com.zentaFen.feature.orderphoto.upload;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.orderphoto.model.Label;
import com.calneno.common.util.SizeUtils;

import java.util.List;

public class SectionItemDecoration extends RecyclerView.ItemDecoration {
    public final Paint bgPaint;
    /**
     * Height of the band reserved for each header; dividerHeight is added below it.
     */
    public final int headerHeight;
    public final int sectionColor;

    public final Paint whitePaint;
    public final int whiteColor;

    public final TextPaint textPaint;
    public final Rect textBounds;
    public final int textColor;
    public final int textSize;

    public final int dividerHeight;
    /**
     * Read by position on every layout and draw pass, so it must stay in step with the adapter;
     * positions outside it get no header.
     */
    public List<Label> sections;
    public boolean sticky;

    public SectionItemDecoration(Context context) {
        dividerHeight = SizeUtils.dp2px(0.5f);
        sectionColor = ContextCompat.getColor(context, R.color.bg_02);
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(sectionColor);
        headerHeight = SizeUtils.dp2px(50);

        whiteColor = Color.WHITE;
        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(Color.WHITE);

        textSize = SizeUtils.dp2px(16);
        textColor = ContextCompat.getColor(context, R.color.textColor_28);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setFakeBoldText(true);//加粗

        textBounds = new Rect();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Layout position is used here and in onDraw so the reserved gaps and the drawn headers
        // agree during animations.
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        if (sections == null || sections.isEmpty() || position > sections.size() - 1 || position <= -1) {
            return;
        }
        // Items that continue the previous item's section keep the zero offsets left by super.
        if (position == 0) {
            outRect.set(0, headerHeight + dividerHeight, 0, 0);
        } else {
            String prev = sections.get(position).section;
            String now = sections.get(position - 1).section;
            if (!TextUtils.equals(prev, now)) {
                outRect.set(0, headerHeight + dividerHeight, 0, 0);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        // Headers span the list's width between its left and right paddings.
        int l = parent.getPaddingLeft();
        int r = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childView.getLayoutParams();
            int position = params.getViewLayoutPosition();
            if (sections == null || sections.isEmpty() || position > sections.size() - 1 || position <= -1) {
                continue;
            }
            if (position == 0) {
                drawSectionHeader(canvas, l, r, childView, params, position);
            } else {
                String prev = sections.get(position).section;
                String now = sections.get(position - 1).section;
                if (!TextUtils.equals(prev, now)) {
                    drawSectionHeader(canvas, l, r, childView, params, position);
                }
            }
        }
    }

    private void drawSectionHeader(Canvas canvas, int l, int r, View childView, RecyclerView.LayoutParams params, int position) {
        // The header sits just above the child's top margin: a white band from bottom -
        // headerHeight to bottom, with the divider in its last dividerHeight pixels, inset by the
        // child's paddings.
        int bottom = childView.getTop() - params.topMargin;
        canvas.drawRect(l , bottom - headerHeight, r, bottom , whitePaint);
        canvas.drawRect(l + childView.getPaddingLeft()  , bottom - dividerHeight, r - childView.getPaddingRight() , bottom , bgPaint);
        CharSequence section = sections.get(position).section;
        if (!TextUtils.isEmpty(section)) {
            textPaint.getTextBounds(section.toString(), 0, section.length(), textBounds);
            // The baseline is chosen so the text is vertically centred in the band; with a 150px
            // band and 40px-tall text it sits 150/2 - 40/2 = 55px above the band's bottom. The
            // text starts at the child's left padding.
            canvas.drawText(section, 0, section.length(), childView.getPaddingLeft(), bottom - (headerHeight / 2 - textBounds.height() / 2), textPaint);
        }
    }

    public void setSections(List<Label> sections) {
        this.sections = sections;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }


    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (sticky) {
            LinearLayoutManager llm = (LinearLayoutManager) parent.getLayoutManager();
            // The first visible item decides which section's header is pinned.
            int position = llm.findFirstVisibleItemPosition();
            if (position >= 0 && sections != null && !sections.isEmpty() && position < sections.size()) {
                CharSequence section = sections.get(position).section;
                RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(position);
                View childView = holder.itemView;
                int left = parent.getPaddingLeft();
                int right = parent.getRight() - parent.getPaddingRight();
                boolean flag = false;
                int childHeight = childView.getHeight();
                int childTop = childView.getTop();
                // When the next item starts another section and the first item's bottom has risen
                // above the band, the pinned header is shifted up by the difference: with a 150px
                // band, top -100 and height 200, the bottom is at 100, so the canvas moves up
                // 50px. save and restore confine the shift to this header.
                if ((position + 1) < sections.size() && !TextUtils.equals(section, sections.get(position + 1).section) && (childHeight + childTop < headerHeight)) {
                    //只有childView在不断向上运动的时候
                    canvas.save();
                    flag = true;
                    canvas.translate(0, childHeight + childTop - headerHeight);
                }
                // The white band hides the list content scrolling beneath the pinned header.
                canvas.drawRect(left, parent.getPaddingTop(), right, parent.getPaddingTop() + headerHeight, whitePaint);
                if (!TextUtils.isEmpty(section)) {
                    textPaint.getTextBounds(section.toString(), 0, section.length(), textBounds);
                    canvas.drawText(section, 0, section.length(), childView.getPaddingLeft(), parent.getPaddingTop() + headerHeight - (headerHeight / 2 - textBounds.height() / 2), textPaint);
                }
                if (flag) {
                    canvas.restore();
                }
            }
        }
    }
}
