/*
 * Wraps an activity's content view in a CoordinatorLayout together with an inflated AppBarLayout,
 * Toolbar and bottom line, and manages status bar color, app bar visibility and transparency, and
 * how far the content sits below the bar. Every constructor ends in initViews, so
 * coordinatorLayout, appBarLayout, toolbar and bottomLine are set before any other method runs.
 * applyStatusBarStyle picks one of two modes through statusBarTranslucent: either the window
 * status bar is colored, or it is cleared and the app bar paints the color itself with a top
 * padding of the status bar height. setContentOffset and the toolbar background setters branch on
 * that same flag, and CustomToolBarHelper replaces the toolbar's default contents with left,
 * center and right slots.
 */
package com.calneno.common.tool;

import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.FloatRange;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.calneno.common.R;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.ViewUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

/**
 * AppBarLayout 显示/隐藏 功能
 * 沉浸式状态栏、自定义 getToolbar 样式、设置标题栏
 */
public class AppBarHelper {
    /**
     * 透明
     */
    public boolean translucentState;
    /**
     * 状态栏半透明
     */
    public boolean statusBarTranslucent;
    /**
     * 内容
     */
    public final View contentView;
    /**
     * View 解析器
     */
    public final LayoutInflater layoutInflater;
    /**
     * activity
     */
    public final Activity activity;
    /**
     * 协调布局
     */
    public CoordinatorLayout coordinatorLayout;
    /**
     * 统一标题栏
     */
    public AppBarLayout appBarLayout;
    /**
     * 标题栏底部分割线
     */
    public View bottomLine;
    /**
     * toolbar
     */
    public Toolbar toolbar;
    /**
     * 自定义 getToolbar 样式
     */
    public CustomToolBarHelper customToolBarHelper;
    /**
     * Content offset state held before the app bar was hidden
     */
    private boolean overlayBeforeHide;

    public AppBarHelper(Activity activity, int resContentView) {
        this(activity, resContentView, false);
    }

    public AppBarHelper(Activity activity, int resContentView, boolean translucent) {
        // Inflated without a parent, the content's root layout attributes are dropped; initViews
        // later forces width and height to MATCH_PARENT after adding it to the coordinator.
        this(activity, LayoutInflater.from(activity).inflate(resContentView, null), translucent);
    }

    public AppBarHelper(Activity activity, View contentView) {
        this(activity, contentView, false);
    }

    /**
     * translucent seeds translucentState, the overlay state isStatusBarOverlay reports, while
     * statusBarTranslucent stays false until applyStatusBarStyle runs.
     */
    public AppBarHelper(Activity activity, View contentView, boolean translucent) {
        this.activity = activity;
        layoutInflater = LayoutInflater.from(activity);
        translucentState = translucent;
        this.contentView = contentView;
        // Runs last because it needs layoutInflater, and contentView must not already have a
        // parent, since adding it to the new coordinator would then fail.
        initViews(contentView);
    }

    /**
     * 是否显示 标题栏
     *
     * @return true ：显示 false : 隐藏
     */
    public boolean isAppBarVisible() {
        // Needs initViews to have found common_appbar_layout; GONE and INVISIBLE both count as
        // hidden.
        return appBarLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 设置标题栏的显示与隐藏
     *
     * @param visible true ：显示 false : 隐藏
     */
    public void setAppBarVisible(boolean visible) {
        // Hiding first removes the content offset so the content moves into the freed space.
        // Showing the bar again restores the offset held before hiding.
        if (!visible) {
            if (isAppBarVisible()) {
                // The state is saved only while the bar is visible, so a second hide call cannot
                // overwrite it with the overlay state the first hide forced.
                overlayBeforeHide = isStatusBarOverlay();
            }
            setContentOffset(true);
        } else if (!isAppBarVisible()) {
            // The offset is restored only when the bar is actually hidden, so showing an already
            // visible bar leaves the offset alone.
            setContentOffset(overlayBeforeHide);
        }
        appBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 是否透明；【true：透明；false：不透明】默认情况下 false
     *
     * @return 是否透明
     */
    public boolean isStatusBarOverlay() {
        // Reads translucentState, which setContentOffset rewrites on every successful call, so
        // after a hide or setAppBarAlpha this returns true.
        return translucentState;
    }

    /**
     * @param statusBarTranslucent true:状态栏透明；false：状态栏不透明，过渡渐变
     * @return ViewGroup
     */
    public View applyStatusBarStyle(boolean statusBarTranslucent) {
        // The mode is stored first because setContentOffset at the end, and later
        // setToolbarBackgroundColor and background calls, branch on it.
        this.statusBarTranslucent = statusBarTranslucent;
        int color = ContextCompat.getColor(Utils.getContext(), R.color.colorPrimary);
        int colorPrimaryDfak = ContextCompat.getColor(Utils.getContext(), R.color.colorPrimaryDark);
        // The toolbar gets colorPrimary whichever branch is taken below.
        toolbar.setBackgroundColor(ContextCompat.getColor(Utils.getContext(), R.color.colorPrimary));
        if (statusBarTranslucent) {//状态栏透明
            // A primary color that isDarkColor with threshold 50 does not call dark asks for a
            // light-mode status bar and keeps the primary color only if setStatusBarLightMode
            // reports success; otherwise, and for dark primaries, colorPrimaryDark is used.
            if (!StatusBarUtils.isDarkColor(color, 50)) {
                if (StatusBarUtils.setStatusBarLightMode(activity, true)) {
                    // Alpha 0 makes blendColor return the color unchanged, since its factor is 1 -
                    // 0/255 = 1.
                    setStatusBarColor(activity, color, 0);
                } else {
                    setStatusBarColor(activity, colorPrimaryDfak, 0);
                }
            } else {
                setStatusBarColor(activity, colorPrimaryDfak, 0);
            }

        } else {
            // In this mode the window status bar color is cleared and fitsSystemWindows is turned
            // off on the coordinator; the app bar takes the color and a top padding of the status
            // bar height.
            clearStatusBarColor();
            coordinatorLayout.setFitsSystemWindows(false);
            if (!StatusBarUtils.isDarkColor(color, 50)) {
                if (StatusBarUtils.setStatusBarLightMode(activity, true)) {
                    appBarLayout.setBackgroundColor(color);
                } else {
                    appBarLayout.setBackgroundColor(colorPrimaryDfak);
                }
            } else {
                appBarLayout.setBackgroundColor(colorPrimaryDfak);
            }
            appBarLayout.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        // Reapplies the stored overlay state under the new mode, because the offset works
        // differently in each: a layout behavior when statusBarTranslucent is set, top padding
        // otherwise.
        setContentOffset(isStatusBarOverlay());

        // Returns the coordinator root that holds both the app bar and the content.
        return coordinatorLayout;
    }

    /**
     * 状态栏设置为透明
     */
    public void clearStatusBarColor() {
        // Overrides any color set by setStatusBarColor and leaves the window flags set there in
        // place.
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 初始化自定义getToolbar样式
     *
     * @return CustomToolBarHelper
     */
    public CustomToolBarHelper initCustomToolBar() {
        // Each call builds a new helper that inflates another custom layout into the toolbar, and
        // the field keeps only the latest one.
        return customToolBarHelper = new CustomToolBarHelper(activity, toolbar);
    }

    /**
     * 创建ActionBar菜单
     *
     * @return ImageView
     */
    public ImageView createIconView() {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The view is a square sized to the theme's actionBarSize; when that does not resolve to a
        // resource, getActionBarHeight returns 0 and the view is 0 x 0.
        int actionBarHeight = getActionBarHeight();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(actionBarHeight, actionBarHeight);
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    public ImageView addIconView() {
        // Turns off the support action bar's title display when there is one; activities that are
        // not AppCompatActivity skip this step.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }

        final ImageView imageView = createIconView();
        // Passing params to addView replaces the FrameLayout params from createIconView with
        // Toolbar params that wrap content and center the view.
        Toolbar.LayoutParams layoutParams = new  Toolbar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        toolbar.addView(imageView, layoutParams);
        return imageView;
    }

    /**
     * 获取 TextView
     * @return TextView
     */
    public TextView createTitleView() {
        TextView textView = new TextView(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                getActionBarHeight());
        layoutParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(layoutParams);
        // setTextAppearance(int) without a Context argument needs API level 23 or later.
        textView.setTextAppearance(R.style.AppBarHelper_Text);

        textView.setGravity(Gravity.CENTER);
        // The title stays on a single line and is cut with an ellipsis at the end instead of
        // wrapping.
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    /**
     * 创建标题
     * @return TextView
     */
    public TextView addTitleView() {
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }
        final TextView textView = createTitleView();
        // As in addIconView, the Toolbar params given here replace the ones createTitleView set.
        Toolbar.LayoutParams layoutParams = new  Toolbar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        toolbar.addView(textView, layoutParams);
        return textView;
    }

    /**
     * 获取toolbar高度
     *
     * @return int
     */
    public int getActionBarHeight() {
        // resolveAttrResourceId gives 0 when the attribute is missing or holds a direct value
        // rather than a resource reference, and the height then falls back to 0.
        int attrId = resolveAttrResourceId(R.attr.actionBarSize);
        if (attrId > 0) {
            return activity.getResources().getDimensionPixelSize(attrId);
        }
        return 0;
    }

    /**
     * getToolbar底部线条
     *
     * @return View
     */
    public View getBottomLine() {
        return bottomLine;
    }
    /**
     * 获取toolbar
     *
     * @return Toolbar
     */
    public Toolbar getToolbar() {
        return toolbar;
    }

    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    /**
     * 设置 toolbar 颜色
     *
     * @param color 颜色
     * @param alpha 透明度
     */
    public void setToolbarBackgroundColor(int color, int alpha) {
        // In translucent mode the color, blended with alpha, goes to the window status bar;
        // otherwise it goes to the app bar, whose top padding strip shows it.
        toolbar.setBackgroundColor(color);
        if (statusBarTranslucent) {
            setStatusBarColor(activity, color, alpha);
        } else {
            appBarLayout.setBackgroundColor(blendColor(color, alpha));
            // Undoes adjustToolbarPadding: if the toolbar holds the status bar padding, the
            // padding moves back to the app bar and the toolbar returns to action bar height.
            if (toolbar.getPaddingTop() > 0) {
                appBarLayout.setPadding(0, getStatusBarHeight(), 0, 0);
                toolbar.setPadding(0, 0, 0, 0);
                toolbar.getLayoutParams().height = getActionBarHeight();
            }
        }
    }

    /**
     * 设置标题栏透明度
     *
     * @param alpha 透明度
     */
    public void setAppBarAlpha(@FloatRange(from = 0.0f, to = 1.0f) float alpha) {
        // Puts the content under the bar before fading it, and translucentState becomes true.
        setContentOffset(true);
        // Both the app bar and the toolbar must already have a background drawable; alpha 0.5
        // gives (int) (0.5 * 255) = 127 for each.
        appBarLayout.getBackground().setAlpha((int) (alpha * 0xff));
        toolbar.getBackground().setAlpha((int) (alpha * 0xff));
        // The divider shows only at full opacity, and any lower alpha hides it completely.
        bottomLine.setAlpha(alpha == 1.0f ? 1.0f : 0);
        if (getCustomToolBarHelper() != null && getCustomToolBarHelper().getCenterView() != null) {
            getCustomToolBarHelper().getCenterView().setAlpha(alpha);
        }
        // The state list animator is reloaded on every call, and the selected state flips at alpha
        // 0.5, which lets the appbar_elevation state list change state.
        appBarLayout.setStateListAnimator(AnimatorInflater
                .loadStateListAnimator(activity, R.animator.appbar_elevation));
        appBarLayout.setSelected(alpha >= 0.5f);
    }

    /**
     * 获取 CustomToolBarHelper
     *
     * @return CustomToolBarHelper
     */
    public CustomToolBarHelper getCustomToolBarHelper() {
        return customToolBarHelper;
    }

    /**
     * 设置 toolbar 背景图片
     *
     * @param background 背景图片
     */
    public void setToolbarBackground(Drawable background) {
        toolbar.setBackground(background);
        if (!statusBarTranslucent) {
            // In non-translucent mode the padding is shifted so the new background also covers the
            // status bar strip.
            adjustToolbarPadding();
        }
    }

    /**
     * 设置 toolbar 背景图片
     *
     * @param resId 背景图片资源id
     */
    public void setToolbarBackgroundResource(int resId) {
        toolbar.setBackgroundResource(resId);
        if (!statusBarTranslucent) {
            adjustToolbarPadding();
        }
    }

    /**
     * Clears the app bar color and moves the status bar padding from the app bar to the toolbar,
     * growing the toolbar to status bar plus action bar height, e.g. 63 + 147 = 210 px at density
     * 2.625. The padding check makes it act once, until setToolbarBackgroundColor moves the
     * padding back.
     */
    public void adjustToolbarPadding() {
        appBarLayout.setBackgroundColor(Color.TRANSPARENT);
        if (appBarLayout.getPaddingTop() > 0) {
            appBarLayout.setPadding(0, 0, 0, 0);
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
            toolbar.getLayoutParams().height = getStatusBarHeight() + getActionBarHeight();
        }
    }

    /**
     * 获取 状态栏高度
     *
     * @return 状态栏高度
     */
    public int getStatusBarHeight() {
        Resources resources = activity.getResources();
        // Looks up the platform dimen status_bar_height by name, and returns 0 when the identifier
        // is not found.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * 获取协调布局
     *
     * @return CoordinatorLayout
     */
    public CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    /**
     * overlay true overlays the content under the app bar; false places it below. Non-translucent
     * mode pads by the status bar plus action bar height, e.g. 24 dp + 56 dp at density 3 gives 72
     * + 168 = 240 px.
     */
    public void setContentOffset(boolean overlay) {
        // Without a content view there is nothing to offset, and translucentState stays as it was.
        if (contentView == null) {
            return;
        }
        if (statusBarTranslucent) {
            try {
                // The cast needs CoordinatorLayout params, which the content has once initViews
                // has added it to the coordinator; if the cast fails, the error is printed and
                // nothing changes, translucentState included.
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) contentView.getLayoutParams();
                if (!overlay) {
                    // ScrollingViewBehavior lays the content out below the AppBarLayout, while a
                    // null behavior lets it start at the top, under the bar.
                    layoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
                } else {
                    layoutParams.setBehavior(null);
                }
                contentView.setLayoutParams(layoutParams);
                translucentState = overlay;
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        } else {
            int offset = 0;
            if (!overlay) {
                offset = getStatusBarHeight() + getActionBarHeight();
            }
            // All four paddings are replaced, so left, right and bottom padding from the layout
            // are reset to 0.
            contentView.setPadding(0, offset, 0, 0);
            translucentState = overlay;
        }
    }

    /**
     * 获取Theme中的attr
     *
     * @return ResId
     */
    public int resolveAttrResourceId(int attr) {
        // A new TypedValue has resourceId 0, so 0 comes back when the attribute is absent or
        // resolves to a plain value.
        TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * 设置状态栏颜色
     *
     * @param activity Activity
     * @param colorId  颜色id
     */
    public void setStatusBarColor(Activity activity, int colorId, int alpha) {
        // The system bar backgrounds flag has to be on and the translucent status flag off for the
        // window's status bar color to show.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().setStatusBarColor(blendColor(colorId, alpha));
    }

    public final void initViews(View contentView) {
        // The content is added before the app bar layout is inflated into the coordinator, so the
        // app bar comes later in child order.
        coordinatorLayout = (CoordinatorLayout) layoutInflater.inflate(R.layout.common_base, null);
        coordinatorLayout.addView(contentView);
        // addView has supplied default params, so getLayoutParams is not null here; both
        // dimensions are then forced to MATCH_PARENT.
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        contentView.setLayoutParams(lp);

        //引用标题栏布局
        View common = layoutInflater.inflate(R.layout.common_appbar, coordinatorLayout);
        // Inflating with a root attaches the layout and returns that root, so these lookups search
        // the whole coordinator.
        appBarLayout = common.findViewById(R.id.common_appbar_layout);
        bottomLine = common.findViewById(R.id.common_appbar_bottom_line);
        toolbar = common.findViewById(R.id.common_toolbar);
    }

    /**
     * 自定义 Toolbar 附加方法
     */
    public class CustomToolBarHelper {

        /**
         * activity
         */
        public final Activity activity;
        /**
         * View 解析器
         */
        public final LayoutInflater layoutInflater;
        /**
         * 根布局
         */
        public final View rootView;
        /**
         * 左侧布局
         */
        public final FrameLayout leftLayout;
        /**
         * 中间布局
         */
        public final FrameLayout centerLayout;
        /**
         * 右测布局
         */
        public final FrameLayout rightLayout;
        /**
         * TextView
         */
        public TextView titleView;

        /**
         * 初始化 Toolbar,添加 自定义的布局
         *
         * @param activity Activity
         * @param toolbar  Toolbar
         */
        public CustomToolBarHelper(Activity activity, Toolbar toolbar) {
            this.activity = activity;
            layoutInflater = LayoutInflater.from(activity);

            // With the toolbar as root, the custom layout is attached and the toolbar itself is
            // returned, so rootView is the toolbar and adjustCenterLayout measures against the
            // toolbar's width.
            rootView = layoutInflater.inflate(R.layout.common_appbar_custom, toolbar);

            if (activity instanceof AppCompatActivity) {
                ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayShowTitleEnabled(false);
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    actionBar.setDisplayShowHomeEnabled(false);
                    actionBar.setDisplayShowCustomEnabled(true);
                }
            }

            // Clears the navigation icon, logo, title and content insets so the custom slots are
            // the only things laid out in the toolbar.
            toolbar.setNavigationIcon(null);
            toolbar.setLogo(null);
            toolbar.setTitle("");
            toolbar.setContentInsetsRelative(0, 0);
            toolbar.setContentInsetsAbsolute(0, 0);
            toolbar.setTitleMarginStart(0);
            leftLayout = rootView.findViewById(R.id.common_appbar_custom_left_layout);
            centerLayout = rootView.findViewById(R.id.common_appbar_custom_center_layout);
            rightLayout = rootView.findViewById(R.id.common_appbar_custom_right_layout);
            // Runs after the three slot fields are found, because it fills them.
            setupBackButton();
        }

        /**
         * 设置返回按钮
         */
        public final void setupBackButton() {
            // Each helper starts with a back icon on the left that calls onBackPressed, an empty
            // right slot, and a centered title view with no text, created at alpha 1 by
            // setTitle(null).
            ImageView backButton = createIconView();
            backButton.setImageResource(R.drawable.ic_back);
            backButton.setOnClickListener(this::onBackClick);
            setLeftView(backButton);
            setLeftVisible(true);
            setTitle(null);
            setRightView(null);
        }

        public final void onBackClick(View view) {
            activity.onBackPressed();
        }

        /**
         * @return 中间布局中的第一个子View， 若无子View，则返回null
         */
        public View getCenterView() {
            if (centerLayout.getChildCount() > 0) {
                return centerLayout.getChildAt(0);
            } else {
                return null;
            }
        }

        /**
         * 设置中间布局，该布局会替换原有的所有布局
         */
        public void setCenterView(View view) {
            // Clearing titleView means the next setTitle creates a fresh TextView, unless the new
            // view is itself a TextView, which then receives the titles.
            centerLayout.removeAllViews();
            titleView = null;
            if (view != null) {
                centerLayout.addView(view);
                if (view instanceof TextView) {
                    titleView = (TextView) view;
                }
            }
            adjustCenterLayout();
        }

        /**
         * @return 根布局
         */
        public View getRootView() {
            return rootView;
        }

        /**
         * @return 左侧布局中的第一个子View， 若无子View，则返回null
         */
        public View getLeftView() {
            if (leftLayout.getChildCount() > 0) {
                return leftLayout.getChildAt(0);
            } else {
                return null;
            }
        }

        /**
         * 设置左侧布局，该布局会替换原有的所有布局
         */
        public void setLeftView(View view) {
            // Passing null empties the slot and leaves its visibility as it was, while a non-null
            // view also makes the slot visible.
            leftLayout.removeAllViews();
            if (view != null) {
                leftLayout.addView(view);
                setLeftVisible(true);
            }
        }

        public void setLeftVisible(boolean visible) {
            leftLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /**
         * @return 右侧布局中的第一个子View， 若无子View，则返回null
         */
        public View getRightView() {
            if (rightLayout.getChildCount() > 0) {
                return rightLayout.getChildAt(0);
            } else {
                return null;
            }
        }

        /**
         * 设置右侧布局，该布局会替换原有的所有布局
         */
        public void setRightView(View view) {
            // Unlike setLeftView, this never changes the slot's visibility.
            rightLayout.removeAllViews();
            if (view != null) {
                rightLayout.addView(view);
            }
        }

        /**
         * 设置 getToolbar 上的标题
         *
         * @param title 标题名称
         */
        public void setTitle(CharSequence title) {
            // Keeps the current title alpha, so a title faded by setAppBarAlpha stays faded; with
            // no title view yet, alpha 1 is used.
            float alpha = titleView == null ? 1.0f : titleView.getAlpha();
            setTitleWithAlpha(title, alpha);
        }

        /**
         * 设置 getToolbar 上的标题
         *
         * @param titleResId 标题资源id
         */
        public void setTitleResource(int titleResId) {
            float alpha = titleView == null ? 1.0f : titleView.getAlpha();
            setTitleResourceWithAlpha(titleResId, alpha);
        }

        /**
         * 设置 getToolbar 上的标题
         *
         * @param title 标题名称
         * @param alpha 透明度
         */
        public void setTitleWithAlpha(CharSequence title, float alpha) {
            // The title view is created lazily, and creating it discards any custom center view.
            if (titleView == null) {
                titleView = createTitleView();
                centerLayout.removeAllViews();
                centerLayout.addView(titleView);
            }
            titleView.setText(title);
            // An out-of-range alpha such as -1 leaves the current alpha as it was.
            if (alpha >= 0 && alpha <= 1.0f) {
                titleView.setAlpha(alpha);
            }
            titleView.requestLayout();
            adjustCenterLayout();
        }

        /**
         * 设置 getToolbar 上的标题
         *
         * @param titleResId 标题资源id
         * @param alpha      透明度
         */
        public void setTitleResourceWithAlpha(int titleResId, float alpha) {
            if (titleView == null) {
                titleView = createTitleView();
                centerLayout.removeAllViews();
                centerLayout.addView(titleView);
            }
            titleView.setText(titleResId);
            if (alpha >= 0 && alpha <= 1.0f) {
                titleView.setAlpha(alpha);
            }
            titleView.requestLayout();
            adjustCenterLayout();
        }

        /**
         * 调整中间布局，避免覆盖左右两侧布局。原理是给中间布局的左右两边增加间距
         */
        public final void adjustCenterLayout() {
            // Resets the padding, then waits for layout to compare the center's width with the
            // space the two side slots leave.
            centerLayout.setPadding(0, 0, 0, 0);
            ViewUtils.attachGlobalLayoutListener(centerLayout, new ViewUtils.GlobalLayoutListener<FrameLayout>() {
              @Override
              public boolean onLayout(FrameLayout layout) {
                // Nothing is adjusted until the center has been laid out with a non-zero width.
                if (layout.getWidth() > 0) {
                    // Both sides reserve the wider slot: with a toolbar 1080 wide, left 150 and
                    // right 0, side is 150 and the limit 780, so a center 900 wide gets 150 plus 6
                    // dp of padding on each side.
                    int side = Math.max(leftLayout.getWidth(), rightLayout.getWidth());
                    if (layout.getWidth() > (rootView.getWidth() - side * 2)) {
                        int offset = side + SizeUtils.dp2px(6.0F);
                        layout.setPadding(offset, 0, offset, 0);
                    }
                    return true;
                }
                return false;
              }
            });
        }
    }

    /**
     * Darkens the RGB channels toward black by alpha/255 on a 0 to 255 scale and keeps the color's
     * own alpha byte: blendColor(0xFF2196F3, 51) scales each channel by 1 - 51/255 = 0.8, giving
     * 0xFF1A78C2. Alpha 0 returns the color unchanged, and 255 turns an opaque color into opaque
     * black.
     */
    public static int blendColor(int color, int alpha) {
        float alp = 1 - (float) alpha / 255;
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = (color) & 0xff;
        int a = (color >> 24) & 0xff;
        r = Math.round(r * alp);
        g = Math.round(g * alp);
        b = Math.round(b * alp);
        return (a << 24) | r << 16  | g << 8 | b;
    }

    /**
     * 添加一个空的View来填充StatusBar的空间
     *
     * @param activity Activity
     */
    public final StatusBarView createStatusBarView(Activity activity, int color, int alpha) {
        // 绘制一个和状态栏一样高的矩形
        StatusBarView statusView = new StatusBarView(activity);

        // Builds a strip as tall as the status bar, with LinearLayout params and the blended color
        // as background; the strip is only returned, not added to any parent.
        int statusBarHeight = getStatusBarHeight();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusView.setLayoutParams(params);
        statusView.setBackgroundColor(blendColor(color, alpha));
        return statusView;
    }

    /**
     * Adds nothing to View beyond two constructors, and as an inner class each instance keeps a
     * reference to its AppBarHelper.
     */
    public class StatusBarView extends View {

        public StatusBarView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public StatusBarView(Context context) {
            super(context);
        }
    }
}
