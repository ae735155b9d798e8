/*
 * Hosts the login screen and records where the user came from. launchLogin packs the optional
 * source url, the fromWhere tag and the "is_other" flag into the intent. onBeforSetContentView
 * reads that flag and turns the utm query parameters of the source url into a UTMEvent held on the
 * AccountManager singleton, which finish clears again. onCreate places either a LogoutH5Layout or
 * a LogoutLayout in the container according to the flag, and the back icon and status bar follow
 * the same choice. getTrackProperties reports the page to the analytics SDK with the source url
 * and the stored utm parameters.
 */
package com.zentaFen.feature.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.sensorsdata.analytics.android.sdk.SubScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.advert.utils.ChannelUtils;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SAPageEventBuilder;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.analytics.UTMEvent;
import com.zentaFen.feature.language.LanguageBean;
import com.zentaFen.feature.language.MultiLanguageDialog;
import com.zentaFen.feature.mine.LogoutH5Layout;
import com.zentaFen.feature.mine.LogoutLayout;
import com.zentaFen.feature.mine.model.WechatLoginViewModel;
import com.zentaFen.tool.analytics.PageAnalytics;
import com.zentaFen.util.AppUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.DisplayAnimUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 登录页面
 */
@PageAnalytics
public class LoginActivity extends BaseLoginActivity implements SubScreenAutoTracker {

    public static String loginChannel = "ALI";

    public LogoutLayout logoutLayout;

    public boolean isOtherLogin;

    public LogoutH5Layout logoutH5Layout;

    /**
     * Delegates to launchLogin with the same context, url, other-login flag and source tag.
     */
    public static void launchLoginWithFlags(Context context, String loginWebUrl, boolean isOther, boolean flag, String fromWhere) {
        launchLogin(context, loginWebUrl, isOther, fromWhere);
    }

    /**
     * An empty url or source tag is left out of the intent rather than stored as an empty extra.
     */
    public static void launchLogin(Context context, String loginWebUrl, boolean isOther, String fromWhere) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!TextUtils.isEmpty(loginWebUrl)) {
            intent.putExtra("login_web_url", loginWebUrl);
        }

        if (!TextUtils.isEmpty(fromWhere)) {
            intent.putExtra("login_from_where", fromWhere);
        }

        intent.putExtra("is_other", isOther);

        // When the context resolves to a FragmentActivity, the launch goes through it so the open
        // animation can be applied; otherwise the plain context starts the activity without it.
        FragmentActivity activity = ActivityUtils.getFragmentActivity(context);
        if (activity != null) {
            activity.startActivity(intent);
            DisplayAnimUtils.overrideOpenAnim(activity);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public boolean shouldRegisterEventBus() {
        // Needed for onLanguageEvent to receive events.
        return true;
    }

    @Override
    public void onBeforSetContentView() {
        super.onBeforSetContentView();
        isOtherLogin = getIntent().getBooleanExtra("is_other", false);
        // Cleared first so a UTMEvent from an earlier login screen cannot carry over when this url
        // has no utm data.
        AccountManager.getInstance().utmEvent = null;
        if (!TextUtils.isEmpty(loginWebUrl)) {
            // 解析 url 参数，生成 utm 事件数据
            Uri uri = Uri.parse(loginWebUrl);
            Set<String> queryParameterNames = uri.getQueryParameterNames();
            if (queryParameterNames != null && queryParameterNames.size() > 0) {
                if (ChannelUtils.hasLinkUtmProperties(queryParameterNames)) {
                    JSONObject eventProperties = new JSONObject(); // utm 事件属性
                    JSONObject paramsMap = new JSONObject();
                    try {
                        for (String key : queryParameterNames) {
                            // Only keys starting with "utm" are kept. For "?utm_source=ad&page=2",
                            // this adds "$utm_source" and "$latest_utm_source" set to "ad" to the
                            // event properties, and "x-utm-source" set to "ad" to the params map;
                            // "page" is ignored. A key with no value is stored as an empty string.
                            if (key.startsWith("utm")) { // 只保存 utm 开头的
                                String value = uri.getQueryParameter(key);
                                if (value == null) {
                                    value = "";
                                }
                                eventProperties.put("$" + key, value);
                                eventProperties.put("$latest_" + key, value);
                                paramsMap.put("x-" + key.replace('_', '-'), value);
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    // If a put throws partway, the loop stops and the event holds whatever was
                    // added before the failure.
                    AccountManager.getInstance().utmEvent = new UTMEvent(loginWebUrl, eventProperties, paramsMap);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only one of the two layouts is created, depending on the mode, so either may be null.
        if (logoutLayout != null) {
            logoutLayout.unregisterEvents();
        }
        if (logoutH5Layout != null) {
            logoutH5Layout.unregisterEvents();
        }
    }


    /**
     * Priority 1 with POSTING delivery lets this handler run ahead of default-priority subscribers
     * and cancel the event, which EventBus allows only from POSTING handlers. Type 2 events
     * therefore open the language dialog here and do not reach those subscribers.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    public void onLanguageEvent(LanguageBean languageEvent) {
        if (2 == languageEvent.getType()) {
            EventBus.getDefault().cancelEventDelivery(languageEvent);
            new MultiLanguageDialog(this).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        initStatusBar();

        final AppCompatImageView backImageView = (AppCompatImageView) findViewById(R.id.iv_back);
        backImageView.setOnClickListener(this);

        SystemBarInsetsUtils.applyTopPaddingInsets(backImageView, backImageView.getPaddingTop());

        FrameLayout contentLayout = (FrameLayout) findViewById(R.id.common_framelayout_container);
        AppUtils.attachFunTestEntrance(contentLayout);

        // Other-login mode uses the close icon and the H5 layout. Both variants get the source url
        // and are inserted at index 0, so views already in the container draw above them.
        if (isOtherLogin) {
            backImageView.setImageResource(R.drawable.login_close_black);
            logoutH5Layout = new LogoutH5Layout(this, fromWhere);
            logoutH5Layout.accountUrl = loginWebUrl;
            contentLayout.addView(logoutH5Layout.getLayout(), 0);
            logoutH5Layout.onVisibilityChanged(false);
        } else {
            logoutLayout = new LogoutLayout(this, fromWhere);
            logoutLayout.accountUrl = loginWebUrl;
            contentLayout.addView(logoutLayout.getLayout(), 0);
            logoutLayout.onVisibilityChanged(false);
        }

        // Registered as a lifecycle observer so the view model receives this activity's lifecycle
        // events.
        WechatLoginViewModel wechatLoginViewModel = ViewModelProviders.of(this).get(WechatLoginViewModel.class);
        getLifecycle().addObserver(wechatLoginViewModel);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.iv_back:
                // 用 back 替代返回按钮事件
                onBackPressed();
                // The close click is tracked only when the screen was opened from the home header
                // search.
                if ("frc_home_header_search".equals(fromWhere)) {
                    SATracker.click()
                            .category("搜索登录页")
                            .action("click")
                            .label("APP搜索登录页-关闭")
                            .track(v);
                }
                break;
        }
    }


    @Override
    public boolean onCreateCommonAppBar() {
        // 关闭 标题栏
        return false;
    }

    @Override
    public void setupStatusBar() {
        // In other-login mode the bar is colored black, with 0 as the last argument when the light
        // status bar could be set and 70 when it could not; otherwise the normal edge-to-edge
        // setup is reused.
        if (isOtherLogin) {
            if (StatusBarUtils.setLightStatusBar(LoginActivity.this, true)) {
                StatusBarUtils.setColor(this, Color.BLACK, 0);
            } else {
                StatusBarUtils.setColor(this, Color.BLACK, 70);
            }
        } else {
            initStatusBar();
        }
    }

    @Override
    public void finish() {
        // The utm data belongs to this login attempt only, so it is dropped when the screen
        // closes, before the close animation is applied.
        super.finish();
        AccountManager.getInstance().utmEvent = null;
        DisplayAnimUtils.overrideCloseAnim(this);
    }

    public final void initStatusBar() {
        StatusBarUtils.setLightStatusBar(LoginActivity.this, true);
        SystemBarInsetsUtils.makeWindowEdgeToEdge(this);
    }

    @Override
    public boolean needsContentInsets() {
        return false;
    }

    @Override
    public JSONObject getTrackProperties() {
        Uri.Builder builder = new Uri.Builder()
                .scheme("zentafen")
                .authority("native.to")
                .appendPath("login");
        if (!TextUtils.isEmpty(loginWebUrl)) {
            // 将 url 使用 参数信息保存
            builder.appendQueryParameter("sourceUrl", loginWebUrl);
        }

        SAPageEventBuilder pageEventBuilder = SATracker.page()
                .objModule("zzc_rental")
                .url(builder.toString())
                .objType("zentafen://native.to/main/index/login")
                .objId("zentafen://native.to/main/index/login")
                .title("login");
        // The params of the UTMEvent stored in onBeforSetContentView are attached to the page
        // event when one exists.
        if (AccountManager.getInstance().utmEvent != null) {
            UTMEvent utmEvent = AccountManager.getInstance().utmEvent;
            pageEventBuilder.properties(utmEvent.getParams());
        }
        return pageEventBuilder.enableUpdateUtm(false)
                .enableMergeUtm(false)
                .build();
    }
}
