/*
 * Shows legend sample images in a ViewPager2 header with dot indicators, padded below the top bar
 * and the status bar. render copies shared fields from the bound HeaderBean into each content
 * item. It then collapses the header when there are no images, shows one static page for a single
 * image, or builds a repeated list for endless paging with dots and a two-second auto-scroll. A
 * main-thread Handler posts the scroll task, and attach, detach, drag and idle events stop and
 * restart it. After page changes the pager height is remeasured to the current page's content.
 */
package com.zentaFen.feature.orderphoto.v2.upload;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zentaFen.R;
import com.zentaFen.feature.orderphoto.model.HeaderBean;
import com.zentaFen.feature.orderphoto.model.LegendTipContent;
import com.zentaFen.feature.orderphoto.v2.LegendSampleHolder;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单上传页 Header — 图例轮播 ViewPager2 + 指示器
 */
@HolderRes(R.layout.item_order_photo_upload_header)
public class HeaderHolder extends TalentSupportHolder<HeaderBean> {

    public ViewPager2 viewPager;
    public LinearLayout indicatorContainer;

    /**
     * 图例 ViewPager2 的 Adapter
     */
    public TalentSupportAdapter adapter;

    /**
     * 自动滚动相关参数
     */
    public Handler handler;
    public Runnable autoScrollRunnable;
    /**
     * Top bar height plus the current status bar inset; recomputed whenever the inset listener
     * fires.
     */
    public int contentTopPadding;
    /**
     * Adapter position inside the looped list, not the image index; written by both onPageSelected
     * and the auto-scroll task.
     */
    public int currentPosition = 0;
    /**
     * Number of distinct images, not the looped list size; auto-scroll and the indicators only act
     * when it exceeds one.
     */
    public int contentCount = 0;

    /**
     * 循环重复次数（虚拟无限滚动）
     */
    public static final int LOOP_REPEAT_COUNT = 1000;

    /**
     * 自动滚动间隔：2秒
     */
    public static final long AUTO_SCROLL_DELAY_MS = 2000;

    public HeaderHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        viewPager = (ViewPager2) findView(R.id.legend_viewpager);
        indicatorContainer = (LinearLayout) findView(R.id.indicator_container);

        adapter = new TalentSupportAdapter();
        adapter.registerHolder(LegendSampleHolder.class);
        viewPager.setAdapter(adapter);

        // For example, a 48px top bar and a 24px status bar inset give 72px of top padding until
        // the inset listener reports a new value.
        final int topBarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.app_topbar_height);
        contentTopPadding = topBarHeight + SystemBarInsetsUtils.getStatusBarInset(itemView);
        itemView.setPadding(
                SizeUtils.dp2px(15),
                contentTopPadding,
                SizeUtils.dp2px(15),
                SizeUtils.dp2px(20)
        );

        SystemBarInsetsUtils.setStatusBarInsetsListener(itemView, (view, topInset, insets) -> {
            contentTopPadding = topBarHeight + topInset;
            itemView.setPadding(
                    SizeUtils.dp2px(15),
                    contentTopPadding,
                    SizeUtils.dp2px(15),
                    SizeUtils.dp2px(20)
            );
        });

        // Bound to the main looper so the scroll task changes the pager on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The indicator is visible only after a render with two or more images, so
                // single-image or empty headers never start scrolling here.
                if (indicatorContainer.getVisibility() == View.VISIBLE) {
                    startAutoScroll();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Removing the pending task keeps a detached header from paging in the background.
                stopAutoScroll();
            }
        });

        setupPager();
    }

    @Override
    public void render() {
        boolean hasImages = data.legendTip != null
                && data.legendTip.contents != null
                && !data.legendTip.contents.isEmpty();

        if (!hasImages) {
            // A zero height hides the row in its list without removing it from the adapter.
            itemView.getLayoutParams().height = 0;
            viewPager.setVisibility(View.GONE);
            indicatorContainer.setVisibility(View.GONE);
            stopAutoScroll();
            return;
        }

        // 将公共属性补充到每个图例内容
        for (LegendTipContent item : data.legendTip.contents) {
            // Items are changed in place, so the repeated references in the looped list all carry
            // these shared fields.
            item.width = data.legendTip.width;
            item.height = data.legendTip.height;
            item.actionType = data.actionType;
            item.photoInstructions = data.photoInstructions;
            item.orderId = data.orderId;
            item.categoryId = data.categoryId;
            item.actionId = data.actionId;
        }

        contentCount = data.legendTip.contents.size();

        itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        viewPager.setVisibility(View.VISIBLE);

        // --- 处理 1 张图 ---
        if (contentCount == 1) {
            indicatorContainer.setVisibility(View.GONE);
            adapter.setData(data.legendTip.contents);
            // The measure is posted so it runs after the pager has laid out page 0; earlier,
            // findViewByPosition would return null.
            viewPager.setCurrentItem(0, false);
            viewPager.post(this::resetPagerHeight);
            stopAutoScroll();
            return;
        }

        // --- 处理 2 张及以上图 (循环滚动逻辑) ---
        indicatorContainer.setVisibility(View.VISIBLE);

        // 为了模拟无限滚动，需要创建一个很大的列表
        List<LegendTipContent> loopedList = new ArrayList<>();
        // With 3 images this makes 3000 entries, each a reference to one of the same three
        // objects.
        for (int i = 0; i < LOOP_REPEAT_COUNT; i++) {
            loopedList.addAll(data.legendTip.contents);
        }
        adapter.setData(loopedList);

        // 将起始位置设置在列表的中间，避免边界问题
        int initialPosition = (LOOP_REPEAT_COUNT / 2) * contentCount;
        // With 3 images the start is 500 × 3 = 1500, and 1500 % 3 = 0, matching the first dot that
        // buildIndicators marks selected.
        viewPager.setCurrentItem(initialPosition, false);
        currentPosition = initialPosition;

        // 重置高度
        viewPager.post(() -> adjustPagerHeightAt(initialPosition));

        // 构建指示器
        buildIndicators(contentCount);

        // 开启自动滚动
        startAutoScroll();
    }

    /**
     * 设置 ViewPager2
     */
    public final void setupPager() {
        // 定义自动滚动任务
        autoScrollRunnable = new Runnable() {
            @Override
            public void run() {
                // The task re-posts itself only while several images exist, so one image or empty
                // data ends the cycle.
                if (data != null && data.legendTip != null && contentCount > 1) {
                    // No wrap-around: from the midpoint it takes 500 × contentCount steps to reach
                    // the list end.
                    currentPosition++;
                    viewPager.setCurrentItem(currentPosition, true);
                    handler.postDelayed(this, AUTO_SCROLL_DELAY_MS);
                }
            }
        };

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // IDLE also follows each programmatic smooth scroll, so startAutoScroll there
                // replaces the task the runnable just re-posted, and the two-second delay restarts
                // from the settled page.
                super.onPageScrollStateChanged(state);

                // 当用户开始拖动时，停止自动滚动
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    stopAutoScroll();
                } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    // 滚动停止后重新测量当前页的高度
                    viewPager.post(this::adjustHeightAfterScroll);
                    // 重新开启自动滚动
                    startAutoScroll();
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPosition = position;
                // Maps the looped position back to an image, e.g. position 1501 with 3 images
                // gives dot 1.
                int index = position % contentCount;
                updateIndicators(index);
                // 当页面切换到新位置时，也需要重新计算高度
                viewPager.post(() -> adjustHeightForPosition(position));
            }

            /**
             * 辅助方法：在滚动结束后重新调整高度
             */
            public final void adjustHeightAfterScroll() {
                // By IDLE, onPageSelected has stored the settled page in currentPosition.
                adjustPagerHeight(currentPosition);
            }

            /**
             * 辅助方法：根据指定位置调整高度
             */
            public final void adjustHeightForPosition(int position) {
                adjustPagerHeight(position);
            }
        });
    }

    /**
     * 将 ViewPager2 高度调整为第一页的高度
     */
    public final void resetPagerHeight() {
        adjustPagerHeightAt(0);
    }

    /**
     * 调整ViewPager2到指定位置的高度
     */
    public final void adjustPagerHeightAt(int position) {
        adjustPagerHeight(position);
    }

    /**
     * 检索当前页面的 View，测量其高度，并动态修改 ViewPager2 的 layoutParams.height
     */
    public final void adjustPagerHeight(int position) {
        // Every early return leaves the height unchanged; callers post this so the pages have a
        // chance to be laid out first.
        if (viewPager == null || viewPager.getChildCount() == 0) return;

        // ViewPager2 内部通常有 RecyclerView，先拿到它
        View internalView = viewPager.getChildAt(0);
        // ViewPager2 hosts its pages in an internal RecyclerView, its first child.
        if (!(internalView instanceof RecyclerView)) return;

        RecyclerView recyclerView = (RecyclerView) internalView;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager == null) return;

        // 检索当前位置的 ViewHolder 的 itemView
        View currentView = manager.findViewByPosition(position);
        // Null when that position is not laid out, for example before the first layout pass.
        if (currentView == null) return;

        // 测量宽高
        int viewPagerWidth = viewPager.getWidth();
        // Fallback width is the header width minus its 15dp side paddings, e.g. 1080 − 45 − 45 =
        // 990px at 3x density.
        if (viewPagerWidth <= 0) {
            // 如果还没 layout 完，使用 itemView 的宽度（减去 padding）
            viewPagerWidth = itemView.getWidth() - itemView.getPaddingLeft() - itemView.getPaddingRight();
        }
        if (viewPagerWidth <= 0) return; // 还没准备好

        // 重新测量 View 的高度：宽度 EXACTLY，高度 UNSPECIFIED（由内容决定高度）
        currentView.measure(
                View.MeasureSpec.makeMeasureSpec(viewPagerWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );

        // The height comes from content measured at the pager's exact width, so taller legend
        // images grow the pager.
        int desiredHeight = currentView.getMeasuredHeight();
        if (desiredHeight <= 0) return;

        // 修改 ViewPager2 的高度
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // Skipping equal heights avoids a layout pass on every page change.
        if (params.height != desiredHeight) {
            params.height = desiredHeight;
            viewPager.setLayoutParams(params);
            viewPager.requestLayout();
        }
    }


    public final void buildIndicators(int count) {
        // Rebinding clears old dots so their count always equals the images count.
        indicatorContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            // 使用 SizeUtils
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    SizeUtils.dp2px(6), SizeUtils.dp2px(6));
            lp.setMargins(SizeUtils.dp2px(4), 0, SizeUtils.dp2px(4), 0);
            dot.setLayoutParams(lp);
            // The first dot starts selected to match the initial looped position, whose index is
            // 0.
            dot.setBackgroundResource(i == 0 ? R.drawable.indicator_selected : R.drawable.indicator_unselected);
            indicatorContainer.addView(dot);
        }
    }

    /**
     * 启动自动滚动
     */
    public final void startAutoScroll() {
        // Removing first guarantees at most one pending task, even after repeated attach, idle and
        // render calls.
        stopAutoScroll();
        if (data != null && data.legendTip != null && contentCount > 1) {
            handler.postDelayed(autoScrollRunnable, AUTO_SCROLL_DELAY_MS);
        }
    }

    /**
     * 停止自动滚动
     */
    public final void stopAutoScroll() {
        // The guard covers calls before setupPager has created the runnable.
        if (handler != null && autoScrollRunnable != null) {
            handler.removeCallbacks(autoScrollRunnable);
        }
    }

    public final void updateIndicators(int position) {
        // position here is the image index from 0 to contentCount − 1, not the adapter position.
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            indicatorContainer.getChildAt(i).setBackgroundResource(
                    i == position ? R.drawable.indicator_selected : R.drawable.indicator_unselected);
        }
    }
}
