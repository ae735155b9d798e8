/*
 * Places badge views over the tabs of a Material TabLayout and sizes a placeholder view to match
 * one tab. setBadgeCount must run first, so that the badge FrameLayout holds one inflated child
 * per tab. updateTabBadge then takes the badge child with the same index as the tab and moves it
 * near that tab's right edge. alignFakeView waits for a layout pass, then copies a tab's width and
 * window x-position onto the fakeView inside the given ConstraintLayout.
 */
package com.zentaFen.feature.driving.support;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.tabs.TabLayout;
import com.zentaFen.R;
import com.zentaFen.model.RedPointInfo;
import com.calneno.common.util.SizeUtils;

public class DrivingBadgeHelper {
    public static void updateTabBadge(FrameLayout badgeLayout, TabLayout tabControl, RedPointInfo.NoticeListBean.MessageBean.ChatGroupDotBean bean, int tabIndex) {
        if (tabIndex < 0 || tabIndex >= tabControl.getTabCount())
            return;

        // A TabLayout's first child is its tab strip, a LinearLayout with one child per tab, so
        // indexing into it gives the tab's view.
        LinearLayout child0 = (LinearLayout) tabControl.getChildAt(0);
        View tabItemView = child0.getChildAt(tabIndex);
        // The x value is in the tab strip's coordinates and is used unchanged as a left margin
        // inside badgeLayout. For example, a right edge of 300px at density 2 gives 300 - 44 =
        // 256px.
        int x = tabItemView.getRight() - SizeUtils.dp2px(22f);

        // The badge index must match the tab index. If setBadgeCount added fewer children than
        // that, getChildAt returns null here and the layout-params call below throws.
        TextView dotView = (TextView) badgeLayout.getChildAt(tabIndex);
        String text = bean.getText();


        // With null or empty text the badge becomes an 8dp square dot, 10dp from the top. With
        // text it wraps its content, 5dp from the top.
        if (TextUtils.isEmpty(text)) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dotView.getLayoutParams();
            final int size = SizeUtils.dp2px(8f);
            int y = SizeUtils.dp2px(10f);
            layoutParams.width = size;
            layoutParams.height = size;
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            dotView.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dotView.getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.leftMargin = x;
            layoutParams.topMargin = SizeUtils.dp2px(5f);
            dotView.setLayoutParams(layoutParams);
        }

        dotView.setText(text);
        // Only status 1 shows the badge; any other value makes it GONE. The position and size
        // above are updated in both cases.
        dotView.setVisibility(bean.getStatus() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds badgeLayout with exactly count children, and a count of 0 leaves it empty.
     */
    public static void setBadgeCount(FrameLayout badgeLayout, int count) {
        LayoutInflater layoutInflater = LayoutInflater.from(badgeLayout.getContext());
        // 清除全部子视图，再添加
        int childCount = badgeLayout.getChildCount();
        if (childCount > 0) {
            badgeLayout.removeAllViews();
        }
        for (int i = 0; i < count; i++) {
            // Inflating with the parent but attachToRoot false makes the child get
            // FrameLayout.LayoutParams, which updateTabBadge casts to.
            View inflate = layoutInflater.inflate(R.layout.layout_driving_item_badge, badgeLayout, false);
            badgeLayout.addView(inflate);
        }
    }

    public static void alignFakeView(TabLayout tabControl, int tabIndex, ConstraintLayout viewContainer) {
        if (tabIndex > -1 && tabIndex < tabControl.getTabCount()) {
            final View fakeView = viewContainer.findViewById(R.id.fakeView);

            LinearLayout child0 = (LinearLayout) tabControl.getChildAt(0);
            final View tabView = child0.getChildAt(tabIndex);
            // Measured width is 0 before layout, so the listener waits for a pass where the width
            // is positive. It removes itself then, so the alignment runs once.
            tabView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int width = tabView.getMeasuredWidth();
                    if (width > 0) {
                        tabView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // 改变宽度
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) fakeView.getLayoutParams();
                        layoutParams.width = width;
                        // 对齐tab的左侧边缘
                        int[] location = new int[2];
                        tabView.getLocationInWindow(location);
                        // The x coordinate is relative to the window, while the margin is relative
                        // to fakeView's parent. The two only line up when that parent starts at
                        // the window's left edge.
                        layoutParams.leftMargin = location[0];
                        fakeView.setLayoutParams(layoutParams);
                    }
                }
            });
        } else {
            // An out-of-range index, such as the -1 from a failed id lookup, hides the whole
            // container instead of aligning.
            viewContainer.setVisibility(View.GONE);
        }
    }
}
