/*
 * Gates startup: the locale is applied to context, resources and inflation, and a launcher intent
 * landing on an existing task just finishes. A stored crash count above 1 shows a clear/skip
 * panel; otherwise the agreement dialog runs first. launchStep gathers bit 0x01 from the config
 * callback and bit 0x02 from tryGoHome, and proceedWhenReady calls ZZCInitializer.completeInit
 * once both are set. Home is opened only by the sticky TaskCompleteBean handler.
 */
package com.zentaFen.feature.home.launch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zentaFen.R;
import com.zentaFen.common.APPSentryHelper;
import com.zentaFen.common.TaskCompleteBean;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.common.ZZCInitializer;
import com.zentaFen.common.base.LegacyBackPressCompat;
import com.zentaFen.feature.home.HomeIntentUtils;
import com.zentaFen.feature.home.TabsPresenter;
import com.zentaFen.feature.home.ad.AdManager;
import com.zentaFen.feature.home.ad.AdViewPageFragment;
import com.zentaFen.feature.language.LanguageManager;
import com.zentaFen.feature.language.locale.LocaleFactory2Wrapper;
import com.zentaFen.feature.language.locale.LocaleResourcesWrapper;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.tool.analytics.PageAnalyticsManager;
import com.zentaFen.util.LogUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.CleanUtils;
import com.calneno.common.util.DisplayAnimUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set by proceedWhenReady; goHome forwards it as param_url ahead of the same extra on the
     * incoming intent.
     */
    public String targetUrl;
    public ViewStub crashViewStub;
    public RelativeLayout crashLayout;

    /**
     * 0x00：冷启动
     * 0x01：配置更新完成
     * 0x02：启动弹窗流程完成
     */
    public int launchStep;

    public Resources wrappedResources;

    @Override
    public void attachBaseContext(Context base) {
        Context wrapped = LanguageManager.getInstance().applyLocale(base);
        super.attachBaseContext(wrapped);
    }

    @Override
    public Resources getResources() {
        if (wrappedResources == null) {
            wrappedResources = new LocaleResourcesWrapper(super.getResources());
        }
        return wrappedResources;
    }

    @Override
    public void onBackPressed() {
        //do nothing
    }

    public AdViewPageFragment adFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the wrapper reaches the inflater before AppCompat sets up
        // its own view factory.
        LocaleFactory2Wrapper.install(getLayoutInflater());

        super.onCreate(savedInstanceState);
        LegacyBackPressCompat.installBackCallback(this);
        // 记录启动页创建次数
        ZZCInitializer.splashCreateCount++;
        // A MAIN/LAUNCHER start on top of an existing task only finishes itself, skipping layout
        // and EventBus registration.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                if (!isFinishing()) {
                    finish();
                }
                ZZCApplication.getInstance().setReady(false);
                return;
            }
        }
        ZZCApplication.getInstance().setReady(false);
        LanguageManager.getInstance().applyLocale(this);

        SystemBarInsetsUtils.makeWindowEdgeToEdge(this);
        StatusBarUtils.setStatusBarLightMode(this, true);
        setContentView(R.layout.layout_splash_main);
        applyLogoInsets();
        crashViewStub = findViewById(R.id.crash_vs);
        // onTaskCompleted is a sticky subscriber, so a TaskCompleteBean already posted as sticky
        // is delivered during this call and goHome runs at once.
        EventBus.getDefault().register(this);  //订阅Eventbus 后续跳转逻辑将使用Eventbus

        SharedPreferences sharedPreferences = SPUtils.getSp("zzc_crash_count_record");
        // A missing key reads as 0; counts of 0 and 1 take the normal path, and 2 or more show the
        // crash panel.
        int crashCount = sharedPreferences.getInt("key_app_crash_count", 0);
        if (crashCount > 1) {
            // crash_layout and the skip button exist only after inflate, so insets and listeners
            // are set here behind a null check.
            crashViewStub.inflate();
            crashLayout = findViewById(R.id.crash_layout);

            //设置安全区域
            applySkipInsets();
            //设置按钮点击事件
            if (crashLayout != null) {
                crashLayout.findViewById(R.id.clearTv).setOnClickListener(this::onClearCrashClicked);
                crashLayout.findViewById(R.id.skipTv)
                        .setOnClickListener(v -> onResetCrashRecordClicked(sharedPreferences, v));
            }
        } else {
            //判断是否首次安装 是->弹协议 不是-> 下一步
            showAgreementOrStart();
        }
    }

    /* 应用 logo 区域的安全区域处理 */
    private void applyLogoInsets() {
        // Originals are captured once, so each inset dispatch adds to them instead of compounding:
        // a height of 200 with a 48 px inset stays 248 however often the listener runs.
        View logoLayout = findViewById(R.id.splash_logo_layout);
        int originalHeight = SystemBarInsetsUtils.getLayoutHeight(logoLayout, 0);
        int originalBottom = logoLayout != null ? logoLayout.getPaddingBottom() : 0;
        SystemBarInsetsUtils.setNavigationBarInsetsListener(logoLayout, (v, bottomInset, insets) -> {
            int newHeight = originalHeight + bottomInset;
            SystemBarInsetsUtils.setHeight(v, newHeight);
            int newBottom = originalBottom + bottomInset;
            SystemBarInsetsUtils.setPaddingBottom(v, newBottom);
        });
    }

    /* 跳过按钮区域的安全区域处理 */
    public final void applySkipInsets() {
        // Same pattern for the bottom margin: 16 plus an inset of 48 gives 64 on every dispatch.
        View skipButton = findViewById(R.id.skipTv);
        int originalMargin = SystemBarInsetsUtils.getBottomMargin(skipButton, 0);
        SystemBarInsetsUtils.setNavigationBarInsetsListener(skipButton, (v, bottomInset, insets) -> {
            int newMargin = originalMargin + bottomInset;
            SystemBarInsetsUtils.setBottomMargin(v, newMargin);
        });
    }

    /**
     * 检查协议以及是否首次进入应用
     */
    public final void showAgreementOrStart() {
        //判断 是否首次安装应用启动 是->弹协议；否->下一步
        if (ZZCInitializer.isAgreementAccepted()) {
            initServices();
        } else {
            HomeAgreementDialog agreementDialog = new HomeAgreementDialog(this, true);
            agreementDialog.setAgreementListener(new HomeAgreementDialog.AgreementOnClickListener() {
                @Override
                public void onAgree() {
                    initServices();
                }

                // Refusing leaves the splash on screen with no further step.
                @Override
                public void onRefuse() {
                    //do nothing
                }
            });
            agreementDialog.show();
        }
    }

    /**
     * 初始化错误监听、网络服务并更新配置，然后执行后续启动流程
     */
    public final void initServices() {
        // Error reporting and networking start before fetchTabs runs; startAdsAndAnalytics does
        // not wait for the onConfigUpdated callback.
        APPSentryHelper.init();
        NetServerApi.getInstance().init();
        TabsPresenter.getInstance().fetchTabs(this::onConfigUpdated);
        startAdsAndAnalytics();
    }

    //点击按钮清理缓存
    private void onClearCrashClicked(View v) {
        // Hiding an inflated ViewStub hides the view it inflated; unlike skip, this leaves the
        // crash counter unchanged.
        CleanUtils.cleanInternalCache();
        crashViewStub.setVisibility(View.GONE);
        showAgreementOrStart();
    }

    /**
     * 重置崩溃记录并进入下一步流程
     *
     * @param sharedPreferences 崩溃记录的SharedPreferences实例
     * @param v                 触发事件的视图对象
     */
    public final void onResetCrashRecordClicked(SharedPreferences sharedPreferences, View v) {
        // clear() empties the whole preference file, so the count reads back as 0.
        sharedPreferences.edit().clear().apply();
        crashViewStub.setVisibility(View.GONE);
        //判断 是否首次安装应用启动 是->弹协议；否->下一步
        showAgreementOrStart();
    }

    /**
     * 执行延迟的启动操作，如广告刷新、页面跳转和统计分析
     */
    public final void startAdsAndAnalytics() {
        //刷新广告
        AdManager.getInstance().refreshAds(false);
        //页面跳转
        tryGoHome(null);
        //统计
        PageAnalyticsManager.getInstance().onResume(this);
    }

    public final void refreshInitializer(boolean isInit) {
        ZZCInitializer.initDeferred();
    }

    /**
     * 需要时显示引导对话框，关闭后继续跳转流程
     *
     * @param url 跳转链接
     * @return 是否显示了对话框
     */
    public final boolean showLaunchDialogIfNeeded(String url) {
        if (GuidePresenter.shouldShowGuide()) {
            // The root view's height goes to setGuideStyle; it is 0 if the root has not been laid
            // out yet.
            int statusHeight = findViewById(R.id.splashRootView).getHeight();
            LaunchDialog launchDialog = new LaunchDialog(this);
            launchDialog.setGuideStyle(statusHeight);
            launchDialog.setShowType(1);
            launchDialog.setAdvert(null);
            launchDialog.setOnLaunchListener(new LaunchDialog.OnLaunchListener() {
                @Override
                public void onLink(String link) {
                    // do nothing
                }

                @Override
                public void onDismiss() {
                    // Re-enters tryGoHome with the same url, which checks shouldShowGuide again
                    // before setting bit 0x02.
                    tryGoHome(url);
                }
            });
            launchDialog.show();
            return true;
        }
        return false;
    }


    @SuppressLint("CheckResult")
    public void tryGoHome(String url) {
        // While the guide shows, bit 0x02 stays unset, so config completion alone cannot proceed.
        if (showLaunchDialogIfNeeded(url)) return;
        launchStep |= 0x02;
        proceedWhenReady(url);
    }

    /**
     * The analytics onPause pairs with the onResume in startAdsAndAnalytics.
     */
    public final void goHome() {
        //请求广告配置信息
        AdvertPresenter.getInstance().fetchAdvertAsync(false);

        Intent homeIntent = HomeIntentUtils.createHomeIntent(this);
        Intent intent = getIntent();
        // URL precedence: targetUrl first, then param_url on the launching intent, else none.
        if (!TextUtils.isEmpty(targetUrl)) {
            homeIntent.putExtra("param_url", targetUrl);
        } else if (intent != null && intent.hasExtra("param_url")) {
            homeIntent.putExtra("param_url",
                    intent.getStringExtra("param_url"));
        }
        startActivity(homeIntent);

        finish();
        DisplayAnimUtils.applyExitAnim(this);
        //统计
        PageAnalyticsManager.getInstance().onPause(this);
    }

    public final void proceedWhenReady(String targetUrl) {
        // When the activity is no longer alive, the collected bits are dropped and nothing else
        // happens.
        if (!ActivityUtils.isActivityAlive(this)) {
            this.launchStep = 0x00;
            return;
        }
        // With a null url both bits are needed: 0x01 or 0x02 alone returns here and 0x03
        // continues; a non-null url skips this check. Clearing launchStep below means the pair
        // must be gathered again.
        if (targetUrl == null && this.launchStep != 0x03) return;

        this.launchStep = 0x00;
        this.targetUrl = targetUrl;

        ZZCInitializer.completeInit();
    }


    @Override
    public void onDestroy() {
        // Guards the early-exit path in onCreate, which never registers.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onTaskCompleted(TaskCompleteBean msg) {
        goHome();
    }

    public final void onConfigUpdated() {
        // If tryGoHome already set 0x02, this call reaches completeInit; otherwise the later
        // tryGoHome call completes the pair.
        this.launchStep |= 0x01;
        LogUtils.debug("updateConfig  goHomeIfNeed");
        proceedWhenReady(null);
    }
}
