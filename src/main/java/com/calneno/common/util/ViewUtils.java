/*
 * Collects static helpers for Android views: keyboard-aware global-layout listeners that scroll a
 * container or resize a target, sibling lookup, window inset reads, measuring, scroll-to-top
 * across scrollable types, and touch helpers for extended long presses and counted repeated
 * clicks. The keyboard helpers treat the keyboard as shown when more than 100 pixels of the root
 * view lie below the visible display frame. OnLongClickHandler and GlobalLayoutListener keep
 * per-instance state between callbacks. The first arms a delayed runnable after the system long
 * press. The second removes itself once its onLayout returns true.
 */
package com.calneno.common.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.common.R;

public class ViewUtils {

    /**
     * 绑定视图并添加布局监听，onLayout 返回 true 时自动移除监听
     */
    public static <T extends View> void attachGlobalLayoutListener(T view, ViewUtils.GlobalLayoutListener<T> listener) {
        // The view is stored before registering, so the first layout callback already has a
        // non-null view to hand to onLayout.
        ViewUtils.GlobalLayoutListener.bindView(listener, view);
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(listener);
    }

    /**
     * 键盘弹出后且输入框区域被遮挡，改变容器 scrollY 值以自适应键盘
     */
    public static void adjustScrollForKeyboard(final View container, final View target) {
        // This listener is never removed, so it reruns on every layout pass of the container's
        // tree.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                container.getWindowVisibleDisplayFrame(rect);
                // Pixels of the root view below the visible frame, treated as the keyboard; e.g.
                // root height 2000 and visible bottom 1200 give 800, which passes the 100-pixel
                // threshold.
                int rootInvisibleHeight = container.getRootView().getHeight() - rect.bottom;
                if (rootInvisibleHeight > 100) {
                    int[] location = new int[2];
                    target.getLocationInWindow(location);
                    // Bottom edge of the target in window coordinates.
                    int y = location[1] + target.getHeight();
                    int screenHeight = container.getResources().getDisplayMetrics().heightPixels;
                    // A target whose bottom is past the screen height causes no scroll.
                    if (y <= screenHeight) {
                        // The container scrolls by how far the target's bottom sits below the
                        // visible frame; e.g. bottom 1500 and visible bottom 1200 scroll to 300.
                        int scrollHeight = y - rect.bottom;
                        container.scrollTo(0, scrollHeight);
                    }
                } else {
                    // With 100 hidden pixels or fewer, the container's scroll resets to the top.
                    container.scrollTo(0, 0);
                }
            }
        });
    }

    /**
     * 键盘弹出且输入框区域被遮挡，改变输入框高度以自适应键盘
     */
    public static void adjustHeightForKeyboard(final View rootView, final View target) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams params = target.getLayoutParams();
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int rootInvisibleHeight = rootView.getRootView().getHeight() - rect.bottom;
                if (rootInvisibleHeight > 100) {// 显示键盘时
                    // After a resize the target's height equals the hidden height, so further
                    // layouts while the keyboard stays up stop here and the saved height is not
                    // overwritten.
                    if (target.getHeight() >= rootInvisibleHeight) {// 原高度足够显示输入框
                        return;
                    }

                    int[] location = new int[2];
                    target.getLocationInWindow(location);
                    int screenHeight = rootView.getResources().getDisplayMetrics().heightPixels;
                    if (location[1] > screenHeight) {// 此时键盘应该为隐藏状态
                        return;
                    }

                    int oldHeight = params.height;
                    // The previous layout height, which may be a MATCH_PARENT or WRAP_CONTENT
                    // constant, is kept in a view tag so the hidden-keyboard branch can restore
                    // it; the tag also marks that a resize is in effect.
                    target.setTag(R.id.action_bar, oldHeight);
                    // The target becomes exactly as tall as the hidden area; e.g. 800 hidden
                    // pixels make it 800 pixels high.
                    params.height = rootInvisibleHeight;
                    target.requestLayout();

                    // 向上查找 rootView 内最近的 ScrollView 并滚动到底部
                    ViewParent viewParent = target.getParent();
                    View parent;
                    // Walks up the parents until rootView or the top of the hierarchy; the
                    // assignment casts each parent to View, and only the nearest ScrollView is
                    // scrolled before returning.
                    while (viewParent != null && viewParent != rootView && (parent = (View) viewParent) != null) {
                        viewParent = viewParent.getParent();
                        if (parent instanceof ScrollView) {
                            scrollToBottom((ScrollView) parent);
                            return;
                        }
                    }
                } else {// 未显示键盘时
                    // No saved tag means no resize happened, so there is nothing to restore.
                    if (target.getTag(R.id.action_bar) == null) {
                        return;
                    }

                    // Unboxes the Integer stored when the keyboard appeared.
                    int oldHeight = (int) target.getTag(R.id.action_bar);
                    if (oldHeight != params.height) {
                        params.height = oldHeight;
                        target.requestLayout();
                    }
                    // Clearing the tag makes later keyboard-hidden layouts return at the check
                    // above.
                    target.setTag(R.id.action_bar, null);
                }
            }

            private void scrollToBottom(final ScrollView scrollView) {
                // Posting defers fullScroll until after the current pass, so it can use the layout
                // that follows the height change.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    /** Sets the view's alpha; a view that isn't there is passed over. */
    public static void setAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    public static void disableOverScroll(View view) {
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public static ViewGroup getContentView(Activity activity) {
        // The android.R.id.content view is the container that holds the activity's set content
        // view.
        return (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
    }

    public static int getBottomInset(Activity activity) {
        Rect rect = new Rect();
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        decorView.getWindowVisibleDisplayFrame(rect);
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // Screen height minus the visible frame's bottom; e.g. 2000 and 1200 give 800, and 0 when
        // nothing covers the bottom.
        return screenHeight - rect.bottom;
    }

    public static View getNextSibling(View currentView) {
        // Returns null when the view has no parent or is the last child.
        ViewGroup parent = (ViewGroup) currentView.getParent();
        if (parent == null) {
            return null;
        }

        int currentIndex = parent.indexOfChild(currentView);
        int nextIndex = currentIndex + 1;
        if (nextIndex < parent.getChildCount()) {
            return parent.getChildAt(nextIndex);
        }

        return null;
    }

    public static View getPreviousSibling(View currentView) {
        // Returns null when the view has no parent or is the first child.
        ViewGroup parent = (ViewGroup) currentView.getParent();
        if (parent == null) {
            return null;
        }

        int currentIndex = parent.indexOfChild(currentView);
        int prevIndex = currentIndex - 1;
        if (prevIndex >= 0) {
            return parent.getChildAt(prevIndex);
        }

        return null;
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The top of the decor view's visible frame is taken as the status bar height.
        return rect.top;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean isCanvasHardwareAccelerated(Canvas canvas) {
        return canvas.isHardwareAccelerated();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean isViewHardwareAccelerated(View hostView) {
        return hostView.isHardwareAccelerated();
    }

    public static boolean isScrolledToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }

        // Both conditions must hold: the list cannot scroll further down, and extent plus offset
        // reaches the range; e.g. extent 800 and offset 1200 against range 2000 passes.
        return !recyclerView.canScrollVertically(1) &&
                recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange();
    }

    /**
     * 按布局参数测量视图，高度未指定时不限制高度
     */
    public static void measureView(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();

        // A view with no layout params is measured as MATCH_PARENT wide and WRAP_CONTENT high.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A parent spec of 0 is UNSPECIFIED mode, so a fixed width is measured EXACTLY, while
        // MATCH_PARENT or WRAP_CONTENT leave the width unbounded.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0,
                params.width);
        int childHeightSpec;
        // Only a positive height is fixed; MATCH_PARENT, WRAP_CONTENT and 0 all measure with no
        // height limit.
        if (params.height > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(params.height,
                    View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 开启窗口硬件加速
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void setLayoutNoLimits(Window window) {
        // Passing the flag as both value and mask turns on hardware acceleration and leaves the
        // window's other flags unchanged.
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    public static void noOp(PopupWindow window) {

    }

    /**
     * Returns the view that was actually scrolled, which for a plain ViewGroup is found down its
     * chain of first children, or null for null input.
     */
    public static View scrollToTop(View view) {
        if (view == null) {
            return null;
        }

        if (view instanceof RecyclerView) {
            ((RecyclerView) view).scrollToPosition(0);
            return view;
        } else if (view instanceof AbsListView) {
            ((AbsListView) view).smoothScrollToPosition(0);
            return view;
        } else if (view instanceof ScrollView) {
            ((ScrollView) view).smoothScrollTo(0, 0);
            return view;
        } else if (view instanceof NestedScrollView) {
            ((NestedScrollView) view).smoothScrollTo(0, 0);
            return view;
        } else if (view instanceof WebView) {
            ((WebView) view).flingScroll(0, -view.getScrollY() * 5 - view.getContext().getResources().getDisplayMetrics().heightPixels);
            return view;
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            // A ViewGroup that is not one of the types above hands off to its first child,
            // recursively; an empty one falls through and is scrolled itself.
            if (viewGroup.getChildCount() > 0) {
                return scrollToTop(viewGroup.getChildAt(0));
            }
        }

        // Any other view, and a childless ViewGroup, gets its own scroll offset reset.
        view.scrollTo(0, 0);
        return view;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackgroundCompat(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * 设置长按事件
     *
     * @param view 目标视图
     * @param durationMillis 实际长按的时长，如果小于系统设置的【长按时长】，则系统长按时长生效
     * @param listener 长按事件回调
     */
    public static void setLongClickWithDuration(View view, long durationMillis, View.OnLongClickListener listener) {
        if (view == null) {
            return;
        }

        // 去掉长按事件
        if (listener == null || durationMillis <= 0) {
            view.setOnLongClickListener(null);
            return;
        }

        if (durationMillis <= ViewConfiguration.getLongPressTimeout()) { // 小于等于系统长按时长
            view.setOnLongClickListener(listener);
        } else { // 大于系统长按时长
            // The handler registers itself as the view's long-click and touch listener in its
            // constructor, so it needs no reference here.
            new OnLongClickHandler(view, durationMillis, listener);
        }
    }

    /**
     * Extends a long press beyond the system timeout. The system long click arms a delayed
     * runnable for the remaining time. Moving beyond the slop, lifting or cancel disarms it. While
     * it is armed, the user listener is installed as the long-click listener, and this handler is
     * put back afterward.
     */
    public static class OnLongClickHandler implements View.OnLongClickListener, View.OnTouchListener {

        public final View view;
        public final long duration;
        public final View.OnLongClickListener listener;
        public final Runnable longPressRunnable;

        /**
         * True from the system long click until the next touch down; it gates the move and up
         * handling.
         */
        public boolean longPressPending;
        /**
         * Set once movement exceeds touchSlop, so later moves in the same gesture are ignored.
         */
        public boolean moved;
        /**
         * Touch-down position in view coordinates, compared against each move.
         */
        public int downX;
        public int downY;
        // 移动超过该距离时取消长按
        public final int touchSlop = SizeUtils.dp2px(30.0F);

        public OnLongClickHandler(View view, long duration, View.OnLongClickListener listener) {
            this.view = view;
            this.duration = duration;
            this.listener = listener;

            longPressRunnable = new Runnable() {
                @Override
                public void run() {
                    // performLongClick now reaches the user listener installed by onLongClick;
                    // restoring this handler lets the next press start over.
                    view.performLongClick();
                    view.removeCallbacks(this);
                    view.setOnLongClickListener(OnLongClickHandler.this);
                }
            };

            view.setOnLongClickListener(this);
            view.setOnTouchListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            longPressPending = true;
            v.setOnLongClickListener(listener);
            // e.g. a 1500 ms request with a 500 ms system timeout posts the runnable 1000 ms
            // later, 1500 ms after touch down.
            v.postDelayed(longPressRunnable, duration - ViewConfiguration.getLongPressTimeout()); // 减去系统长按时长
            // Returning false tells the view the long click was not handled at the system timeout,
            // since the user listener has not fired yet.
            return false;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    longPressPending = false;
                    moved = false;
                    downX = x;
                    downY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves before the system long click are left to the view's own touch
                    // handling.
                    if (!longPressPending) {
                        break;
                    }

                    if (moved) {
                        break;
                    }

                    // Moves within touchSlop on both axes are consumed while the extended press is
                    // pending.
                    if (Math.abs(downX - x) <= touchSlop && Math.abs(downY - y) <= touchSlop) {
                        return true;
                    }

                    // Moving too far cancels the pending press and reinstalls this handler as the
                    // long-click listener.
                    moved = true;
                    v.removeCallbacks(longPressRunnable);
                    v.setOnLongClickListener(OnLongClickHandler.this);
                    break;
                case MotionEvent.ACTION_UP:
                    // Releasing while pending cancels the extra wait and is consumed, so the
                    // view's own handling never sees the up.
                    if (longPressPending) {
                        v.removeCallbacks(longPressRunnable);
                        v.setOnLongClickListener(OnLongClickHandler.this);
                        return true;
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.removeCallbacks(longPressRunnable);
                    v.setOnLongClickListener(OnLongClickHandler.this);
                    break;
                default:
                    // Other actions, such as pointer events, are consumed without reaching the
                    // view.
                    return true;
            }

            return false;
        }
    }

    public interface OnMultiClickListener {
        void onMultiClick(View view, int count);
    }

    /**
     * Counts rapid successive clicks: a click within duration ms of the previous one increments
     * the count, otherwise it restarts at 1, and every click reports the running count; e.g.
     * duration 300 with clicks at 0, 200, 450 and 900 ms reports 1, 2, 3, then 1.
     */
    public static void setMultiClickListener(View view, long duration, final OnMultiClickListener listener) {
        if (view == null) {
            return;
        }

        if (listener == null || duration <= 0) {
            view.setOnClickListener(null);
            return;
        }

        view.setOnClickListener(new View.OnClickListener() {
            // Each call creates a new listener, so every view counts on its own.
            public int clickCount;
            public long lastClickTime;

            @Override
            public void onClick(View v) {
                long curClickTime = DateUtils.currentTimeMillis();
                if (curClickTime - lastClickTime <= duration) {
                    clickCount++;
                } else {
                    clickCount = 1;
                }

                lastClickTime = curClickTime;

                listener.onMultiClick(v, clickCount);
            }
        });
    }

    /**
     * Draws the view through a hardware layer whose paint applies a saturation matrix; 0 renders
     * grayscale and 1 leaves colors unchanged. Any exception is swallowed.
     */
    public static void setSaturation(View view, float saturation) {
        try {
            Paint paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(saturation);
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        } catch (Exception e) {
        }
    }

    public static void setVisibilitySafe(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setSoftwareLayer(View view, Paint paint) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
    }


    /******************************************* 分割线 内部类 ************************************************/


    /**
     * 重复布局监听 - 处理 OnGlobalLayoutListener 函数事件重复执行问题
     */
    @TargetApi(16)
    public static abstract class GlobalLayoutListener<T extends View> implements ViewTreeObserver.OnGlobalLayoutListener {

        /** 监听的页面视图 */
        private T view;

        /***
         * 绑定监听中的视图
         */
        public static void bindView(GlobalLayoutListener listener, View view) {
            // The raw parameter type means the view is not checked against T here; a view of
            // another type fails with a cast error only when onLayout receives it.
            listener.view = view;
        }

        @SuppressLint("WrongCall")
        @Override
        public final void onGlobalLayout() {
            // 如果 view 为 null，说明此监听已被移除
            if (view == null) {
                return;
            }

            // ViewTreeObserver 不可用时直接返回
            if (view.getViewTreeObserver() == null) {
                return;
            }

            // onLayout runs on every layout pass until it returns true.
            if (onLayout(view)) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // 确保此监听只被执行一次
                view = null;
            }
        }

        /*** 返回值为 true 移除监听 */
        public abstract boolean onLayout(T view);
    }
}
