/*
 * Provides the web tab page hosted by DrivingGroupFragment. newInstance packs the URL, webview id,
 * page id and title, and a load flag into the arguments, and the parent sets the bar colour and
 * topbar config before the view exists. In onViewCreated the top bar takes that colour but starts
 * fully transparent, `topBarLight` records whether the colour is light, and menu buttons are built
 * from the config. As the bar's alpha changes, and when the page becomes visible, it calls the
 * parent's updateTabStyle, so the parent must be a DrivingGroupFragment. Becoming visible also
 * resumes the Cordova controller, loads the page if needed and drains the shared loader queue.
 */
package com.zentaFen.feature.driving;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentaFen.R;
import com.zentaFen.feature.customservice.repository.bean.TopbarConfig;
import com.zentaFen.feature.home.SubHomeWebFragment;
import com.zentaFen.feature.topbar.TopbarEvent;
import com.zentaFen.feature.topbar.TopbarMenuInfo;
import com.zentaFen.feature.topbar.TopbarMenuPresenter;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

import java.util.List;

import org.apache.cordova.browser.controller.CordovaController;
import org.apache.cordova.browser.loader.WebViewLoader;
import org.apache.cordova.tool.WebViewLoaderQueue;

public class DrivingHomeWebFragment extends SubHomeWebFragment {

    public LinearLayout leftLayout, rightLayout;
    public TopbarConfig topbarConfig;
    @ColorInt
    public int backgroundColor;

    /**
     * True when the bar colour is not dark at threshold 60, so the parent's tabs switch to dark
     * text once the bar is mostly opaque.
     */
    public boolean topBarLight;

    public static DrivingHomeWebFragment newInstance(@NonNull String url, @IdRes int webViewId, String pageId, String pageTitle, boolean loadImmediately) {
        // Only an empty URL is rejected, so the other arguments are passed through as given.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("Url cannot be empty!");
        }
        DrivingHomeWebFragment fragment = new DrivingHomeWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("param_url", url);
        bundle.putInt("webview_id", webViewId);
        bundle.putString("page_id", pageId);
        bundle.putString("page_title", pageTitle);
        bundle.putBoolean("param_load_immediately_after_inited", loadImmediately);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_web_home2;
    }

    @Override
    public boolean isPageVisible() {
        return getUserVisibleHint() && super.isPageVisible();
    }

    @Override
    public void updateTopbarAlpha(float alpha, ViewGroup topbarLayout, TopbarEvent topbarEvent) {
        super.updateTopbarAlpha(alpha, topbarLayout, topbarEvent);
        // After the base class updates the bar, the tabs go dark only for a light bar with alpha
        // above 0.5; for example, alpha 0.7 sends (true, 0.7) and alpha 0.3 sends (false, 0.3).
        if (this.topbarLayout == null) {
            return;
        }
        ((DrivingGroupFragment) getParentFragment()).updateTabStyle(topBarLight && this.topbarLayout.getAlpha() > 0.5,
                this.topbarLayout.getAlpha());
    }

    public void setBarColor(@ColorInt int color) {
        backgroundColor = color;
    }

    public void setTopbarConfig(TopbarConfig topbarConfig) {
        this.topbarConfig = topbarConfig;
    }

    public final void setupTopbarMenus() {
        // Menus need both the config set by the parent and a top bar to place them in.
        if (topbarConfig == null || topbarLayout == null) {
            return;
        }

        TopbarMenuPresenter.OnItemEventListener onItemEventListener = new TopbarMenuPresenter.OnItemEventListener() {
            @Override
            public void onItemClick(View v, TopbarMenuInfo item, int position, boolean isRight) {
                // A tap opens the item's URL, and onItemEvent is left empty.
                AppUrlUtils.openUrlIfValid(ActivityUtils.findActivity(v.getContext()), item.url, false);
            }

            @Override
            public void onItemEvent(View v, TopbarMenuInfo item, int position, boolean isRight) {

            }
        };

        List<TopbarMenuInfo> leftInfos = topbarConfig.left;
        // Each side is built only when its list is non-empty, and the left and right lists go into
        // their own containers.
        if (leftInfos != null && leftInfos.size() > 0) {
            new TopbarMenuPresenter()
                    .setActivity(mActivity)
                    .setMenuInfos(topbarConfig.left)
                    .setDefaultIconRes(0, 0)
                    .setItemClickListener(onItemEventListener)
                    .setMainContainer(leftLayout);
        }
        List<TopbarMenuInfo> rightInfos = topbarConfig.right;
        if (rightInfos != null && rightInfos.size() > 0) {
            new TopbarMenuPresenter()
                    .setActivity(mActivity)
                    .setMenuInfos(topbarConfig.right)
                    .setDefaultIconRes(0, 0)
                    .setItemClickListener(onItemEventListener)
                    .setMainContainer(rightLayout);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs before the init check so that a newly visible page whose light bar is already
        // opaque re-applies dark tabs, since the tab style is shared across sibling pages.
        if (isVisibleToUser && topBarLight && this.topbarLayout != null && this.topbarLayout.getAlpha() > 0.5) {
            ((DrivingGroupFragment) getParentFragment()).updateTabStyle(true, this.topbarLayout.getAlpha());
        }
        // Before the web view is initialised, only the tab styling above applies.
        if (!isInited()) {
            return;
        }

        if (isVisibleToUser) {
            if (mCordovaController == null) {
                return;
            }
            mCordovaController.onResume();
            mCordovaController.onVisibilityChanged(true);
            if (mWebViewLoader != null) {
                // Reloads when the page has never loaded or is flagged to load again; the shared
                // queue is then popped either way.
                if (mWebViewLoader.isNeverLoad() || shouldLoadAgain) {
                    load(true);
                }
                WebViewLoaderQueue.getInstance().popAndLoadUrl();
            }
            // fragment被选中了
            notifyTabSelected();
        } else if (mCordovaController != null) {
            // 隐藏
            mCordovaController.onVisibilityChanged(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Being shown while not the current pager page skips the base handling, so off-screen tabs
        // do not react.
        if (!hidden && !getUserVisibleHint()) {
            return;
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adds a 4 dp inset on the outer edge of each menu container.
        int margin = SizeUtils.dp2px(4);
        leftLayout = view.findViewById(R.id.leftLayout);
        ((ViewGroup.MarginLayoutParams) leftLayout.getLayoutParams()).leftMargin = margin;
        rightLayout = view.findViewById(R.id.rightLayout);
        ((ViewGroup.MarginLayoutParams) rightLayout.getLayoutParams()).rightMargin = margin;
        // The colour comes from setBarColor, which must be called before the view is created to
        // take effect.
        if (backgroundColor != 0) {
            topBarLight = !StatusBarUtils.isDarkColor(backgroundColor, 60);
            if (topbarLayout != null) {
                topbarLayout.setBackgroundColor(backgroundColor);
                // The bar starts transparent, and updateTopbarAlpha later raises its alpha.
                topbarLayout.setAlpha(0);
            }
        }
        View topbarTitleView = this.topbarTitleView;
        if (topbarTitleView != null) {
            topbarTitleView.setVisibility(View.GONE);
        }
        container = view.findViewById(R.id.common_framelayout_container);
        // The container must be found before initCordova, and the menus are built after the base
        // class has set up the top bar.
        initCordova(savedInstanceState);
        setupTopbarMenus();
    }
}
