/*
 * Handles the web view callbacks for a Cordova page by passing them to the LCE controller, which
 * switches between the loading, content and error views. It also keeps the last received page
 * title for getPageTitle. onControllerCreated builds a WebViewLoader around the activity and the
 * controller once a controller exists. Each callback checks mCordovaController for null before
 * using it, so no controller work happens without one.
 */
package org.apache.cordova.browser.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.WorkerThread;

import org.apache.cordova.browser.client.H5Status;
import org.apache.cordova.browser.client.IWebViewCallback;
import org.apache.cordova.browser.client.WebClientCallback;
import org.apache.cordova.browser.controller.LCEWebViewController;
import org.apache.cordova.browser.loader.WebViewLoader;
import org.apache.cordova.util.AppUrlUtils;

public abstract class AppCordovaActivity<C extends LCEWebViewController> extends BaseCordovaActivity<C> implements IWebViewCallback {
    protected String mWebTitle;
    protected WebViewLoader mWebViewLoader;

    @Override
    public CharSequence getPageTitle(Context context) {
        // The stored web title is used when there is no controller or the client reports no error;
        // after an error the base class title is returned.
        if (mCordovaController == null || !mCordovaController.getClientInfo().isError()) {
            return mWebTitle;
        }
        return super.getPageTitle(context);
    }

    @Override
    public void onBackPressed() {
        // The controller gets the back press first, and the activity handles it only when the
        // controller returns false.
        if (mCordovaController != null && mCordovaController.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onControllerCreated(Bundle savedInstanceState) {
        super.onControllerCreated(savedInstanceState);
        if(mCordovaController != null) {
            mWebViewLoader = new WebViewLoader(this, mCordovaController);
        }
    }

    @Override
    @WorkerThread
    public void onMonitorLoadError(String url) {

    }

    @Override
    @WorkerThread
    public void onMonitorResourceTiming(String url) {

    }

    @Override
    public void onNewPage(WebView view, String url) {
        if(mCordovaController != null) {
            // Records from the new URL whether the previous page should refresh, before the
            // controller handles the page.
            mCordovaController.getClientInfo().setShouldRefreshPreviousPage(AppUrlUtils.shouldRefreshPreviousPage(url));
            mCordovaController.onNewPage(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if(mCordovaController != null) {
            // Content is shown only once the client reports it can interact; the loading view is
            // hidden in every case.
            if (mCordovaController.getClientInfo().canInteractive()) {
                mCordovaController.showContentView();
            }
            mCordovaController.hideLoadingView();
        }
    }

    @Override
    public void onPageResume(boolean show) {
        super.onPageResume(show);
        if(mCordovaController != null) {
            mCordovaController.onPageResume(show);
            // Reloads only when show is false and mBrowserInfo asks for a refresh on resume; a
            // null mBrowserInfo means no reload.
            if (!show && mBrowserInfo != null && mBrowserInfo.shouldRefreshOnResume()) {
                mCordovaController.reload();
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        if(mCordovaController != null) {
            mCordovaController.showLoadingView();
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if(mCordovaController != null) {
            mCordovaController.onProgressChanged(view, newProgress);
        }
    }

    @Override
    @WorkerThread
    public void onReadyStateChanged(WebView view, String url, H5Status status) {
        // This runs on a worker thread, so view changes are posted with runOnUiThread. Any status
        // other than LOADING shows the content and hides the loading view.
        if(mCordovaController != null && status != H5Status.LOADING) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCordovaController.showContentView();
                    mCordovaController.hideLoadingView();
                }
            });
        }
    }

    @Override
    @WorkerThread
    public void onReceiveJavascriptValue(WebView view, String url, String callbackId, String jsonStr) {

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if(mCordovaController != null) {
            mCordovaController.showErrorView();
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // The title is kept even without a controller, and its arrival also hides the loading
        // view.
        mWebTitle = title;
        if(mCordovaController != null) {
            mCordovaController.hideLoadingView();
        }
    }

    @Override
    public void onResetUI(WebView view, String url) {

    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback) {
        if(mCordovaController != null) {
            // A new WebClientCallback is built for each request; false is returned when there is
            // no controller to show the chooser.
            return new WebClientCallback(mCordovaController).onShowFileChooser(webView, filePathCallback);
        }
        return false;
    }

    @Override
    public boolean openFileChooser(ValueCallback<Uri> uriValueCallback, String acceptType, String capture) {
        if(mCordovaController != null) {
            return new WebClientCallback(mCordovaController).openFileChooser(uriValueCallback, acceptType, capture);
        }
        return false;
    }
}
