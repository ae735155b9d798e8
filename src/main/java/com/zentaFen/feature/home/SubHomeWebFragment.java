/*
 * Base for home tab pages that host a Cordova web view. onCreate reads the url, page id, title,
 * load mode and web view id from the arguments, and backs out when there are none; onViewCreated
 * sizes the tab bar and topbar and sets the title. initCordova inflates the controller into
 * container, sets the URL and hooks scrolling, so a tab either loads at once or waits until first
 * shown; a shown tab also pops the shared WebViewLoaderQueue. Scroll offsets fade the topbar, and
 * an accepted TopbarEvent supplies its title, fade thresholds and click target.
 */
package com.zentaFen.feature.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentaFen.R;
import com.zentaFen.feature.topbar.TopbarEvent;
import com.zentaFen.model.PageVisibilityEvent;
import com.zentaFen.model.TabbarEvent;
import com.zentaFen.util.JSUtils;
import com.zentaFen.util.LogUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.ViewUtils;

import org.apache.cordova.browser.loader.WebViewLoaderQueue;
import org.apache.cordova.browser.ui.BaseAppWebFragment;
import org.apache.cordova.browser.ui.BrowserInfo;
import org.apache.cordova.browser.ui.XSystemWebView;
import org.apache.cordova.plugin.TabbarPlugin;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.apache.cordova.util.AppUrlUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 首页Tab中承载网页的子fragment
 * <p>
 * 通过setTopbarEvent更新topbar信息，onScrollChange调用updateTopbarAlpha处理滚动渐变
 */
public abstract class SubHomeWebFragment extends BaseAppWebFragment<HomeWebViewController> implements XSystemWebView.OnScrollChangeListener {
    /**
     * 每个Tab对应的唯一id标识
     */
    public String pageId;
    public String pageTitle;
    /**
     * WebView的父容器
     */
    public ViewGroup container;
    /**
     * Cordova是否已初始化
     */
    public boolean inited;
    /**
     * Used by createCordovaController; loadArguments replaces it only when the arguments contain
     * webview_id.
     */
    public int webViewId = R.id.wv_home;
    /**
     * Stays null when the layout has no topbarLayout view; no click listener is set and the fade
     * does nothing then.
     */
    @Nullable
    public ViewGroup topbarLayout;

    @Nullable
    public TextView topbarTitleView;

    /**
     * Last event accepted by setTopbarEvent, that is, one with a non-empty id; while it is null
     * the topbar fade does not run.
     */
    @Nullable
    public TopbarEvent topbarEvent;

    /**
     * Posted companion of the insets listener: sizes the bar from the activity's navigation bar
     * height, with negative values counted as zero.
     */
    private void applyTabBarInset(View view, int tabbar_height) {
        final int navH = SystemBarInsetsUtils.getNavigationBarHeight(mActivity);
        SystemBarInsetsUtils.setHeight(view, tabbar_height + Math.max(0, navH));
    }

    public final void setupTabBar(@NonNull View rootView) {
        final View tabBg = rootView.findViewById(R.id.tab_bg);
        if (tabBg == null) {
            return;
        }
        // Captured once so the listener and the posted call both add the inset to the same base
        // height.
        final int tabbar_height = SystemBarInsetsUtils.getLayoutHeight(tabBg, getResources().getDimensionPixelSize(R.dimen.app_tabbar_height));
        SystemBarInsetsUtils.setNavigationBarInsetsListener(tabBg, (v, statusBarH, insets) -> {
            SystemBarInsetsUtils.setHeight(v, tabbar_height + Math.max(0, statusBarH));
        });
        tabBg.post(() -> applyTabBarInset(tabBg, tabbar_height));
    }

    /**
     * The controller gets webViewId as it stands when this is called, so an id from the arguments
     * applies only if loadArguments has already run.
     */
    @NonNull
    @Override
    public HomeWebViewController createCordovaController() {
        final HomeWebViewController c = new HomeWebViewController(mActivity);
        c.setWebViewId(webViewId);
        return c;
    }

    public String getPageId() {
        return pageId;
    }

    /**
     * 优先使用布局中设置的高度
     *
     * 如果没有设置，直接返回app_topbar_height即可
     */
    public final int getTopbarHeight(@NonNull View v) {
        final ViewGroup.LayoutParams lp = v.getLayoutParams();
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) count as unset, so only an explicit height such
        // as 120px is returned; otherwise the app_topbar_height dimension is used.
        final int customHeight = lp == null ? 0 : lp.height < 0 ? 0 : lp.height;
        if (customHeight > 0) {
            return customHeight;
        }
        return getResources().getDimensionPixelSize(R.dimen.app_topbar_height);
    }

    /**
     * Returns true whenever a bundle exists, even with keys absent (those fields become null);
     * returns false when there are no arguments or reading throws, after logging the exception.
     */
    public boolean loadArguments() {
        try {
            final Bundle args = getArguments();
            if (args != null) {
                mUrl = args.getString("param_url");
                mBrowserInfo = new BrowserInfo(mUrl);
                pageId = args.getString("page_id");
                pageTitle = args.getString("page_title");
                loadImmediately = args.getBoolean("param_load_immediately_after_inited", loadImmediately);
                if (args.containsKey("webview_id")) {
                    webViewId = args.getInt("webview_id", R.id.wv_home);
                }
                return true;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    /**
     * The container field must be assigned before this runs, since the controller inflates its
     * view into it.
     */
    public void initCordova(Bundle savedInstanceState) {
        mCordovaController.inflateView(container, savedInstanceState);
        mCordovaController.setWebClientCallback(this);
        //需要在inflateView()后面执行
        mCordovaController.init();
        //初始化后再setUrl
        mWebViewLoader.setUrl(mUrl);
        // Set only after the URL is in place, so a true isInited lets onHiddenChanged load
        // straight away.
        inited = true;
        mCordovaController.getWebView().setOnScrollChangeListener(this);
    }

    public boolean shouldDeferLoad() {
        return false;
    }

    public boolean isLoadImmediately() {
        return loadImmediately;
    }

    public boolean isInited() {
        return inited;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // A deferred tab loads when first shown (or a reload is pending), then the shared
            // queue goes on with its next URL.
            if (isInited() && mWebViewLoader != null) {
                // An inited tab that has loaded before is not reloaded on each show unless a
                // reload is pending.
                if (mWebViewLoader.isNeverLoad() || shouldLoadAgain) {
                    load(true);
                }
                // Popped on every show of an inited tab, whether or not this tab loaded just now.
                WebViewLoaderQueue.getInstance().popAndLoadUrl();
            } else {
                // Shown before its view exists: onActivityCreated loads it.
                shouldLoadAgain = true;
            }
            notifyTabSelected();
        }
    }

    /**
     * Does nothing without a controller. Once the client can interact, it tells the page which tab
     * was selected, through TabbarPlugin when the web view has one and otherwise by firing
     * app:tabBarClick with the page id; the PageVisibilityEvent is posted either way.
     */
    public void notifyTabSelected() {
        if (mCordovaController == null) {
            return;
        }
        if (mCordovaController.getClientInfo().canInteractive()) {
            TabbarPlugin tabbarPlugin = BasePlugin.getInstance(mCordovaController.getCordovaWebView(), TabbarPlugin.class);
            if (tabbarPlugin != null) {
                tabbarPlugin.onTabbarSelected(getPageId());
            } else {
                JSUtils.triggerJsEvent(mCordovaController.getWebView(), "app:tabBarClick", PluginResponse.success(getPageId()).toString());
            }
        }
        {
            PageVisibilityEvent event = new PageVisibilityEvent();
            event.setMainView(mCordovaController.getWebView());
            EventBus.getDefault().post(event);
        }
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTabBar(view);
        topbarLayout = view.findViewById(R.id.topbarLayout);
        if (topbarLayout != null) {
            topbarLayout.setOnClickListener(this);
            SystemBarInsetsUtils.applyHeightInsetsWithTranslation(topbarLayout, getTopbarHeight(topbarLayout));
        }

        topbarTitleView = view.findViewById(R.id.topbarTitleTv);
        if (topbarTitleView != null) {
            final CharSequence title = getPageTitle(Utils.getContext());
            topbarTitleView.setText(title);
        }
    }

    /**
     * Precedence is a non-empty topbarEvent title, then a non-empty pageTitle, then the superclass
     * title; an event with no title and pageTitle Home yields Home.
     */
    @Override
    public CharSequence getPageTitle(Context context) {
        if (topbarEvent != null && !TextUtils.isEmpty(topbarEvent.getTitle())) {
            return topbarEvent.getTitle();
        }
        if (!TextUtils.isEmpty(pageTitle)) {
            return pageTitle;
        }
        return super.getPageTitle(context);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.topbarLayout) {
            // The topbar event's title doubles as the link to open.
            String link = topbarEvent == null ? null : topbarEvent.getTitle();
            //如果link跟当前的相同则不触发
            if (!TextUtils.isEmpty(link) && !TextUtils.equals("#", link) && !AppUrlUtils.equalsUrl(mUrl, link)) {
                // Opens only a non-empty link that is not # and differs from mUrl; anything else,
                // including having no topbarEvent, scrolls the web view to the top.
                com.zentaFen.util.AppUrlUtils.openUrlAsPush(getActivity(), link, true);
            } else if (mCordovaController != null) {
                ViewUtils.scrollToTop(mCordovaController.getWebView());
            }
        }
    }

    /**
     * Ignores null events and events without an id, leaving the previous one in force; an accepted
     * event refreshes the title view at once.
     */
    public void setTopbarEvent(TopbarEvent event) {
        if (event == null || TextUtils.isEmpty(event.getId())) {
            return;
        }

        topbarEvent = event;
        if (this.topbarTitleView != null) {
            final CharSequence pageTitle = getPageTitle(Utils.getContext());
            this.topbarTitleView.setText(pageTitle);
        }
    }

    public void onTabbarReload(TabbarEvent event) {
        if (event != null) {
            String reloadId = event.getReloadId();
            // Reloads only the tab whose page id matches the event's reload id, passing whether
            // the fragment is visible now.
            if (TextUtils.equals(getPageId(), reloadId) && mCordovaController != null) {
                loadMust(isVisible());
            }
        }
    }

    @Override
    public void onScrollChange(XSystemWebView view, int l, int t, int oldl, int oldt) {
        updateTopbarAlpha(t, topbarLayout, topbarEvent);
    }

    /**
     * @param scrollY 滚动距离
     * @param layout 顶部导航的父容器
     * @param topbarOption 顶部导航配置信息
     * 1.scrollY < SizeUtils.dp2px(topbarOption.getLeftWidth())，则不显示layout
     * 2.scrollY > SizeUtils.dp2px(topbarOption.getHeight())，则按最大透明度显示layout
     * 3.scrollY处于中间，则透明度渐变
     */
    public void updateTopbarAlpha(float scrollY, ViewGroup layout, TopbarEvent topbarOption) {
        // Unlike the native version, nothing changes when the layout is missing, the page title is
        // empty, or no topbar event has been accepted; there is no default option.
        if (layout != null && !TextUtils.isEmpty(getPageTitle(Utils.getContext()))) {
            if (topbarOption == null) {
                return;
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
                final float alpha = (scrollY - startY) / dy;
                final float maxAlpha = topbarOption.getOpacity();
                layout.setAlpha(alpha > maxAlpha ? maxAlpha : alpha);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Deferred tabs load when first shown; one already shown before its view existed loads here.
        if (loadImmediately || shouldLoadAgain && !isHidden()) {
            // Reached when loadImmediately is set, or when a reload is pending and the fragment is
            // not hidden, since && binds tighter than ||.
            load(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate, so mUrl, pageId and webViewId are already set
        // when the superclass's onCreate runs; with no arguments the activity handles a back press
        // instead.
        if (!loadArguments()) {
            mActivity.onBackPressed();
            return;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNewPage(WebView webview, String url) {
        // Pages opened from the web view are handed to the app router with this fragment's
        // activity.
        com.zentaFen.util.AppUrlUtils.routeAndOpen(getActivity(), url);
    }
}
