/*
 * Web controller for the alert popup: it has no loading or error view, its WebView is transparent,
 * and history is cleared each time content shows, so back never returns to an earlier page.
 */
package com.zentaFen.feature.browser.alert;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.cordova.browser.controller.BaseWebViewController;

public class AlertWebViewController extends BaseWebViewController {
    public AlertWebViewController(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    public View createLoadingView() {
        return null;
    }

    @Override
    public View createErrorView() {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWebView.setBackgroundColor(0);
    }

    @Override
    public void showContentView() {
        super.showContentView();

        mWebView.clearHistory();
    }
}
