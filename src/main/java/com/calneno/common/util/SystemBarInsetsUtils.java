/*
 * Keeps views clear of the status bar and navigation bar by installing a window-insets listener on
 * a view and resizing the view on each dispatch. The three setOn…Listener methods take one inset
 * from the dispatch (status-bar top, navigation-bar bottom, or the full system-bar Insets), pass
 * it to a callback, then request a new dispatch once the view is attached. The apply… helpers
 * first fix a base value in a view tag through getOrSaveBaseValue. Their callbacks then write base
 * plus inset through setHeight, setPaddingTop or setBottomMargin, which skip unchanged values.
 * makeSystemBarsTransparent lets content draw under the bars, which is when these insets matter.
 */
package com.calneno.common.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.calneno.common.R;

/**
 * <p>系统栏统一边衬区工具类。
 *
 * <p>主要功能：
 * <ul>
 *   <li>监听状态栏、底部导航栏或全部系统栏的边衬变化</li>
 *   <li>动态调整 view 的高度、内边距或外边距</li>
 *   <li>将 Activity 设置为透明系统栏模式</li>
 * </ul>
 *
 * <p>使用场景示例：
 * <ul>
 *   <li>状态栏适配</li>
 *   <li>底部导航栏适配</li>
 *   <li>自定义界面避让</li>
 * </ul>
 */
public final class SystemBarInsetsUtils {

    /**
     * 设置底部导航栏边衬变化监听。
     *
     * <p>监听中可动态设置 padding 或 margin，避免界面内容被底部导航栏遮挡。
     */
    public static void setOnNavigationBarInsetsChangedListener(
            @Nullable View target,
            @Nullable OnNavigationBarInsetsChangedListener listener
    ) {
        // A null target or listener makes the call a silent no-op: no listener is installed and no
        // insets request is made.
        if (target == null || listener == null) {
            return;
        }
        // ViewCompat keeps one insets listener per view, so this replaces any listener set earlier
        // on target. That includes one installed by the other setOn… methods or by the apply…
        // helpers.
        ViewCompat.setOnApplyWindowInsetsListener(target, (view, insetsCompat) -> {
            Insets insets = insetsCompat.getInsets(WindowInsetsCompat.Type.navigationBars());
            listener.onInsetsChanged(view, insets.bottom, insetsCompat);
            // The insets are returned unconsumed, so dispatch continues to the view's children.
            return insetsCompat;
        });
        // Without this request the callback would run only on the next natural insets dispatch;
        // requestApplyInsetsWhenAttached covers the case where the view is not attached yet.
        requestApplyInsetsWhenAttached(target);
    }

    /**
     * 设置状态栏边衬变化监听。
     *
     * <p>通常可借助此方法动态调整视图高度或内边距。
     */
    public static void setOnStatusBarInsetsChangedListener(
            @Nullable View target,
            @Nullable OnStatusBarInsetsChangedListener listener
    ) {
        if (target == null || listener == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(target, (view, insetsCompat) -> {
            // Only the top edge of the status-bar insets is passed on; left, right and bottom are
            // dropped.
            Insets insets = insetsCompat.getInsets(WindowInsetsCompat.Type.statusBars());
            listener.onInsetsChanged(view, insets.top, insetsCompat);
            return insetsCompat;
        });
        requestApplyInsetsWhenAttached(target);
    }

    /**
     * 设置系统栏边衬变化监听。
     *
     * <p>该方法聚合状态栏、导航栏及其他系统栏区域的边衬变化回调。
     */
    public static void setOnSystemBarsInsetsChangedListener(
            @Nullable View target,
            @Nullable OnSystemBarsInsetsChangedListener listener
    ) {
        if (target == null || listener == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(target, (view, insetsCompat) -> {
            // Unlike the two single-bar variants, this passes the whole Insets for all system
            // bars, so the callback chooses its own sides.
            Insets insets = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
            listener.onInsetsChanged(view, insets, insetsCompat);
            return insetsCompat;
        });
        requestApplyInsetsWhenAttached(target);
    }

    /**
     * 对目标 {@link View} 应用状态栏高度和内边距适配。
     *
     * <p>用于顶部工具栏、标题栏等位于屏幕顶部区域的 View，确保其内容不会被系统状态栏遮挡。
     */
    public static void applyStatusBarHeightAndPadding(
            @Nullable View target,
            int baseHeight,
            int basePaddingTop
    ) {
        // Base values come from the view tag once saved, so calling again with the view's current,
        // already enlarged height does not add the inset twice. Example: a first call with
        // baseHeight 56 saves 56, and top 24 gives height 80. A later call passing 80 still reads
        // 56 from the tag and sets 80, not 104.
        int safeBaseHeight = getOrSaveBaseValue(target, R.id.system_bar_insets_base_height, baseHeight);
        // Uses the same padding-top tag as applyStatusBarPaddingTop, so whichever runs first on a
        // view fixes the base for both.
        int safeBasePaddingTop = getOrSaveBaseValue(target, R.id.system_bar_insets_base_padding_top, basePaddingTop);
        setOnStatusBarInsetsChangedListener(target, (view, top, insetsCompat) -> {
            // Negative insets are clamped to 0, so the view is never set below its base.
            setHeight(view, safeBaseHeight + Math.max(0, top));
            setPaddingTop(view, safeBasePaddingTop + Math.max(0, top));
        });
    }

    /**
     * 对目标 {@link View} 应用状态栏高度对应的顶部内边距适配。
     *
     * <p>适用于需要保持原始高度，仅调整顶部内边距以避开状态栏的场景。
     */
    public static void applyStatusBarPaddingTop(
            @Nullable View target,
            int basePaddingTop
    ) {
        // Height is left alone here and only the top padding grows; for example, base 8 with top
        // 24 gives padding 32.
        int safeBasePaddingTop = getOrSaveBaseValue(target, R.id.system_bar_insets_base_padding_top, basePaddingTop);
        setOnStatusBarInsetsChangedListener(target, (view, top, insetsCompat) ->
                setPaddingTop(view, safeBasePaddingTop + Math.max(0, top)));
    }


    /**
     * 适配底部导航栏高度变化，统一更新 {@link View} 的底部 margin。
     *
     * @param target      需要调整 margin 的目标 {@link View}
     * @param baseMargin  基础底部 margin 值（像素）
     */
    public static void applyBottomMarginForNavBar(
            @Nullable View target,
            int baseMargin
    ) {
        // The base margin is saved once in a tag. If the view's layout params are not
        // MarginLayoutParams, setBottomMargin does nothing and the callback has no effect.
        int safeBaseMargin = getOrSaveBaseValue(target, R.id.system_bar_insets_base_bottom_margin, baseMargin);
        setOnNavigationBarInsetsChangedListener(target, (view, bottom, insetsCompat) ->
                setBottomMargin(view, safeBaseMargin + Math.max(0, bottom)));
    }


    /**
     * 将指定 {@link Activity} 设为沉浸式透明系统栏。
     *
     * <p>设置后状态栏和导航栏将变为透明，内容区域可延伸到系统栏下层。
     */
    public static void makeSystemBarsTransparent(@Nullable Activity activity) {
        // A null activity, or a null window below, makes the call a no-op.
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // FLAG_TRANSLUCENT_STATUS makes the system draw its own translucent status bar, which
        // ignores the colour set below, so the flag is cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor and
        // setNavigationBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Turning off decor fitting lets content extend under the bars; views then get the raw
        // insets and must pad themselves, for example through the apply… helpers.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // The contrast-enforcement setters exist from API 29; turning them off stops the system
        // adding a scrim behind the now transparent bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setStatusBarContrastEnforced(false);
            window.setNavigationBarContrastEnforced(false);
        }
    }

    /**
     * 监听系统栏边衬变化的回调接口。
     *
     * <p>该接口提供系统栏区域的边衬值，以及原始 {@link WindowInsetsCompat}，
     * 方便调用方在同一位置统一更新界面布局。
     */
    public interface OnSystemBarsInsetsChangedListener {
        /**
         * 系统栏边衬发生变化时触发。
         *
         * @param target        边衬回调的作用视图
         * @param systemBars    系统栏区域的边衬结果
         * @param windowInsets 原始的窗口边衬信息
         */
        void onInsetsChanged(
                @NonNull View target,
                @NonNull Insets systemBars,
                @NonNull WindowInsetsCompat windowInsets
        );
    }

    /**
     * 监听状态栏边衬变化的回调接口。
     *
     * <p>在部分沉浸式页面中，状态栏边衬的变化往往会影响顶部内容的展示方式，通过该接口可
     * 以便捷地同步调整 padding 等属性。
     */
    public interface OnStatusBarInsetsChangedListener {

        /**
         * 状态栏边衬发生变化时触发。
         *
         * @param target        边衬回调的作用视图
         * @param statusBarHeight 系统状态栏高度
         * @param windowInsets  原始的窗口边衬信息
         */
        void onInsetsChanged(
                @NonNull View target,
                int statusBarHeight,
                @NonNull WindowInsetsCompat windowInsets
        );
    }

    /**
     * 监听底部导航栏边衬变化的回调接口。
     *
     * <p>常用于动态调整底部 padding，避免导航栏遮挡内容。
     */
    public interface OnNavigationBarInsetsChangedListener {

        /**
         * 底部导航栏边衬发生变化时触发。
         *
         * @param target          边衬回调的作用视图
         * @param navigationBarHeight 系统底部导航栏高度
         * @param windowInsets    原始窗口边衬信息
         */
        void onInsetsChanged(
                @NonNull View target,
                int navigationBarHeight,
                @NonNull WindowInsetsCompat windowInsets
        );
    }
    /**
     * These tag ids are the ones the apply… helpers write, so getBaseHeight and
     * getBaseBottomMargin read the bases those helpers saved.
     */
    private static final int TAG_BASE_HEIGHT = R.id.system_bar_insets_base_height;
    private static final int TAG_BASE_MARGIN_BOTTOM = R.id.system_bar_insets_base_bottom_margin;


    /**
     * Returns the Integer stored under tagId on target if there is one; otherwise it stores
     * valueFromUi and returns it. With a null target nothing is stored and valueFromUi is
     * returned.
     */
    public static int getOrSaveBaseValue(@Nullable View target, int tagId, int valueFromUi) {
        if (target == null) {
            return valueFromUi;
        }
        Integer stored = getTagInteger(target, tagId);
        if (stored != null) {
            return stored;
        }
        target.setTag(tagId, valueFromUi);
        return valueFromUi;
    }

    /**
     * Returns the tag under tagId only when it is an Integer; a missing tag, a tag of another type
     * or a null target all give null.
     */
    @Nullable
    public static Integer getTagInteger(@Nullable View target, int tagId) {
        if (target == null) {
            return null;
        }
        Object tag = target.getTag(tagId);
        if (tag instanceof Integer) {
            return (Integer) tag;
        }
        return null;
    }

    /**
     * Looks first for a saved tag, then for a positive layout height, then falls back to
     * defaultValue. MATCH_PARENT and WRAP_CONTENT are negative constants, so they, like a height
     * of 0, fall through to defaultValue.
     */
    public static int getBaseHeight(@Nullable View target, int defaultValue) {
        Integer stored = getTagInteger(target, TAG_BASE_HEIGHT);
        if (stored != null) {
            return stored;
        }
        if (target != null && target.getLayoutParams() != null && target.getLayoutParams().height > 0) {
            return target.getLayoutParams().height;
        }
        return defaultValue;
    }

    /**
     * Same lookup order as getBaseHeight, but any bottomMargin from MarginLayoutParams counts,
     * including 0. defaultValue is used only when there is neither a tag nor margin params.
     */
    public static int getBaseBottomMargin(@Nullable View target, int defaultValue) {
        Integer stored = getTagInteger(target, TAG_BASE_MARGIN_BOTTOM);
        if (stored != null) {
            return stored;
        }
        if (target != null && target.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            return ((ViewGroup.MarginLayoutParams) target.getLayoutParams()).bottomMargin;
        }
        return defaultValue;
    }

    /**
     * Requests an insets dispatch now if target is attached; otherwise it requests one on the
     * view's next attach.
     */
    public static void requestApplyInsetsWhenAttached(@Nullable View target) {
        if (target == null) {
            return;
        }
        // A detached view has no window to dispatch insets from, hence the attach listener below.
        if (ViewCompat.isAttachedToWindow(target)) {
            ViewCompat.requestApplyInsets(target);
            return;
        }
        target.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The listener removes itself first, so it fires on the first attach only and
                // later detach and attach cycles add no requests.
                v.removeOnAttachStateChangeListener(this);
                ViewCompat.requestApplyInsets(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // no-op
            }
        });
    }

    /**
     * Writes newHeight into the existing layout params; a view without layout params is left
     * unchanged.
     */
    public static void setHeight(@Nullable View target, int newHeight) {
        if (target == null) {
            return;
        }
        ViewGroup.LayoutParams params = target.getLayoutParams();
        if (params == null) {
            return;
        }
        // An equal height returns early because setLayoutParams requests a new layout; inside an
        // insets callback that would relayout on every dispatch.
        if (params.height == newHeight) {
            return;
        }
        params.height = newHeight;
        target.setLayoutParams(params);
    }

    /**
     * Changes only the top padding and keeps the other three sides; an equal value returns early
     * so no layout request is made.
     */
    public static void setPaddingTop(@Nullable View target, int newPadding) {
        if (target == null) {
            return;
        }
        if (target.getPaddingTop() == newPadding) {
            return;
        }
        target.setPadding(
                target.getPaddingLeft(),
                newPadding,
                target.getPaddingRight(),
                target.getPaddingBottom()
        );
    }

    /**
     * Bottom-padding counterpart of setPaddingTop, keeping the other three sides.
     */
    public static void setPaddingBottom(@Nullable View target, int newPadding) {
        if (target == null) {
            return;
        }
        if (target.getPaddingBottom() == newPadding) {
            return;
        }
        target.setPadding(
                target.getPaddingLeft(),
                target.getPaddingTop(),
                target.getPaddingRight(),
                newPadding
        );
    }

    /**
     * Right-padding counterpart of setPaddingTop, keeping the other three sides.
     */
    public static void setPaddingRight(@Nullable View target, int newPadding) {
        if (target == null) {
            return;
        }
        if (target.getPaddingRight() == newPadding) {
            return;
        }
        target.setPadding(
                target.getPaddingLeft(),
                target.getPaddingTop(),
                newPadding,
                target.getPaddingBottom()
        );
    }

    /**
     * Only views whose layout params are MarginLayoutParams can take a margin; others are left
     * unchanged. Equal values return early, as in setHeight.
     */
    public static void setTopMargin(@Nullable View target, int newMargin) {
        if (target == null) {
            return;
        }
        if (!(target.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
        if (params.topMargin == newMargin) {
            return;
        }
        params.topMargin = newMargin;
        target.setLayoutParams(params);
    }

    /**
     * Bottom counterpart of setTopMargin, with the same params check and early return.
     */
    public static void setBottomMargin(@Nullable View target, int newMargin) {
        if (target == null) {
            return;
        }
        if (!(target.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
        if (params.bottomMargin == newMargin) {
            return;
        }
        params.bottomMargin = newMargin;
        target.setLayoutParams(params);
    }

    /**
     * Reads the current right margin directly; unlike getBaseBottomMargin, it does no tag lookup.
     */
    public static int getRightMargin(@Nullable View target, int defaultValue) {
        if (target != null && target.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            return ((ViewGroup.MarginLayoutParams) target.getLayoutParams()).rightMargin;
        }
        return defaultValue;
    }

    /**
     * Right counterpart of setTopMargin, with the same params check and early return.
     */
    public static void setRightMargin(@Nullable View target, int newMargin) {
        if (target == null) {
            return;
        }
        if (!(target.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
        if (params.rightMargin == newMargin) {
            return;
        }
        params.rightMargin = newMargin;
        target.setLayoutParams(params);
    }
}
