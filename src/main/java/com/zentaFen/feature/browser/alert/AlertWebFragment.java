/*
 * Hosts the alert page in a transparent, clickable web fragment that AlertWebHandler places into
 * the alert container. The URL comes from webHandler.alertBean while the view is set up, so the
 * handler must be attached before the view is created. AlertWebHandler does this before it commits
 * the fragment. Visibility changes reach the base fragment only while the handler's container is
 * visible. The handler is dropped on destroy, after which hide and show requests do nothing.
 */
package com.zentaFen.feature.browser.alert;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentaFen.R;
import com.calneno.common.tool.ThreadManager;

import org.apache.cordova.browser.ui.BaseAppWebFragment;

public class AlertWebFragment extends BaseAppWebFragment<AlertWebViewController> {
    public AlertWebHandler webHandler;

    @Override
    protected int getLayoutId() {
        return R.layout.common_framelayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupWebView(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        load(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    /**
     * The controller inflates into the container, takes this fragment as its web client callback
     * and is initialised before the URL is set. The page itself loads later, in onActivityCreated.
     */
    private void setupWebView(Bundle savedInstanceState) {
        ViewGroup containerView = (ViewGroup) findViewById(R.id.common_framelayout_container);
        mCordovaController.inflateView(containerView, savedInstanceState);
        mCordovaController.setWebClientCallback(this);
        mCordovaController.init();

        setUrl(webHandler.alertBean.url);
    }

    @NonNull
    @Override
    public AlertWebViewController createCordovaController() {
        return new AlertWebViewController(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Clickable so touches on the alert area are taken here instead of passing to views
        // beneath; color 0 is fully transparent.
        view.setClickable(true);
        view.setBackgroundColor(0);

        return view;
    }

    @Override
    public void onVisibilityChanged(boolean show) {
        if (webHandler == null) {
            return;
        }

        View containerView = webHandler.getContainerView();
        if ((containerView != null) && (containerView.getVisibility() == View.VISIBLE)) {
            super.onVisibilityChanged(show);
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void requestHandlerHide() {
        if (webHandler != null) {
            webHandler.hideViewAsync();
        }
    }

    /**
     * An empty URL keeps the current one but still reloads. History is cleared only when the URL
     * actually changed, so back can't return to the previous alert page.
     */
    public void reloadUrl(String url) {
        boolean changed = false;
        if (!TextUtils.isEmpty(url)) {
            changed = !TextUtils.equals(getUrl(), url);
            setUrl(url);
        }

        if (changed) {
            mWebViewLoader.getWebView().clearHistory();
        }

        load(true);
    }

    private void clearWebHistory() {
        mWebViewLoader.getWebView().clearHistory();
    }

    @Override
    public void load(boolean clearHistory) {
        // Loads the currently set URL at once.
        mWebViewLoader.loadNow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webHandler = null;
    }

    /**
     * Asks the handler to show, and posts the history clearing to the UI thread, where WebView
     * calls must run.
     */
    public void showAndClearHistory() {
        if (webHandler == null) {
            return;
        }

        webHandler.scheduleShow(true);
        ThreadManager.runOnUiThread(this::clearWebHistory);
    }
}
