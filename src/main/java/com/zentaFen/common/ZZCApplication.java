package com.zentaFen.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.calneno.common.util.AppUtils;
import com.calneno.common.util.Utils;
import com.calneno.flutter.common.utils.zzc_common_utils.ZzcCommonUtilsPlugin;
import com.calneno.react.center.RNCenter;
import com.calneno.shortvideo.base.BaseApp;
import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.network.UrlUtils;
import com.dralabex.supermap.article_mention.ArticleMentionPlugin;
import com.dralabex.supermap.zzc.FlutterAARUtil;
import com.zentaFen.R;
import com.zentaFen.feature.react.MainReactNativeHost;
import com.zentaFen.util.Image.GlideImageLoaderProvider;
import com.zentaFen.view.refresh.SmartRefreshUtils;
import com.umeng.socialize.UMShareAPI;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.swtich.AppSwitch;
import com.zentaFen.model.Account;
import com.zentaFen.model.NetworkEvent;
import com.zentaFen.monitor.cdn.CDNEventListener;
import com.zentaFen.network.NetConfig;
import com.zentaFen.network.XCookieJarImpl;
import com.zentaFen.network.XCookieStore;
import com.zentaFen.network.XEventListener;
import com.zentaFen.network.interceptor.HttpHeaderInterceptor;
import com.zentaFen.tool.image.ScreenshotObserver;
import com.zentaFen.util.LogUtils;
import com.zentaFen.util.UmengUtils;

import org.apache.cordova.ex.CordovaEx;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The app's Application: holds the account, the activity stack, the shared OkHttp client and
 * the app-wide state. Work that needs the user's consent to the privacy agreement is left to
 * {@link ZZCInitializer}, which runs it only once the agreement is accepted.
 */
public class ZZCApplication extends Application implements Application.ActivityLifecycleCallbacks {

    public static ZZCApplication application;
    /** True when this process is the app's main process. */
    public static boolean sMainProcess;

    /** {@code VisibilityEvent} status of the app: "active" while a screen is started, else "sleep". */
    public String appState = "sleep";
    public AppSwitch appSwitch;

    public Account account;
    public final List<Activity> activityStack = new ArrayList<>();
    public int startedCount;
    public boolean ready;
    public OkHttpClient okHttpClient;
    public String userAgent;
    public ZZCLocalStorage localStorage;
    public ScreenshotObserver screenshotObserver;
    public final ArrayMap<String, String> browserTitles = new ArrayMap<>();

    public static ZZCApplication getInstance() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        sMainProcess = TextUtils.equals(getPackageName(), currentProcessName());
        Utils.init(this);
        registerActivityLifecycleCallbacks(this);
        if (!sMainProcess) {
            return;
        }
        LogUtils.initLogLevel();
        AppSwitch.setSwitch(AppSwitch.getSwitchConfigFile(this), false);
        CordovaEx.getInstance().withApp(this).setAppHost(NetConfig.getWebHost()).setUserAgent(getUserAgent());
        initModules();
        registerNetworkReceiver();
        // The SDKs wait for the user's consent to the privacy agreement.
        if (ZZCInitializer.isAgreementAccepted()) {
            ZZCInitializer.initDeferred();
        }
    }

    /**
     * The app's own modules, which need no consent: refresh styles, short video (on the API host
     * of NetConfig's environment), React Native pages, the map and the Flutter pages' host.
     */
    public final void initModules() {
        SmartRefreshUtils.initDefaults();
        BaseApp.getInstance().setInitialized(true);
        BaseApp.getInstance().init(this);
        new VideoSDK.Builder()
                .setAppSource(VideoSDK.AppSource.ZZC)
                .setDebug(com.zentaFen.util.AppUtils.isDevEnv())
                .setIconResId(R.mipmap.ic_launcher)
                .apply();
        VideoSDK.getInstance().setImageLoaderProvider(new GlideImageLoaderProvider());
        VideoSDK.getInstance().setCallBack(new ShortVideoHost());
        UrlUtils.host = NetConfig.getDralabexApiUrl() + "/";
        RNCenter.getInstance().init(this);
        RNCenter.getInstance().setCallback(MainReactNativeHost.ROUTES);
        FlutterAARUtil.INSTANCE.init(this, "", AppUtils.getAppVersionCode(), com.zentaFen.util.AppUtils.isDevEnv());
        FlutterAARUtil.INSTANCE.initFlutterEventHelper(MapHostEventListener::new);
        FlutterCommonHost flutterHost = new FlutterCommonHost();
        ZzcCommonUtilsPlugin.setEventListener(flutterHost);
        ArticleMentionPlugin.setOnMethodCallHandler(flutterHost);
    }

    /** Each connectivity broadcast reaches the app's listeners as a {@link NetworkEvent}. */
    public final void registerNetworkReceiver() {
        ContextCompat.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkEvent event = new NetworkEvent(context);
                event.setIntent(intent);
                EventBus.getDefault().post(event);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Nullable
    public final String currentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) return info.processName;
            }
        }
        return getPackageName();
    }

    // ---------- account ----------

    /** Never null: a logged-out user is an empty account. */
    @NonNull
    public Account getAccount() {
        if (account == null) {
            Account stored = Account.getFromSP();
            account = stored != null ? stored : new Account();
        }
        return account;
    }

    /**
     * A null account logs out (an empty account takes its place); with save the account is also
     * written to, or removed from, the preferences.
     */
    public void setAccount(@Nullable Account account, boolean save) {
        this.account = account != null ? account : new Account();
        if (save) {
            Account.save2SP(account);
        }
    }

    // ---------- activities ----------

    /** The started activities, oldest first. */
    public List<Activity> getActivityStack() {
        return activityStack;
    }

    @Nullable
    public Activity getTopActivity() {
        return getActivityFromTop(0);
    }

    /**
     * 0 is the top activity, -1 the one below it, and so on; null when there is none there.
     */
    @Nullable
    public Activity getActivityFromTop(int index) {
        int position = activityStack.size() - 1 + index;
        if (index > 0 || position < 0 || position >= activityStack.size()) return null;
        return activityStack.get(position);
    }

    /**
     * The activity at {@code index} from the top (see {@link #getActivityFromTop}) and every one
     * above it, oldest first; null when there is no activity there.
     */
    @Nullable
    public List<Activity> getRecentActivities(int index) {
        int position = activityStack.size() - 1 + index;
        if (index > 0 || position < 0 || position >= activityStack.size()) return null;
        return new ArrayList<>(activityStack.subList(position, activityStack.size()));
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        activityStack.remove(activity);
        activityStack.add(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        appState = "active";
        if (startedCount++ == 0) {
            EventBus.getDefault().post("back2app");
        }
    }

    /**
     * One screenshot observer watches for the resumed screen: it is paused with its screen and
     * replaced when another screen comes to the front.
     */
    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        if (screenshotObserver != null && screenshotObserver.activity != activity) {
            releaseScreenshotObserver();
        }
        if (screenshotObserver == null) {
            // Returning false lets the observer decode the image and post it to the pages.
            screenshotObserver = new ScreenshotObserver(activity).start((uri, dateAdded) -> false);
        } else {
            screenshotObserver.resume();
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (screenshotObserver != null && screenshotObserver.activity == activity) {
            screenshotObserver.pause();
        }
    }

    public final void releaseScreenshotObserver() {
        screenshotObserver.stop();
        if (screenshotObserver.handler != null) {
            screenshotObserver.handler.getLooper().quitSafely();
        }
        screenshotObserver = null;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        startedCount = Math.max(0, startedCount - 1);
        if (startedCount == 0) {
            appState = "sleep";
            EventBus.getDefault().post("app_to_back");
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        activityStack.remove(activity);
        if (screenshotObserver != null && screenshotObserver.activity == activity) {
            releaseScreenshotObserver();
        }
    }

    @Nullable
    public ScreenshotObserver getScreenshotObserver() {
        return screenshotObserver;
    }

    // ---------- network ----------

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            XEventListener apiListener = new XEventListener();
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .cookieJar(new XCookieJarImpl(new XCookieStore(this)))
                    .addInterceptor(new HttpHeaderInterceptor())
                    .eventListenerFactory(call -> CDNEventListener.isMonitored(call)
                            ? new CDNEventListener(call, apiListener) : apiListener)
                    .build();
        }
        return okHttpClient;
    }

    public String getUserAgent() {
        if (userAgent == null) {
            userAgent = resolveUserAgent(null);
        }
        return userAgent;
    }

    /**
     * The web view's own user agent (or the system default one) followed by the app's mark, e.g.
     * "... ZZCAndroid/com.zentaFen/5.4(Android; Android14;Google/Pixel;zh-CN) LNG/zh-CN".
     */
    public String resolveUserAgent(@Nullable WebView webView) {
        String base = null;
        try {
            base = webView != null ? webView.getSettings().getUserAgentString()
                    : WebSettings.getDefaultUserAgent(this);
        } catch (Throwable ignored) {
        }
        if (TextUtils.isEmpty(base)) {
            base = System.getProperty("http.agent", "");
        }
        String locale = Locale.getDefault().toLanguageTag();
        return base + " ZZCAndroid/" + getPackageName() + "/" + AppUtils.getAppVersionName()
                + "(Android; Android" + Build.VERSION.RELEASE + ";" + Build.BRAND + "/" + Build.MODEL
                + ";" + locale + ") LNG/" + locale;
    }

    public UMShareAPI getShareApi() {
        return UmengUtils.getShareApi(this);
    }

    // ---------- app-wide storage ----------

    public ZZCLocalStorage getLocalStorage() {
        if (localStorage == null) {
            localStorage = new ZZCLocalStorage();
        }
        return localStorage;
    }

    /** Remembers the title a page had at url, for the next page opened at that url. */
    public void putBrowserTitle(String url, String title) {
        if (TextUtils.isEmpty(url)) return;
        browserTitles.put(url, title);
    }

    @Nullable
    public String getBrowserTitleValue(String url) {
        if (TextUtils.isEmpty(url)) return null;
        return browserTitles.get(url);
    }
}
