/*
 * Controller with the base loading and error UI switched off: the three loading and error hooks do
 * nothing, and createErrorView returns null.
 */
package com.zentaFen.feature.browser;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import org.apache.cordova.browser.controller.BaseWebViewController;

public class CouponWebViewController extends BaseWebViewController {

    public CouponWebViewController(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    public void showLoadingView() {
    }

    @Override
    public void showErrorView() {
    }

    @Override
    public void hideLoadingView() {
    }

    @Override
    public View createErrorView() {
        return null;
    }
}
