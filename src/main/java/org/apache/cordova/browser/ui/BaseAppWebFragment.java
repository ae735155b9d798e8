package org.apache.cordova.browser.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.zentaFen.view.dialog.ZZCProgressDialog;

import org.apache.cordova.browser.controller.BaseWebViewController;
import org.apache.cordova.browser.loader.WebViewLoaderQueue;
import org.greenrobot.eventbus.EventBus;

/**
 * The app's web page fragment: a progress dialog, the page told when it is shown or hidden, and
 * the next queued page loaded when this one finishes or fails.
 */
public abstract class BaseAppWebFragment<C extends BaseWebViewController> extends AppCordovaFragment<C> {
    protected ZZCProgressDialog mProgressDialog;
    protected boolean shouldLoadAgain;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // shouldRegisterEventBus must return the same value here and in onDestroy.
        if (shouldRegisterEventBus()) EventBus.getDefault().register(this);
    }

    /** True for the pages with @Subscribe methods; EventBus refuses any other. */
    public boolean shouldRegisterEventBus() {
        return false;
    }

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
        if (shouldRegisterEventBus()) EventBus.getDefault().unregister(this);
        // A timed message (pendingMessage) outlives a removed page until its own autoDismiss.
        if (!isRemoving() || !isProgressDialogShowing() || TextUtils.isEmpty(mProgressDialog.pendingMessage)) {
            hideProgressDialog();
        }
        super.onDestroy();
    }
}
