/*
 * Hosts a web page as a coupon popup on top of the home screen, using the Cordova controller from
 * BaseAppWebFragment. onCreate reads the arguments set by newInstance. onViewCreated inflates the
 * web view into contentContainer, and onActivityCreated starts the load. Content stays hidden,
 * behind a progress dialog when showImmediately is set, until a ShowCouponEvent for this
 * controller arrives; showContent then reveals it, and on the home page stores show time, token
 * and history once. Back, dialog cancel and load errors post a CouponEvent with show false, and
 * the closing flag blocks later state changes.
 */
package com.zentaFen.feature.home;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import cn.dreamtobe.kpswitch.IPanelHeightTarget;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.zentaFen.R;
import com.zentaFen.feature.browser.CouponWebViewController;
import com.zentaFen.feature.homenative.MainFragment;
import com.zentaFen.model.CouponEvent;
import com.zentaFen.model.ShowCouponEvent;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.LogUtils;
import com.zentaFen.view.dialog.ZZCProgressDialog;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.SPUtils;

import org.apache.cordova.browser.ui.BaseAppWebFragment;
import org.apache.cordova.browser.ui.BrowserInfo;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CouponFragment extends BaseAppWebFragment<CouponWebViewController> implements IPanelHeightTarget {

    public static final String PARAM_SHOW_IMMEDIATELY = "param_show_immediately_after_inited";
    public static final String PARAM_PAGE_ID = "param_page_id";
    public static final String PARAM_COUPON_ACTIVITY_TOKEN = "param_coupon_activity_token";
    public static final String PARAM_COUPON_HISTORY_DATA = "param_coupon_history_data";

    /**
     * When false, loading runs without showing the root or the progress dialog, and showing waits
     * for a ShowCouponEvent.
     */
    public boolean showImmediately = true;
    /**
     * Set in onCreate so the first keyboard callback is ignored. That callback also clears the
     * flag.
     */
    public boolean suppressKeyboardPadding;
    public String pageId;
    public String activityToken;
    public String historyData;
    /**
     * loadFailed is set by showErrorState and cleared by load. closing is set by onBackPressed and
     * makes the show* methods return early until load clears it.
     */
    public boolean loadFailed, closing;
    public boolean mainVisible;
    /**
     * Records a show request that arrived while the home main page was visible. It is acted on
     * when that page becomes hidden.
     */
    public boolean pendingShowCoupon;
    /**
     * Makes showContent write the popup preferences at most once per fragment instance.
     */
    public boolean activityTokenSaved;
    public ViewGroup contentContainer;
    public ConstraintLayout rootLayout;
    /**
     * Defaults to wv_home and is replaced only when the arguments contain "webview_id".
     */
    public int webViewId = R.id.wv_home;

    /**
     * Throws on an empty url. The url is stored under "param_url", which parseArguments reads
     * back; "webview_id" is not set here.
     */
    public static CouponFragment newInstance(@NonNull String url, boolean showImmediately, String pageId, String activityToken, String historyData) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("Url cannot be empty!");
        }
        CouponFragment fragment = new CouponFragment();
        Bundle args = new Bundle();
        args.putString("param_url", url);
        args.putBoolean(PARAM_SHOW_IMMEDIATELY, showImmediately);
        args.putString(PARAM_PAGE_ID, pageId);
        args.putString(PARAM_COUPON_HISTORY_DATA, historyData);
        args.putString(PARAM_COUPON_ACTIVITY_TOKEN, activityToken);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns false only when there are no arguments or reading them throws. An empty url still
     * returns true but leaves mBrowserInfo and the other fields unchanged.
     */
    private boolean parseArguments() {
        try {
            Bundle args = getArguments();
            if (args == null)
                return false;

            mUrl = args.getString("param_url");
            if (!TextUtils.isEmpty(mUrl)) {
                mBrowserInfo = new BrowserInfo(mUrl);
                showImmediately = args.getBoolean(PARAM_SHOW_IMMEDIATELY, true);
                pageId = args.getString(PARAM_PAGE_ID, null);
                historyData = args.getString(PARAM_COUPON_HISTORY_DATA);
                activityToken = args.getString(PARAM_COUPON_ACTIVITY_TOKEN);

                if (args.containsKey("webview_id")) {
                    webViewId = args.getInt("webview_id",R.id.wv_home);
                }
            }
            return true;
        } catch (Exception e) {
            LogUtils.errorWithThrowable("parse fragment args error", e);
            return false;
        }
    }

    /**
     * Hides the dialog, then posts a close event that carries this fragment's controller view so
     * receivers can tell which popup it concerns.
     */
    private void closeCoupon() {
        hideProgressDialog();
        CouponEvent event = new CouponEvent();
        event.show = false;
        event.iControllerView = mCordovaController.getControllerView();
        EventBus.getDefault().post(event);
    }

    @NonNull
    @Override
    public CouponWebViewController createCordovaController() {
        return new CouponWebViewController(mActivity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_coupon;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getHeight() {
        return 0;
    }

    /**
     * Without an activity, or on the first callback after onCreate, only the flag is cleared.
     * Otherwise, while the keyboard shows, the bottom padding equals the keyboard height, and it
     * drops back to 0 when the keyboard hides.
     */
    @Override
    public void onKeyboardShowing(boolean success) {
        if (getActivity() == null || suppressKeyboardPadding) {
            suppressKeyboardPadding = false;
            return;
        }
        if (success) {
            contentContainer.setPadding(0, 0, 0, KeyboardUtil.getKeyboardHeight(getActivity()));
        } else {
            contentContainer.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Stops a load that is still running before treating the cancel as a back press, which marks
     * the popup closing and posts the close event.
     */
    public final void onProgressDialogCancel(DialogInterface dialog) {
        if (mWebViewLoader.isLoading()) {
            mCordovaController.getWebView().stopLoading();
        }
        onBackPressed();
    }

    /**
     * Acts only when a show is pending and the main page has just become hidden. It then shows the
     * content and unregisters the listener, so this happens once.
     */
    public final void onMainVisibilityChanged(MainFragment fragment, boolean visible) {
        mainVisible = visible;
        if (pendingShowCoupon && !visible) {
            showContent();
            fragment.setPageHiddenChangeListener(null);
        }
    }

    @Override
    public void load(boolean resetView) {
        // Clearing closing and loadFailed first lets a reload after a close or an error show
        // again.
        closing = false;
        loadFailed = false;
        showLoadingState();
        super.load(resetView);
    }

    public void reloadPage(boolean force, boolean showImmediately) {
        this.showImmediately = showImmediately;
        load(force);
    }

    @Override
    public ZZCProgressDialog createProgressDialog() {
        // Made cancelable so a stuck load can be backed out of. Cancelling routes through
        // onProgressDialogCancel.
        ZZCProgressDialog pd = super.createProgressDialog();
        pd.setCancelable(true);

        pd.setOnCancelListener(dialog -> onProgressDialogCancel(dialog));

        return pd;
    }

    public void showErrorState() {
        // Clearing shouldLoadAgain happens even when the popup is already closing.
        shouldLoadAgain = false;
        if (closing) {
            return;
        }
        loadFailed = true;
        rootLayout.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.INVISIBLE);
        if (mProgressDialog == null) {
            mProgressDialog = createProgressDialog();
        }
        // closeCoupon hides the progress dialog, so it has to run before showDefault or the error
        // dialog would be hidden again straight away.
        closeCoupon();
        mProgressDialog.showDefault();
    }

    public void showLoadingState() {
        // With showImmediately false, the page loads silently and the views are left as they are.
        if (closing || !showImmediately) {
            return;
        }
        rootLayout.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.INVISIBLE);
        showProgressDialog(null);
    }

    public void showContent() {
        if (closing) {
            return;
        }
        rootLayout.setVisibility(View.VISIBLE);
        if (contentContainer.getVisibility() != View.VISIBLE) {
            contentContainer.setVisibility(View.VISIBLE);
        }
        hideProgressDialog();
        // 首页弹窗：保存展示时间、活动token和历史数据
        if (TextUtils.equals("home", pageId) && !activityTokenSaved) {
            SharedPreferences sp = SPUtils.getSharedPreferences("ZZCPopupActivities");
            String popUpTime = DateUtils.currentTimeMillis() + "";
            sp.edit().putString("key_mall_activity_show_time", popUpTime).apply();
            if (!TextUtils.isEmpty(activityToken)) {
                sp.edit().putString("key_app_activity_token", activityToken).apply();
            }
            if (!TextUtils.isEmpty(historyData)) {
                sp.edit().putString("key_history_data", historyData).apply();
            }
            activityTokenSaved = true;
        }
    }

    @Override
    public void onNewPage(WebView view, String url) {
        // Links that open a new page are handed to AppUrlUtils.routeAndOpen with the host
        // activity.
        AppUrlUtils.routeAndOpen(getActivity(), url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Passes an empty failing url to the superclass, then switches to the error state.
        super.onReceivedError(view, errorCode, description, "");
        showErrorState();
    }

    @Override
    public void refreshHeight(int keyboardStatus) {

    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the back press. Setting closing first makes later show* calls do
        // nothing.
        closing = true;
        closeCoupon();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        suppressKeyboardPadding = true;
        // Without arguments the host activity goes back.
        if (!parseArguments()) {
            // super.onCreate runs on both paths because a Fragment must call through to it.
            super.onCreate(savedInstanceState);
            mActivity.onBackPressed();
            return;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so contentContainer, rootLayout and the web view already exist
        // when showLoadingState touches them.
        load(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        super.onPageStarted(view, url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 清除软键盘留下的底部间距
        contentContainer.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentContainer = view.findViewById(R.id.common_framelayout_container);
        rootLayout = view.findViewById(R.id.root);

        // Registers this fragment as the panel height target, so keyboard changes reach
        // onKeyboardShowing.
        KeyboardUtil.attach(getActivity(), this);
        // Must follow the findViewById calls, because the controller inflates its view into
        // contentContainer.
        initWebView(savedInstanceState);

        // For a delayed home popup, the MainFragment at the home tab index is watched for
        // visibility. The host must then be a HomeActivity, or the cast throws.
        if (!showImmediately) {
            HomeActivity activity = (HomeActivity) getActivity();
            if (activity != null && "home".equals(pageId)) {
                int index = TabsPresenter.getTabIndex(pageId);
                Fragment f = activity.getTabFragments().get(index);
                if (f instanceof MainFragment) {
                    MainFragment mf = (MainFragment) f;
                    mf.setPageHiddenChangeListener((visible) -> onMainVisibilityChanged(mf, visible));
                }
            }
        }
    }

    @Override
    public boolean shouldRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowCoupon(ShowCouponEvent event) {
        if (event != null && event.show) {
            // Events for other controllers' views are ignored. On the home page, while the main
            // page is visible, the show is deferred; otherwise it happens at once.
            if (event.iControllerView.equals(mCordovaController.getControllerView())) {
                if (TextUtils.equals(pageId, "home") && mainVisible) {
                    pendingShowCoupon = true;
                } else {
                    showContent();
                }
            }
        }
    }

    private void initWebView(Bundle savedInstanceState) {
        // Inflates into the container, wires callbacks and initializes before styling the web view
        // and setting the url. The actual load starts later in load.
        mCordovaController.inflateView(contentContainer, savedInstanceState);
        mCordovaController.setWebClientCallback(this);
        mCordovaController.init();
        mCordovaController.getWebView().setBackgroundColor(Color.TRANSPARENT);
        mWebViewLoader.setUrl(mUrl);
    }

}
