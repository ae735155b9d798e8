/*
 * Shows a secondary home web page in a Cordova view. newInstance packs the URL, web view id, page
 * id, title and load flag into the arguments; onViewCreated then finds the container and starts
 * Cordova. While it is shown, scrolling and un-hiding keep the status bar style matched to the top
 * bar's opacity. Analytics properties are built from the page's URL and title. EventBus
 * page-communication events are injected into the page as JavaScript.
 */
package com.zentaFen.feature.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.sdk.SubScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.model.PageCommunication;
import com.zentaFen.tool.analytics.PageAnalytics;
import com.zentaFen.view.refresh.SmartRefreshUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

import org.apache.cordova.browser.ui.XSystemWebView;
import org.apache.cordova.util.JSUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@PageAnalytics
public class OtherHomeWebFragment extends SubHomeWebFragment implements SubScreenAutoTracker {
    public static OtherHomeWebFragment newInstance(@NonNull String url, @IdRes int webViewId, String pageId, String pageTitle, boolean loadImmediately) {
        // A null or empty URL fails when the fragment is created rather than later, when the web
        // view tries to load it.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("Url cannot be empty!");
        }
        OtherHomeWebFragment fragment = new OtherHomeWebFragment();
        // The values go into the arguments Bundle so they survive the system recreating the
        // fragment.
        Bundle arguments = new Bundle();
        arguments.putString("param_url", url);
        arguments.putInt("webview_id", webViewId);
        arguments.putString("page_id",pageId);
        arguments.putString("page_title",pageTitle);
        arguments.putBoolean("param_load_immediately_after_inited",loadImmediately);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_web_home;
    }

    @Override
    public JSONObject getTrackProperties() {
        // Builds the properties the analytics SDK attaches to this page. getPageTitle must return
        // non-null here, or toString throws.
        return SATracker.page()
                        .objModule("zzc_rental")
                        .url(getUrl())
                        .title(getPageTitle(getActivity()).toString())
                        .build();
    }

    @Override
    public boolean isPageVisible() {
        // Nested inside a parent, the base check decides. At top level the page counts as visible
        // only once isHiddenChanged is set, so a top-level fragment that was never toggled reports
        // invisible.
        if(getParentFragment() != null) {
            return super.isPageVisible();
        }
        if(isHiddenChanged) {
            return super.isPageVisible();
        }
        return false;
    }

    @Override
    public void onScrollChange(XSystemWebView webView, int l, int t, int oldl, int oldt) {
        super.onScrollChange(webView, l, t, oldl, oldt);
        // Re-evaluated on every scroll because the top bar's alpha is read in
        // updateStatusBarStyle.
        updateStatusBarStyle();
    }

    public final void updateStatusBarStyle(){
        if(getActivity() == null){
            return;
        }
        // Without a top bar event the status bar is left as it is.
        if(topbarEvent == null){
            return;
        }
        boolean isLightTheme = false;
        // A visible top bar with alpha at least 0.5 passes false to setStatusBarDark. For example,
        // alpha 0.6 passes false, while alpha 0.4 or a hidden bar passes true.
        if(topbarLayout != null && topbarLayout.getVisibility() == View.VISIBLE && topbarLayout.getAlpha() >= 0.5f) {
            isLightTheme = true;
        }
        StatusBarUtils.setStatusBarDark(getActivity(), !isLightTheme);
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Applied only when the fragment becomes shown, so a hidden fragment does not change the
        // activity's status bar.
        if(!hidden){
            updateStatusBarStyle();
        }
    }

    @Override
    public boolean shouldRegisterEventBus() {
        // Returning true is what lets onPageEvent receive events.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageEvent(PageCommunication event) {
        // Only the base_pageCommunication action is injected, and only while a web view exists.
        // Events arriving before initCordova has created it are dropped.
        if (TextUtils.equals(event.getAction(), "base_pageCommunication") && mCordovaController.getWebView() != null) {
            JSUtils.loadJavascript(mCordovaController.getWebView(), event.getJsContent());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned before initCordova runs.
        container = view.findViewById(R.id.common_framelayout_container);
        initCordova(savedInstanceState);
        // Applied after initCordova, once the controller and its refresh layout exist.
        SmartRefreshUtils.applyStatusBarPadding(getCordovaController().getRefreshLayout());
    }

}
