package org.apache.cordova.browser.ui;

import android.webkit.WebView;

import com.zentaFen.view.dialog.ZZCProgressDialog;

import org.apache.cordova.browser.controller.BaseWebViewController;
import org.apache.cordova.browser.loader.WebViewLoaderQueue;

/**
 * The app's web page fragment: a progress dialog, the page told when it is shown or hidden, and
 * the next queued page loaded when this one finishes or fails.
 */
public abstract class BaseAppWebFragment<C extends BaseWebViewController> extends AppCordovaFragment<C> {
    protected ZZCProgressDialog mProgressDialog;
    protected boolean shouldLoadAgain;

    public ZZCProgressDialog createProgressDialog() {
        return new ZZCProgressDialog(mActivity);
    }

    public boolean isProgressDialogShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    public void showProgressDialog(String text) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = createProgressDialog();
        }
        mProgressDialog.setMessage(text);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (isProgressDialogShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /** Loads the page if needed; without a loader yet, the load is remembered for later. */
    @Override
    public void load(boolean first) {
        if (mWebViewLoader != null) {
            shouldLoadAgain = false;
            mWebViewLoader.load(first);
        } else {
            shouldLoadAgain = true;
        }
    }

    /** Like load, but the loader reloads even a page it has loaded already. */
    public void loadMust(boolean first) {
        if (mWebViewLoader != null) {
            shouldLoadAgain = false;
            mWebViewLoader.loadMust(first);
        } else {
            shouldLoadAgain = true;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibilityChanged(!hidden);
    }

    @Override
    public void onPageResume(boolean first) {
        super.onPageResume(first);
        if (!first) {
            onVisibilityChanged(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        onVisibilityChanged(false);
    }

    @Override
    public void onVisibilityChanged(boolean show) {
        if (mCordovaController != null) {
            mCordovaController.onVisibilityChanged(show);
        }
    }

    public void onVisibilityChanged(String visibility) {
        if (mCordovaController != null) {
            mCordovaController.onVisibilityChanged(visibility);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        WebViewLoaderQueue.getInstance().popAndLoadUrl();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        WebViewLoaderQueue.getInstance().popAndLoadUrl();
    }

    @Override
    public void onDestroy() {
        hideProgressDialog();
        super.onDestroy();
    }
}
