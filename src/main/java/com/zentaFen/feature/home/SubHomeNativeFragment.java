/*
 * Base for home tab pages made of native views. After the view is created, an optional tab_bg view
 * is resized to the tab bar height plus the navigation bar inset, driven both by an insets
 * listener and by a posted call. Every resize goes through applyTopInset, which reports the
 * clamped inset and the total height to the overridable onTopInsetChanged hook. updateTopbarAlpha
 * separately fades a topbar container by scroll distance.
 */
package com.zentaFen.feature.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsCompat;

import com.zentaFen.R;
import com.zentaFen.common.base.BaseAppFragment;
import com.zentaFen.feature.topbar.TopbarEvent;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.util.SizeUtils;

/**
 * 原生内容首页子 fragment
 */
public abstract class SubHomeNativeFragment extends BaseAppFragment {

    @Override
    public boolean onCreateCommonAppBar() {
        return false;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyTabBarInsets(view);
    }

    private void applyTabBarInsets(View view) {
        if (view == null) {
            return;
        }
        View tabBg = view.findViewById(R.id.tab_bg);
        if (tabBg == null) {
            return;
        }
        // Read once and shared by the listener and the posted call, so each resize adds the inset
        // to this one base value.
        final int tabbarHeight = SystemBarInsetsUtils.getLayoutHeight(tabBg, getResources().getDimensionPixelSize(R.dimen.app_tabbar_height));
        SystemBarInsetsUtils.setNavigationBarInsetsListener(tabBg, (v, statusBarH, insets) -> {
            onInsetsChanged(tabbarHeight, v, statusBarH, insets);
        });
        // Posted so it runs after the current message; it sizes the bar from the activity's
        // navigation bar height, independent of the insets callback.
        tabBg.post(() -> applyInsetsOnPost(tabBg, tabbarHeight));
    }

    private void onInsetsChanged(int tabbarHeight, View v, int statusBarH, WindowInsetsCompat insets) {
        applyTopInset(v, tabbarHeight, statusBarH);
    }

    private void applyInsetsOnPost(View tabBg, int tabbarHeight) {
        final int navH = SystemBarInsetsUtils.getNavigationBarHeight(activity);
        applyTopInset(tabBg, tabbarHeight, navH);
    }

    /**
     * Hook called at the end of each applyTopInset with the clamped inset and the new total
     * height; empty here.
     */
    public void onTopInsetChanged(int topInset, int maxHeight) {

    }

    /**
     * @param scrollY      滚动距离
     * @param layout       顶部导航的父容器
     * @param topbarOption 顶部导航配置信息，为null时使用默认配置，参见 {@link SubHomeWebFragment#updateTopbarAlpha(float, ViewGroup, TopbarEvent)}:
     *                     1.scrollY < SizeUtils.dp2px(topbarOption.getLeftWidth())，则不显示layout
     *                     2.scrollY > SizeUtils.dp2px(topbarOption.getHeight())，则按最大透明度显示layout
     *                     3.scrollY处于中间，则透明度渐变
     */
    public void updateTopbarAlpha(float scrollY, ViewGroup layout, TopbarEvent topbarOption) {
        // With no option, a TopbarEvent built from null supplies the thresholds and opacity.
        if (topbarOption == null) {
            topbarOption = new TopbarEvent(null);
        }
        final float startY = SizeUtils.dp2px(topbarOption.getLeftWidth());
        final float endY = SizeUtils.dp2px(topbarOption.getHeight());
        final float dy = endY - startY;
        if (scrollY < startY) {
            layout.setVisibility(View.GONE);
            layout.setAlpha(0);
        } else {
            layout.setVisibility(View.VISIBLE);
            if (scrollY > endY) {
                scrollY = endY;
            }
            // Example after dp2px: startY 100, endY 300, opacity 0.8; scrollY 200 gives alpha 0.5,
            // while scrollY 500 is clamped to 300, giving 1.0, which is then capped at 0.8.
            final float alpha = (scrollY - startY) / dy;
            final float maxAlpha = topbarOption.getOpacity();
            layout.setAlpha(alpha > maxAlpha ? maxAlpha : alpha);
        }
    }

    public final void applyTopInset(View v, int tabbarHeight, int statusBarH) {
        // Negative insets count as zero, so tabbarHeight 150 with inset -5 sets height 150, and
        // with inset 48 sets 198.
        if (statusBarH < 0) {
            statusBarH = 0;
        }
        int maxHeight = tabbarHeight + statusBarH;
        SystemBarInsetsUtils.setHeight(v, maxHeight);
        onTopInsetChanged(statusBarH, maxHeight);
    }

    public interface ITab {
        void onTabSelected2(String id);
    }

}
