/*
 * Builds the fragment's view from getLayoutId and wraps it in an AppBarHelper when
 * onCreateCommonAppBar returns true. onViewCreated then finds the toolbar and passes it to
 * onToolbarCreated, whose default makes the navigation button trigger the activity's back press.
 */
package org.apache.cordova.browser.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.zentaFen.R;
import com.calneno.common.tool.AppBarHelper;

import org.apache.cordova.browser.controller.BaseWebViewController;

public abstract class AppBarWebFragment<C extends BaseWebViewController> extends BaseAppWebFragment<C> {
    protected Toolbar mToolbar;
    protected AppBarHelper mAppBarHelper;


    public boolean getFitSystemWindows() {
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        // A layout id of 0 or less returns a null view.
        if (layoutId > 0) {
            if (onCreateCommonAppBar()) {
                mAppBarHelper = new AppBarHelper(mActivity, layoutId);
                return mAppBarHelper.applyStatusBarStyle(getFitSystemWindows());
            } else {
                return inflater.inflate(layoutId, container, false);
            }
        }
        return null;
    }

    /**
     * 如果是在onCreateView()方法后mToolbar就不为空,需要重写此方法做其它的设置
     * @param toolbar
     */
    public void onToolbarCreated(Toolbar toolbar) {
        toolbar.setNavigationOnClickListener(v -> mActivity.onBackPressed());
        if (mAppBarHelper != null) {
            mAppBarHelper.getBottomLine().setVisibility(View.VISIBLE);
        }
    }

    /**
     * 如果不需要系统默认的标题栏，则此方法需返回true
     * @return
     */
    public abstract boolean onCreateCommonAppBar();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must give the same answer as in onCreateView; if it returns true here when no
        // helper was built there, a NullPointerException follows.
        if (onCreateCommonAppBar()) {
            mToolbar = mAppBarHelper.getToolbar();
        } else {
            try {
                // The cast to Toolbar happens inside the try, so a common_toolbar of another view
                // type is caught and mToolbar stays null.
                mToolbar = view.findViewById(R.id.common_toolbar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mToolbar != null) {
            onToolbarCreated(mToolbar);
        }
    }

}
