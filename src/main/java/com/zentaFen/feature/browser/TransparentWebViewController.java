/*
 * Web view controller that shows no error or loading view and makes the web view and its refresh
 * layout transparent once the base view is built. It also clears the back history whenever content
 * is shown.
 */
package com.zentaFen.feature.browser;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.cordova.browser.controller.BaseWebViewController;

public class TransparentWebViewController extends BaseWebViewController {

    public TransparentWebViewController(@NonNull Activity context) {
        super(context);
    }

    @Override
    public View createErrorView() {
        return null;
    }

    @Override
    public View createLoadingView() {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mWebView != null) {
            mWebView.setBackgroundColor(Color.TRANSPARENT);
        }
        if (mRefreshLayout != null) {
            mRefreshLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void showContentView() {
        super.showContentView();
        if (mWebView != null) {
            // Clearing here means back navigation cannot return to pages that were loaded before
            // the content became visible.
            mWebView.clearHistory();
        }
    }
}
