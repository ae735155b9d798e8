/*
 * Hosts one page inside MultiBrowserActivity. newInstance puts the URL and load flag in the
 * arguments, onCreate parses them, onViewCreated inflates and initializes the web view, and
 * onActivityCreated subscribes to the shared BrowserModel and loads if asked. Page finish,
 * main-frame errors and titles are reported back to the activity. Topbar events from the model
 * decide whether this fragment's web view owns the topbar. Once it does, each scroll change
 * recomputes the topbar alpha through the activity and applies it.
 */
package com.zentaFen.feature.browser;

import android.app.Activity;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.zentaFen.R;
import com.zentaFen.feature.topbar.TopbarEvent;
import com.zentaFen.util.LogUtils;

import org.apache.cordova.browser.client.H5Status;
import org.apache.cordova.browser.ui.BaseAppWebFragment;
import org.apache.cordova.browser.ui.BrowserInfo;
import org.apache.cordova.browser.ui.XSystemWebView;
import org.apache.cordova.util.AppUrlUtils;

public class BrowserFragment extends BaseAppWebFragment<BrowserWebViewController>
        implements XSystemWebView.OnScrollChangeListener {

    /**
     * Frame layout that holds the web view; applyTopbarEvent changes its top margin.
     */
    public ViewGroup container;
    public MultiBrowserActivity activity;
    public KPSwitchPanelLinearLayout panelLayout;
    /**
     * Last topbar event that matched this fragment's web view. It stays null until such an event
     * arrives, and while it is null scroll changes are ignored.
     */
    public TopbarEvent topbarEvent;
    /**
     * Topbar alpha from the last computation, starting fully opaque at 1.
     */
    public float topbarRatio = 1F;
    public BrowserModel model;

    private void observeTopbarEvents() {
        // The model is scoped to the activity, so every fragment in it sees the same topbar stream
        // and has to check whether an event is meant for its own web view.
        model = ViewModelProviders.of(activity).get(BrowserModel.class);
        // Tying the observer to the view lifecycle stops delivery once the view is destroyed. A
        // newly started observer also receives the latest event that was already posted.
        model.getTopbarLiveData().observe(getViewLifecycleOwner(), topbarEvent -> applyTopbarEvent(topbarEvent));
    }

    @NonNull
    @Override
    public BrowserWebViewController createCordovaController() {
        return new BrowserWebViewController(activity);
    }

    @Override
    public boolean onBackPressed() {
        // An open switch panel is closed first, and that consumes the back press.
        if (panelLayout != null && panelLayout.getVisibility() == View.VISIBLE) {
            panelLayout.setVisibility(View.GONE);
            return true;
        }
        return super.onBackPressed();
    }

    public float getTopbarRatio() {
        return topbarRatio;
    }

    public static @NonNull
    BrowserFragment newInstance(@NonNull String url, boolean loadImmediately) {
        // A null or empty URL throws here instead of yielding a fragment with nothing to load.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("Url cannot be empty!");
        }
        BrowserFragment fragment = new BrowserFragment();
        Bundle arguments = new Bundle();
        arguments.putString("param_url", url);
        arguments.putBoolean("param_load_immediately_after_inited", loadImmediately);
        fragment.setArguments(arguments);
        return fragment;
    }

    public boolean parseArguments() {
        try {
            BaseBundle arguments = getArguments();
            if (arguments != null) {
                mUrl = arguments.getString("param_url");
                mBrowserInfo = new BrowserInfo(mUrl);
                // The field's current value is used when the key is missing.
                loadImmediately = arguments.getBoolean("param_load_immediately_after_inited", loadImmediately);
                return true;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // False means there were no arguments or reading them failed; onCreate then backs out of
        // the page.
        return false;
    }

    public void setupWebView(Bundle savedInstanceState) {
        // This runs from onViewCreated, so the container is already found and the loader has its
        // URL before onActivityCreated may call load.
        mCordovaController.inflateView(container, savedInstanceState);
        mCordovaController.setWebClientCallback(this);
        mCordovaController.init();
        mWebViewLoader.setUrl(mUrl);
        mCordovaController.getWebView().setOnScrollChangeListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_browser;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        observeTopbarEvents();
        if (loadImmediately) {
            load(true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is cast, so any host that is not a MultiBrowserActivity throws
        // ClassCastException here.
        this.activity = (MultiBrowserActivity) activity;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = view.findViewById(R.id.common_framelayout_container);
        setupWebView(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onAttach runs before onCreate, so activity is already set when bad arguments make this
        // fragment ask it to go back. super.onCreate runs on both branches.
        if (!parseArguments()) {
            super.onCreate(savedInstanceState);
            activity.onBackPressed();
        } else {
            super.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onReadyStateChanged(WebView view, String readyState, H5Status h5Status) {
        super.onReadyStateChanged(view, readyState, h5Status);
        // Only ready-state codes above 2 count as loaded. The report is moved onto the UI thread
        // with runOnUiThread.
        if (h5Status.getCode() > 2) {
            activity.runOnUiThread(() -> activity.onFragmentLoaded(this, view));
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.onFragmentLoaded(this, view);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Errors are passed on only when they come from this fragment's own web view.
        if (view == mCordovaController.getWebView()) {
            activity.onFragmentLoaded(this, view);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // Subresource HTTP errors are ignored; only a main-frame failure on this web view is
        // reported as the end of loading.
        if (view == mCordovaController.getWebView() && request.isForMainFrame()) {
            activity.onFragmentLoaded(this, view);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        activity.onReceivedTitle(view, title);
    }

    @Override
    public void onScrollChange(XSystemWebView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // With no topbar event, this fragment does not drive the topbar, so scrolling leaves the
        // alpha alone.
        if (topbarEvent == null) {
            return;
        }
        topbarRatio = activity.computeTopbarAlpha(scrollY, topbarEvent);
        activity.setTopbarAlpha(topbarRatio);
    }

    public final void applyTopbarEvent(TopbarEvent event) {
        if (event == null || event.getWebView() == null) {
            return;
        }
        View eventWebView = event.getWebView().getView();
        if ((eventWebView == null) || (mCordovaController == null)) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        // An event for another web view only pushes this container below the topbar, and only
        // while this fragment has never claimed an event. A fragment that already holds one keeps
        // its margin.
        if (eventWebView != mCordovaController.getWebView()) {
            if (topbarEvent == null) {
                layoutParams.topMargin = activity.getTopbarTotalHeight();
            }
            return;
        }
        // Claiming the event lets the page run under the topbar, with a zero top margin.
        layoutParams.topMargin = 0;
        XSystemWebView webView = mCordovaController.getWebView();
        // Opacity is reset to 1 on the event first. The alpha is then computed from the current
        // scroll, so the topbar matches the page position right away.
        event.setOpacity(1F);
        topbarEvent = event;
        topbarRatio = activity.computeTopbarAlpha(webView.getScrollY(), topbarEvent);
        webView.setOnScrollChangeListener(this);
        // The ratio is stored even when the page is not visible, so getTopbarRatio can still
        // return it later.
        if (isPageVisible()) {
            activity.setTopbarAlpha(topbarRatio);
        }
    }

    public boolean needsLoad() {
        // A load is needed only when the web view is not already on mUrl and the loader reports
        // that a load must happen. A null loader means no load.
        return !(AppUrlUtils.equalsUrl(mCordovaController.getWebView().getUrl(), mUrl)) && mWebViewLoader != null && mWebViewLoader.loadMust(true);
    }
}
