/*
 * Adapts the base Cordova web view controller for the home screen. It targets the wv_home view,
 * supplies a loading view, gives home page loads a longer timeout and turns on pull-to-refresh
 * once the base view setup has run.
 */
package com.zentaFen.feature.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentaFen.R;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.browser.controller.BaseWebViewController;

public class HomeWebViewController extends BaseWebViewController {

    public HomeWebViewController(@NonNull Activity activity) {
        super(activity);
        mWebViewId = R.id.wv_home;
    }

    @Override
    public View createLoadingView() {
        return View.inflate(mActivity, R.layout.view_loading, null);
    }
    @Override
    public CordovaWebView makeWebView() {
        CordovaWebView webView = super.makeWebView();
        //首页Web增加访问耗时时间
        preferences.set("LoadUrlTimeoutValue", 60000);
        return webView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Done after the base onViewCreated so the refresh layout already exists when it is
        // enabled.
        mRefreshLayout.setEnabled(true);
    }
}
