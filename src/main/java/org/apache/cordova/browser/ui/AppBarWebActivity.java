/*
 * Attaches a toolbar to the activity's content. When onCreateCommonAppBar returns true, each
 * setContentView overload wraps the layout or view in an AppBarHelper and takes that helper's
 * toolbar. Otherwise it sets the content unchanged and looks the toolbar up by
 * R.id.common_toolbar. Each overload then calls onAfterSetContentView, which makes the toolbar the
 * support action bar and, in edge-to-edge mode, fits the toolbar's height and top padding to the
 * system bar insets.
 */
package org.apache.cordova.browser.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.zentaFen.R;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.tool.AppBarHelper;

import org.apache.cordova.browser.controller.BaseWebViewController;

public abstract class AppBarWebActivity<C extends BaseWebViewController> extends BaseAppWebActivity<C> {
    protected AppBarHelper mAppBarHelper;
    protected Toolbar mToolbar;

    private void applyToolbarSystemBarInsets(final Toolbar toolbar) {
        if (!shouldEnableEdgeToEdge() || toolbar == null) {
            return;
        }
        // Gets a content height from the toolbar and the app_topbar_height dimension, then applies
        // it together with the toolbar's current top padding.
        final int suggestedContentHeight = SystemBarInsetsUtils.getLayoutHeight(
                toolbar,
                getResources().getDimensionPixelSize(R.dimen.app_topbar_height)
        );
        SystemBarInsetsUtils.applyHeightAndTopPaddingInsets(
                toolbar,
                suggestedContentHeight,
                toolbar.getPaddingTop()
        );
    }

    /**
     * Passed to applyStatusBarStyle when the common app bar wraps the content; subclasses can
     * override it.
     */
    public boolean getFitSystemWindows() {
        return true;
    }

    @Override
    public void onAfterSetContentView() {
        super.onAfterSetContentView();
        // A null toolbar, meaning no common bar and no common_toolbar view, skips both the hook
        // and the inset adjustment.
        if (mToolbar != null) {
            onToolbarCreated(mToolbar);
            applyToolbarSystemBarInsets(mToolbar);
        }
    }

    /**
     * 如果是在setContentView()之后mToolbar就不为空(mToolbar已执行setSupportActionBar()),需要重写此方法做其它的设置
     *
     * @param toolbar
     */
    public void onToolbarCreated(Toolbar toolbar) {
        // An override that skips super leaves the toolbar unset as the action bar.
        this.setSupportActionBar(toolbar);
        // mAppBarHelper is only assigned when onCreateCommonAppBar() returns true.
        if (mAppBarHelper != null) {
            mAppBarHelper.getBottomLine().setVisibility(View.VISIBLE);
        }
    }

    /**
     * 如果不需要系统默认的状态栏和ToolBar，则此方法需返回true
     *
     * @return
     */
    public abstract boolean onCreateCommonAppBar();

    @Override
    public void setContentView(int layoutResId) {
        // This is asked on every call, and a false answer does not reset mAppBarHelper, so a
        // helper from an earlier call stays in place.
        if (onCreateCommonAppBar()) {
            mAppBarHelper = new AppBarHelper(this, layoutResId);
            mToolbar = mAppBarHelper.getToolbar();
            super.setContentView(mAppBarHelper.applyStatusBarStyle(getFitSystemWindows()));
        } else {
            super.setContentView(layoutResId);
            // The generic findViewById result is cast to Toolbar, so a common_toolbar view of
            // another type throws ClassCastException; the catch leaves mToolbar unchanged.
            try {
                mToolbar = findViewById(R.id.common_toolbar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onAfterSetContentView();
    }

    @Override
    public void setContentView(View view) {
        if (onCreateCommonAppBar()) {
            mAppBarHelper = new AppBarHelper(this, view);
            mToolbar = mAppBarHelper.getToolbar();
            super.setContentView(mAppBarHelper.applyStatusBarStyle(getFitSystemWindows()));
        } else {
            super.setContentView(view);
            try {
                mToolbar = findViewById(R.id.common_toolbar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onAfterSetContentView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (onCreateCommonAppBar()) {
            mAppBarHelper = new AppBarHelper(this, view);
            mToolbar = mAppBarHelper.getToolbar();
            super.setContentView(mAppBarHelper.applyStatusBarStyle(getFitSystemWindows()), params);
        } else {
            super.setContentView(view, params);
            try {
                mToolbar = findViewById(R.id.common_toolbar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onAfterSetContentView();
    }

}
