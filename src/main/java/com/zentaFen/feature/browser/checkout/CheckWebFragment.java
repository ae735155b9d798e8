/*
 * Shows a web page in a frame-layout container through a transparent web controller, with a
 * progress dialog that appears when the view is created and closes when the page finishes loading.
 * onCreateView shows the dialog, onViewCreated places the controller's view in the container and
 * starts it, and reloadUrl can later swap the URL, clear back history and load again at once.
 */
package com.zentaFen.feature.browser.checkout;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentaFen.R;
import com.zentaFen.feature.browser.TransparentWebViewController;

import org.apache.cordova.browser.ui.BaseAppWebFragment;

public class CheckWebFragment extends BaseAppWebFragment<TransparentWebViewController> {

    @Override
    public int getLayoutId() {
        return R.layout.common_framelayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base setup so that the container from getLayoutId's layout can be found.
        initWebView(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @NonNull
    @Override
    public TransparentWebViewController createCordovaController() {
        return new TransparentWebViewController(mActivity);
    }

    private void initWebView(Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) findViewById(R.id.common_framelayout_container);
        // Order matters: the controller's view goes into the container first, then this fragment
        // is registered as the client callback so that onPageFinished reaches it, and init runs
        // last.
        mCordovaController.inflateView(rootView, savedInstanceState);
        mCordovaController.setWebClientCallback(this);
        mCordovaController.init();
    }

    @Override
    public void load(boolean init) {
        // The init flag is ignored, so every call loads at once.
        mWebViewLoader.loadNow();
    }

    public void reloadUrl(String url) {
        // A null or empty url keeps the URL already set, so reloadUrl(null) just reloads the
        // current page.
        if (!TextUtils.isEmpty(url)) {
            setUrl(url);
        }
        // Clears the back/forward list before loading, so going back cannot return to pages from
        // the earlier load.
        mWebViewLoader.getWebView().clearHistory();
        load(true);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A clickable root takes the touches itself, so they do not fall through to views beneath
        // the fragment.
        view.setClickable(true);
        // Closed again in onPageFinished.
        showProgressDialog(null);
        return view;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        hideProgressDialog();
    }
}
