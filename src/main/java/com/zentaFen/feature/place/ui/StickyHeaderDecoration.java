/*
 * Paints a pinned section header across the top of a RecyclerView whose adapter is a
 * TalentAdapter. On each draw it takes the first visible position and walks back through the items
 * to the nearest LetterIndexHeader or lettered RegionGroup. It then draws that section's text on a
 * white bar. When the next item opens a different section and its view reaches the bar, the bar is
 * shifted up so the incoming header pushes it off. Titles are loaded from string resources once
 * and kept in fields, and three of them are drawn with an icon before the text.
 */
package com.zentaFen.feature.place.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.place.model.bean.LetterIndexHeader;
import com.zentaFen.feature.place.model.bean.RegionGroup;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.TalentAdapter;

import java.util.List;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    public final Paint backgroundPaint;
    public final TextPaint textPaint;

    public final int headerHeight;
    public final int stickyHeaderHeight;
    public final int textPadding;
    public final int iconSize;
    public final int iconPadding;

    /**
     * When false, onDrawOver returns before reading the adapter, so no bar is painted.
     */
    public boolean stickyEnabled = true;
    /**
     * These titles are filled from string resources on first use and then reused, so later calls
     * ignore the Context passed in.
     */
    public String letterIndexTitle;
    public String locationLabel;
    public String historyLabel;
    public String hotCitiesLabel;

    public StickyHeaderDecoration() {
        headerHeight = SizeUtils.dp2px(35f);
        stickyHeaderHeight = SizeUtils.dp2px(40f);
        textPadding = SizeUtils.dp2px(10f);
        iconSize = SizeUtils.dp2px(15f);
        iconPadding = SizeUtils.dp2px(4f);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(SizeUtils.dp2px(15f));
        textPaint.setFakeBoldText(true);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.WHITE);
    }

    public boolean getStickyEnabled() {
        return stickyEnabled;
    }

    public void setStickyEnabled(boolean stickyEnabled) {
        this.stickyEnabled = stickyEnabled;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        if (!stickyEnabled || parent.getAdapter() == null) return;

        if (parent.getAdapter() instanceof TalentAdapter) {
            List beans = ((TalentAdapter) parent.getAdapter()).getItems();
            if (beans == null || beans.isEmpty()) return;

            // The layout manager must be a LinearLayoutManager or a subclass, or this cast throws
            // ClassCastException.
            LinearLayoutManager layoutManager =
                    (LinearLayoutManager) parent.getLayoutManager();
            if (layoutManager == null) return;

            // 当前第一个可见的item position
            int position = layoutManager.findFirstVisibleItemPosition();

            // NO_POSITION (-1) means nothing is laid out; the size check keeps beans.get in range.
            if (position < 0) return;
            if (position >= beans.size()) return;

            // 获取当前位置对应的 header
            StickyInfo headerResult = findStickyInfo(parent.getContext(), beans, position);
            if (headerResult == null) return;
            String headerText = headerResult.text;

            if (TextUtils.isEmpty(headerText)) {
                return;
            }

            // This local shadows the field: the letter-index section uses the 40dp
            // stickyHeaderHeight, and region sections use the 35dp field.
            int headerHeight = headerResult.letterHeader ? stickyHeaderHeight : this.headerHeight;

            // 判断下一个 header 是否要顶上来
            int topOffset = 0;
            textPaint.setColor(ContextCompat.getColor(parent.getContext(), R.color.textColor_33));

            // firstVisibleView holds the view at position + 1, the item just below the first
            // visible one; it is null for the last item or when that view is not laid out.
            View firstVisibleView = position + 1 < beans.size() ?
                    layoutManager.findViewByPosition(position + 1) : null;
            if (firstVisibleView != null) {
                Object currentBean = beans.get(position + 1);
                String currentHeader = currentBean instanceof LetterIndexHeader ?
                        resolveLetterIndexTitle(parent.getContext()) :
                        (currentBean instanceof RegionGroup ? ((RegionGroup) currentBean).letter : null);
                // Only a header item with different, non-empty text pushes the bar; items of other
                // types give null and keep topOffset at 0.
                if (!TextUtils.isEmpty(currentHeader) && !headerText.equals(currentHeader)) {
                    int top = firstVisibleView.getTop();//该项的距离RecyclerView顶端的距离
                    // At 3x density headerHeight is 105px; if the next header's top is 60,
                    // topOffset = 60 - 105 = -45, so the bar spans -45 to 60 and ends where that
                    // header begins. A top of 105 or more, or below 0, leaves the bar at 0.
                    if (top < headerHeight && top >= 0) {
                        topOffset = top - headerHeight;
                    }
                }
            }

            // 绘制背景与文本
            c.drawRect(0, topOffset, parent.getWidth(), topOffset + headerHeight, backgroundPaint);

            int textX = textPadding;
            // For icon headers the text starts after iconSize + iconPadding, and the icon is
            // centered vertically in the bar.
            Drawable iconDrawable = getSpecialIconDrawable(parent.getContext(), headerText);
            if (iconDrawable != null) {
                int iconTop = topOffset + (headerHeight - iconSize) / 2;
                iconDrawable.setBounds(textX, iconTop, textX + iconSize, iconTop + iconSize);
                iconDrawable.draw(c);
                textX += iconSize + iconPadding;
            }

            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Half the bar height plus half the font's top-to-bottom span, minus its bottom,
            // centers the text: with headerHeight 105, fm.top -40 and fm.bottom 10, baseline =
            // 52.5 + 25 - 10 = 67.5.
            float baseline = topOffset + headerHeight / 2f + (fm.bottom - fm.top) / 2f - fm.bottom;

            c.drawText(headerText, textX, baseline, textPaint);
        }

    }

    public final String resolveLetterIndexTitle(Context context) {
        if (letterIndexTitle == null) {
            letterIndexTitle = context.getString(R.string.city_list_letter_index_title);
        }
        return letterIndexTitle;
    }

    /**
     * Scans backward from fromIndex inclusive, skipping RegionGroups with an empty letter; null
     * means no header at or above fromIndex, and onDrawOver then draws nothing.
     */
    @Nullable
    public final StickyInfo findStickyInfo(@NonNull Context context,
                                           @NonNull List beans,
                                           int fromIndex) {
        for (int i = fromIndex; i >= 0; i--) {
            Object bean = beans.get(i);
            if (bean instanceof LetterIndexHeader) {
                return new StickyInfo(resolveLetterIndexTitle(context), true);
            }
            if (bean instanceof RegionGroup) {
                String text = ((RegionGroup) bean).letter;
                if (!TextUtils.isEmpty(text)) {
                    return new StickyInfo(text, false);
                }
            }
        }
        return null;
    }

    public final Drawable getSpecialIconDrawable(@NonNull Context context,
                                                 String headerText) {
        initLabels(context);
        int iconRes = 0;
        if (TextUtils.equals(headerText, locationLabel)) {
            iconRes = R.drawable.icon_location_line;
        } else if (TextUtils.equals(headerText, historyLabel)) {
            iconRes = R.drawable.icon_history_line;
        } else if (TextUtils.equals(headerText, hotCitiesLabel)) {
            iconRes = R.drawable.icon_lable_hot;
        }
        return iconRes == 0 ? null : ContextCompat.getDrawable(context, iconRes);
    }

    public final void initLabels(@NonNull Context context) {
        if (locationLabel == null) {
            locationLabel = context.getString(R.string.city_location);
        }
        if (historyLabel == null) {
            historyLabel = context.getString(R.string.history_search);
        }
        if (hotCitiesLabel == null) {
            hotCitiesLabel = context.getString(R.string.city_list_hot_cities);
        }
    }

    public static class StickyInfo {
        public String text;
        public boolean letterHeader;

        public StickyInfo(String text, boolean letterHeader) {
            this.text = text;
            this.letterHeader = letterHeader;
        }
    }
}
