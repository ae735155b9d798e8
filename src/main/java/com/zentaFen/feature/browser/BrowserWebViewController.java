/*
 * Web view controller for the browser fragment. It finds the horizontal progress bar in the
 * inflated layout and passes loading start and end to the host when the host is a
 * MultiBrowserActivity.
 */
package com.zentaFen.feature.browser;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentaFen.R;

import org.apache.cordova.browser.controller.BaseWebViewController;

public class BrowserWebViewController extends BaseWebViewController {

    public BrowserWebViewController(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the base class's progress field from this layout; without pb_loading_horizontal
        // the field ends up null.
        mHorizontalPb = (ProgressBar) view.findViewById(R.id.pb_loading_horizontal);
    }

    @Override
    public void showLoadingView() {
        super.showLoadingView();
        if (mActivity instanceof MultiBrowserActivity) {
            ((MultiBrowserActivity) mActivity).showLoadingView();
        }
    }

    @Override
    public void hideLoadingView() {
        super.hideLoadingView();
        // When loading ends, the host is asked to show its title layout; the host has no separate
        // hide call.
        if (mActivity instanceof MultiBrowserActivity) {
            ((MultiBrowserActivity) mActivity).showTitleLayout();
        }
    }
}
