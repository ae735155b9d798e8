/*
 * Manages the screen's top bars and status bar. It chooses between an opaque bar and a transparent
 * overlay bar, makes the window edge-to-edge, and sizes a status bar view from the system insets.
 * When given a RecyclerView, it cross-fades the two bars as the content scrolls. Views are looked
 * up under rootView, or in the whole activity when rootView is null, so one helper serves both the
 * main layout and an inflated error layout. The constructor runs initViews at once, so the views
 * must already exist when the helper is created.
 */
package com.zentaFen.feature.orderphoto.v2;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SAClickEventBuilder;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.orderphoto.v2.upload.OrderPhotoUploadActivityNew;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

/**
 * 1.背景变化
 * 2.状态栏变化
 */
public class TopbarHelper implements View.OnClickListener {
    public Activity activity;
    public View rootView;
    public RecyclerView recyclerView;
    public float scrollStart = 0;
    /**
     * By default the fade runs over the first 50 dp of scrolling, stored in pixels.
     */
    public float scrollEnd = SizeUtils.dp2px(50.0F);

    public View statusBarView;
    public ViewGroup topbarLayout;
    public ViewGroup transparentTopbarLayout;
    public ImageView backView;

    /** 透明topbar上的返回按钮 */
    public ImageView transparentBackView;
    /**
     * statusBarLight keeps the value returned by the last setLightMode call made in
     * updateStatusBarBackground.
     */
    public boolean statusBarLight, statusBarInitialized;
    public boolean isLightBackground;

    public TopbarHelper(@NonNull Activity activity, @Nullable View rootView) {
        this(activity, rootView, null);
    }

    public TopbarHelper(@NonNull Activity activity, @Nullable View rootView, @Nullable RecyclerView recyclerView) {
        this.activity = activity;
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        initViews();
    }


    public final void initViews() {
        // Every view is optional, and each one found is null-checked before use.
        transparentBackView = findView(R.id.iv_back_transparent);
        if (transparentBackView != null) {
            transparentBackView.setOnClickListener(this);
        }

        backView = findView(R.id.iv_back);
        if (backView != null) {
            backView.setOnClickListener(this);
        }
        statusBarView = findView(R.id.statusBarV);

        topbarLayout = findView(R.id.topbarLayout);
        transparentTopbarLayout = findView(R.id.transparentTopbarLayout);
        // When a transparent bar exists, the screen starts in the unscrolled state: the overlay is
        // shown and the opaque bar is hidden.
        if (transparentTopbarLayout != null) {
            if (topbarLayout != null) {
                topbarLayout.setVisibility(View.GONE);
            }
            transparentTopbarLayout.setVisibility(View.VISIBLE);
        } else if (topbarLayout != null) {
            topbarLayout.setVisibility(View.VISIBLE);
        }

        // Runs after the lookups, because it needs statusBarView and topbarLayout.
        setupStatusBar();

        // 根据滚动高度改变透明度
        if (null != recyclerView) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                public float lastOffset;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Uses the total offset from the top, not dy, so progress stays correct
                    // whatever the scroll steps are.
                    this.lastOffset = recyclerView.computeVerticalScrollOffset();
                    applyScrollProgress(TopbarHelper.this.computeScrollProgress(lastOffset));
                }
            });
        }
    }

    /** 计算滚动进度 */
    public float computeScrollProgress(float offset) {
        // For example, with a range from 0 to 150 px, an offset of 75 gives 0.5, and an offset of
        // 200 is clamped to 150, giving 1.
        final float stepRange = scrollEnd - scrollStart;
        // Offsets at or before the start count as no progress.
        if (offset <= scrollStart) return 0;
        float end = offset > scrollEnd ? scrollEnd : offset;

        float progress = (end - scrollStart) / stepRange;
        if (progress > 1) return 1;
        return progress;
    }

    /** 直接设置scroll的范围 */
    public void setScrollRange(float scrollStart, float scrollEnd) {
        this.scrollStart = scrollStart;
        this.scrollEnd = scrollEnd;
    }

    /**
     * 执行状态栏功能
     */
    public final void setupStatusBar() {
        SystemBarInsetsUtils.makeWindowEdgeToEdge(activity);
        // The flag must be set before the inset listener and the background update run, because
        // updateStatusBarBackground checks it.
        statusBarInitialized = true;

        if (statusBarView != null) {
            // 修改状态栏高度
            SystemBarInsetsUtils.setStatusBarInsetsListener(
                    statusBarView, this::setHeightInsets
            );
            // The flag is stored as a tag on the status bar view, keyed by that view's id.
            statusBarView.setTag(R.id.statusBarV, statusBarInitialized);
        }

        // 背景
        updateStatusBarBackground();

        if (statusBarView != null && topbarLayout != null) {
            // The status bar view starts with the same alpha as the opaque bar, so the two fade
            // together.
            statusBarView.setAlpha(topbarLayout.getAlpha());
        }
        if (statusBarView != null) {
            statusBarView.setVisibility(View.VISIBLE);
        }
    }

    public final void setHeightInsets(View v, int statusBarHeight, @NonNull WindowInsetsCompat insets) {
        // 修改状态栏高度
        SystemBarInsetsUtils.setHeight(v, statusBarHeight);
        // The background is recomputed after each inset change, which can arrive after setup.
        updateStatusBarBackground();

    }

    public final void updateStatusBarBackground() {
        if (statusBarInitialized && topbarLayout != null && statusBarView != null) {
            // Only a ColorDrawable background is analysed; any other drawable is copied to the
            // status bar view unchanged.
            Drawable drawable = topbarLayout.getBackground();
            if (drawable instanceof ColorDrawable) {
                int color = ((ColorDrawable) drawable).getColor();
                isLightBackground = StatusBarUtils.isLightColor(color, 165);
                // Light mode is requested only for a non-light background on a bar that is at
                // least partly visible.
                statusBarLight = StatusBarUtils.setLightMode(activity, !this.isLightBackground && topbarLayout.getAlpha() > 0);
                // If light mode was not applied and the background is not light, the status bar
                // gets a blended version of the bar color instead.
                if (!statusBarLight && !isLightBackground) {
                    color = StatusBarUtils.blendColor(color, 70);
                    drawable = new ColorDrawable(color);
                }
            }
            statusBarView.setBackground(drawable);
        }
    }


    public float getTopbarAlpha() {
        // Requires topbarLayout to be present.
        return topbarLayout.getAlpha();
    }

    /**
     * 根据滚动进度修改标题栏透明度
     *
     * @param progress 当前滚动进度(0~1)
     */
    public void applyScrollProgress(float progress) {
        // Without both bars there is nothing to cross-fade, so nothing happens.
        if (transparentTopbarLayout != null && topbarLayout != null) {
            if (progress == 0) {
                topbarLayout.setVisibility(View.GONE);
                transparentTopbarLayout.setVisibility(View.VISIBLE);
                // At the top, the status bar light mode is turned off when the bar color is not
                // light.
                if (!isLightBackground)
                    StatusBarUtils.setLightMode(activity, false);
            } else if (progress == 1) {
                topbarLayout.setVisibility(View.VISIBLE);
                transparentTopbarLayout.setVisibility(View.GONE);
            } else {
                topbarLayout.setVisibility(View.VISIBLE);
                transparentTopbarLayout.setVisibility(View.VISIBLE);
                // The alpha is read before it is updated below, so this fires only on the first
                // step out of the fully transparent state.
                if (!isLightBackground && topbarLayout.getAlpha() == 0)
                    StatusBarUtils.setLightMode(activity, true);
            }
            if (statusBarView != null) {
                statusBarView.setAlpha(progress);
            }
            topbarLayout.setAlpha(progress);
            // The two alphas always add up to 1. For example, progress 0.3 gives the opaque bar
            // 0.3 and the overlay 0.7.
            transparentTopbarLayout.setAlpha(1 - progress);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.iv_back_transparent:
                // The close click is tracked only on the upload screen.
                if (activity instanceof OrderPhotoUploadActivityNew) {
                    SAClickEventBuilder clickBuilder = SATracker.click()
                            .objModule("zzc_rental")
                            .objType("zentafen://native.to/order/photo/category")
                            .category(OrderPhotoUploadActivityNew.currentActionName)
                            .label("关闭按钮");

                    clickBuilder.action("click").track(v);
                }


                // Both back buttons act as the system back action.
                activity.onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 可以找到根view下的任意id
     *
     * @param id viewId
     * @return 对应的id的view, 未找到返回null
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(@IdRes final int id) {
        // With no root view, the whole activity is searched.
        if (null == rootView) {
            return (T) activity.findViewById(id);
        }
        return rootView.findViewById(id);
    }
}
