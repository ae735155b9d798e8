/*
 * Wraps the web view controller with loading, error and content states, an optional thin progress
 * bar and optional pull-to-refresh. onCreateView asks the subclass for its content view and builds
 * a LoadingHelper around it with the loading and error views made here. The show, hide and get
 * methods pass through to that helper, so they do nothing or return null until onCreateView has
 * run. The progress bar's enabled flag gates updates: loadUrl, reload and showLoadingView set it,
 * and onProgressChanged clears it when progress reaches 100 and the bar fades out.
 */
package org.apache.cordova.browser.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.apache.cordova.browser.ui.ILceView;
import org.apache.cordova.ex.R;
import org.apache.cordova.tool.LoadingHelper;

/**
 * 带加载、错误视图及下拉刷新的封装
 */
public abstract class LCEWebViewController extends WebViewController implements ILceView, SwipeRefreshLayout.OnRefreshListener {

    protected static final String TAG = "LCEWebViewController";

    /**
     * Thin page-load bar; null turns off all bar handling, and its enabled flag marks a load whose
     * progress should still be drawn.
     */
    protected ProgressBar mHorizontalPb;

    /**
     * Built in onCreateView; every view-state method checks it for null, so calls made earlier are
     * ignored.
     */
    protected LoadingHelper mLoadingHelper;

    /**
     * Optional pull-to-refresh wrapper; null turns off all refresh-spinner handling.
     */
    @Nullable
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    public LCEWebViewController(@NonNull Activity activity) {
        super(activity);
    }

    public View createErrorView() {
        View errorView = View.inflate(mActivity, R.layout.view_error, null);
        // The retry button goes through reload, so it also re-enables the progress bar before the
        // page reloads.
        errorView.findViewById(R.id.error_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        return errorView;
    }

    /**
     * Called once per onCreateView, before the loading helper is built; the helper wraps the
     * returned view.
     */
    public abstract View createContentView();

    public View createLoadingView() {
        return View.inflate(mActivity, R.layout.view_loading, null);
    }

    /**
     * Each getter returns null until onCreateView has created the loading helper.
     */
    public View getContentView() {
        if (mLoadingHelper != null) {
            return mLoadingHelper.getContentView();
        }

        return null;
    }

    public View getEmptyView() {
        if (mLoadingHelper != null) {
            return mLoadingHelper.getEmptyView();
        }

        return null;
    }

    public View getErrorView() {
        if (mLoadingHelper != null) {
            return mLoadingHelper.getErrorView();
        }

        return null;
    }

    public View getLoadingView() {
        if (mLoadingHelper != null) {
            return mLoadingHelper.getLoadingView();
        }

        return null;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    @Override
    public void hideContentView() {
        if (mLoadingHelper != null) {
            mLoadingHelper.hideContentView();
        }
    }

    @Override
    public void hideLoadingView() {
        if (mLoadingHelper != null) {
            mLoadingHelper.hideLoadingView();
        }
        // A finished load also ends a running pull-to-refresh spinner, so both indicators stop
        // together.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void loadUrl(String url) {
        // Re-enable the bar before loading so onProgressChanged draws progress for the new page.
        if (mHorizontalPb != null) {
            mHorizontalPb.setEnabled(true);
        }
        super.loadUrl(url);

    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = createContentView();
        mLoadingHelper = new LoadingHelper.Builder(mActivity)
                .setLoadingView(createLoadingView())
                .setErrorView(createErrorView())
                .create();

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The helper's wrapper view fills the container in both directions; the container itself
        // is returned and becomes the root view.
        container.addView(mLoadingHelper.createView(contentView), params);

        return container;
    }


    public void onProgressChanged(WebView view, int progress) {
        if (mHorizontalPb != null && mHorizontalPb.isEnabled()) {
            // Progress is raised to at least 20 and never drops below the bar's current value, so
            // the bar shows early movement and never steps back; reports of 5, 40 then 30 draw 20,
            // 40, 40.
            progress = Math.max(progress, 20);
            progress = Math.max(progress, mHorizontalPb.getProgress());
            if (progress == 100) {
                float alpha = mHorizontalPb.getAlpha();
                // Only a fully opaque, visible bar is filled and faded out over 500 ms; disabling
                // it means later reports for this load are ignored.
                if (alpha == 1f && mHorizontalPb.getVisibility() == View.VISIBLE) {
                    mHorizontalPb.setProgress(progress);
                    mHorizontalPb.setEnabled(false);
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mHorizontalPb, "alpha", alpha, 0f).setDuration(500);
                    objectAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // After the fade the bar is hidden, opaque and empty again, ready for
                            // the next load to start from zero.
                            mHorizontalPb.setVisibility(View.GONE);
                            mHorizontalPb.setAlpha(1f);
                            mHorizontalPb.setProgress(0);
                        }
                    });
                    objectAnimator.start();
                }
            } else {
                mHorizontalPb.setProgress(progress);
                mHorizontalPb.setAlpha(1f);
                mHorizontalPb.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        // If the page is already interactive the error is passed on as a finished page, so the
        // loaded content stays; otherwise the status becomes -1 and the error goes to the
        // callback, or to the base handling when there is none.
        if (getClientInfo().canInteractive()) {
            // 页面已经加载完成,再错误页面显示之前加载
            if (mWebClientCallback != null) {
                mWebClientCallback.onPageFinished(mWebView, failingUrl);
            }
        } else {
            getClientInfo().setWebStatus(-1);
            if (mWebClientCallback != null) {
                mWebClientCallback.onReceivedError(mWebView, errorCode, description, failingUrl);
            } else {
                super.onReceivedError(errorCode, description, failingUrl);
            }
        }
    }

    @Override
    public void onRefresh() {
        reload();
        if (mSwipeRefreshLayout != null) {
            // The spinner is cleared 2000 ms after the reload starts, whatever its state;
            // hideLoadingView or showErrorView can clear it sooner.
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 2000);
        }
    }

    @Override
    public void reload() {
        if (mHorizontalPb != null) {
            mHorizontalPb.setEnabled(true);
        }
        super.reload();
    }

    @Override
    public void showContentView() {
        if (mLoadingHelper != null) {
            mLoadingHelper.showContentView();
        }
    }

    @Override
    public void showErrorView() {
        if (mLoadingHelper != null) {
            mLoadingHelper.showErrorView();
        }
        // The error state also hides and empties the bar and stops the refresh spinner, so no
        // indicator keeps running over the error view.
        if (mHorizontalPb != null) {
            mHorizontalPb.setVisibility(View.GONE);
            mHorizontalPb.setProgress(0);
        }
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showLoadingView() {
        if (mHorizontalPb != null) {
            // Enable the bar first so progress from the coming load is drawn while the loading
            // view shows.
            mHorizontalPb.setEnabled(true);
        }
        if (mLoadingHelper != null) {
            mLoadingHelper.showLoadingView();
        }
    }
}
