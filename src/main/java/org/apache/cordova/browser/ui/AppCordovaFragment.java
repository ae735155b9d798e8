package org.apache.cordova.browser.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.cordova.browser.client.H5Status;
import org.apache.cordova.browser.client.IWebViewCallback;
import org.apache.cordova.browser.client.WebClientCallback;
import org.apache.cordova.browser.controller.LCEWebViewController;
import org.apache.cordova.browser.loader.WebViewLoader;
import org.apache.cordova.util.AppUrlUtils;

/**
 * A fragment whose web page lives in a controller: the controller and its loader are made in
 * onCreate, the page's events show and hide the controller's views (as AppCordovaActivity does),
 * and the fragment's lifecycle goes to the controller.
 */
public abstract class AppCordovaFragment<C extends LCEWebViewController> extends BaseFragment implements IWebViewCallback {
    protected C mCordovaController;
    protected WebViewLoader mWebViewLoader;
    protected BrowserInfo mBrowserInfo;
    protected String mUrl;
    protected String mWebTitle;
    protected boolean loadImmediately = true;

    @NonNull
    public abstract C createCordovaController();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCordovaController = createCordovaController();
        mCordovaController.setControllerView(this);
        mWebViewLoader = new WebViewLoader(mActivity, mCordovaController);
        if (mUrl != null) {
            mWebViewLoader.setUrl(mUrl);
        }
    }

    public C getCordovaController() {
        return mCordovaController;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
        if (mWebViewLoader != null) {
            mWebViewLoader.setUrl(url);
        }
    }

    /** Loads the page (at the queue's head when first) if it was never loaded or its URL changed. */
    public void load(boolean first) {
        if (mWebViewLoader != null) {
            mWebViewLoader.load(first);
        }
    }

    @Override
    public CharSequence getPageTitle(android.content.Context context) {
        if (mCordovaController != null && !mCordovaController.getClientInfo().isError() && !TextUtils.isEmpty(mWebTitle)) {
            return mWebTitle;
        }
        return super.getPageTitle(context);
    }

    @Override
    public boolean onBackPressed() {
        return mCordovaController != null && mCordovaController.onBackPressed();
    }

    @Override
    public void onPageResume(boolean first) {
        super.onPageResume(first);
        if (mCordovaController != null) {
            mCordovaController.onPageResume(first);
            if (!first && mBrowserInfo != null && mBrowserInfo.shouldRefreshOnResume()) {
                mCordovaController.reload();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mCordovaController != null) {
            mCordovaController.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCordovaController != null) {
            mCordovaController.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCordovaController != null) {
            mCordovaController.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mCordovaController != null) {
            mCordovaController.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCordovaController != null) {
            mCordovaController.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCordovaController != null) {
            mCordovaController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onMonitorLoadError(String json) {
    }

    @Override
    public void onMonitorResourceTiming(String json) {
    }

    @Override
    public void onNewPage(WebView view, String url) {
        if (mCordovaController != null) {
            mCordovaController.getClientInfo().setShouldRefreshPreviousPage(AppUrlUtils.shouldRefreshPreviousPage(url));
            mCordovaController.onNewPage(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        if (mCordovaController != null) {
            mCordovaController.showLoadingView();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mCordovaController != null) {
            if (mCordovaController.getClientInfo().canInteractive()) {
                mCordovaController.showContentView();
            }
            mCordovaController.hideLoadingView();
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (mCordovaController != null) {
            mCordovaController.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReadyStateChanged(WebView view, String url, H5Status status) {
        if (mCordovaController != null && status != H5Status.LOADING && mActivity != null) {
            mActivity.runOnUiThread(() -> {
                mCordovaController.showContentView();
                mCordovaController.hideLoadingView();
            });
        }
    }

    @Override
    public void onReceiveJavascriptValue(WebView view, String url, String callbackId, String jsonStr) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mCordovaController != null) {
            mCordovaController.showErrorView();
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        mWebTitle = title;
        if (mCordovaController != null) {
            mCordovaController.hideLoadingView();
        }
    }

    @Override
    public void onResetUI(WebView view, String url) {
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback) {
        return mCordovaController != null && new WebClientCallback(mCordovaController).onShowFileChooser(webView, filePathCallback);
    }

    @Override
    public boolean openFileChooser(ValueCallback<Uri> uriValueCallback, String acceptType, String capture) {
        return mCordovaController != null && new WebClientCallback(mCordovaController).openFileChooser(uriValueCallback, acceptType, capture);
    }
}
