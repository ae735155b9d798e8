/*
 * Follows one touch gesture over a popup's content view and reports, on ACTION_UP, whether it was
 * a tap on the background dim area. On down, it hit-tests from the content view and skips the dim
 * view. At each level it picks the visible child with the highest Z that contains the point, and
 * the touch becomes a candidate when the deepest hit is the content or root view, or a React-like
 * view nearly as large as the content. Moving past the system touch slop, cancel, outside and a
 * second pointer clear the candidate. State lives in the down coordinates and the candidate flag,
 * so one detector must see a gesture's events in order.
 */
package com.zentaFen.feature.react.csp;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 判断 CSP 浮层遮罩点击是否真实落到了遮罩区域上。
 *
 * <p>RN Modal 的背景节点可能不是用户直觉里的根容器，而是 content 下的一组 RCT/Fabric 视图。
 * 这里按“同一屏幕像素下最高 z 轴且可见”的规则选择触摸目标，再用 Android touch slop 识别一次完整的点按。</p>
 */
final class CSPDimTouchDetector {

    /**
     * Tolerance in dp for the size match; it is converted to pixels once, in the constructor.
     */
    public static final float DP_SLOP = 2f;

    public final float touchSlopSquared;
    public final int slopPx;
    public float downX;
    public float downY;
    public boolean tapCandidate;

    public CSPDimTouchDetector(@NonNull Context context) {
        float touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Squared so distances can be compared without a square root. For example, a slop of 8 px
        // gives 64: a move of (5,5) gives 50 and stays a tap, while (6,6) gives 72 and does not.
        this.touchSlopSquared = touchSlop * touchSlop;
        // For example, a density of 2.75 gives round(5.5) = 6 px.
        this.slopPx = Math.round(DP_SLOP * context.getResources().getDisplayMetrics().density);
    }

    public boolean handleTouch(@NonNull MotionEvent event,
                        @NonNull ViewGroup contentView,
                        @Nullable View rootView,
                        @Nullable View dimView) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are stored, so later events are measured from the same origin.
                downX = event.getRawX();
                downY = event.getRawY();
                View target = findTargetView(contentView, dimView, downX, downY);
                tapCandidate = isPassThroughView(target, contentView, rootView);
                // Every event except a matched UP returns false, so the caller keeps normal
                // dispatch.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (tapCandidate && isMovedBeyondSlop(event)) {
                    tapCandidate = false;
                }
                return false;
            case MotionEvent.ACTION_UP:
                // Distance is checked again on UP, so a lift far from the down point fails even if
                // no MOVE came in between.
                boolean matched = tapCandidate && !isMovedBeyondSlop(event);
                tapCandidate = false;
                return matched;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            // A second finger makes the gesture multi-touch, which never counts as a tap.
            case MotionEvent.ACTION_POINTER_DOWN:
                tapCandidate = false;
                return false;
            default:
                return false;
        }
    }

    @Nullable
    public final View findTargetView(@NonNull View root, @Nullable View dimView, float x, float y) {
        // The dim view is excluded so the search finds what lies above it. Null means the point is
        // outside root, or root is the dim view.
        if (root == dimView || !isTouchableAt(root, x, y)) {
            return null;
        }

        if (!(root instanceof ViewGroup viewGroup)) {
            return root;
        }

        View topChild = null;
        float topZ = Float.NEGATIVE_INFINITY;
        // The loop runs from the last child. With equal Z, the strict comparison keeps the first
        // child visited, which is the one with the higher index.
        for (int index = viewGroup.getChildCount() - 1; index >= 0; index--) {
            View child = viewGroup.getChildAt(index);
            if (child == dimView || !isTouchableAt(child, x, y)) {
                continue;
            }
            float z = child.getZ();
            if (topChild == null || z > topZ) {
                topZ = z;
                topChild = child;
            }
        }
        if (topChild == null) {
            // No child covers the point, so the group itself is the target.
            return root;
        }
        // The search descends only into the chosen child; lower-Z siblings are never searched,
        // even if their descendants contain the point.
        View deepTarget = findTargetView(topChild, dimView, x, y);
        return deepTarget != null ? deepTarget : topChild;
    }

    public final boolean isPassThroughView(@Nullable View target, @NonNull ViewGroup contentView, @Nullable View rootView) {
        if (target == null) {
            return false;
        }
        if (target == contentView || target == rootView) {
            // 命中 content 容器或根视图本身，视为点在遮罩区域。
            return true;
        }

        // The class name is matched by substring, and a match counts only when the view nearly
        // fills the content.
        String className = target.getClass().getName();
        return (className.contains("RCT")
                    || className.contains("React")
                    || className.contains("ComponentView"))
                && isSizeMatching(target, contentView);
    }

    public final boolean isSizeMatching(@NonNull View target, @NonNull View contentView) {
        Rect targetRect = new Rect();
        Rect contentRect = new Rect();
        // If either view has no visible area, the match fails.
        if (!target.getGlobalVisibleRect(targetRect) || !contentView.getGlobalVisibleRect(contentRect)) {
            return false;
        }
        // 允许 2dp 的像素误差，保持对不同密度设备的稳定判定。
        return targetRect.width() >= contentRect.width() - slopPx
                && targetRect.height() >= contentRect.height() - slopPx;
    }

    public final boolean isTouchableAt(@NonNull View view, float x, float y) {
        // Non-visible views, and views with alpha at or below 0.01, cannot be hit, so they never
        // hide the dim area.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() <= 0.01f) {
            return false;
        }

        Rect visibleRect = new Rect();
        // The point is rounded to whole pixels before the containment test.
        return view.getGlobalVisibleRect(visibleRect)
                && visibleRect.contains(Math.round(x), Math.round(y));
    }

    public final boolean isMovedBeyondSlop(@NonNull MotionEvent event) {
        float dx = event.getRawX() - downX;
        float dy = event.getRawY() - downY;
        return dx * dx + dy * dy > touchSlopSquared;
    }
}
