/*
 * Decides how to open customer service after a tap. It first checks that the activity is usable
 * and the user is logged in, and sends a logged-out user to the login page. It then runs an
 * optional refresh and tries the RN popup when its bundle is available. If the bundle is missing
 * or the popup is not accepted, it opens the online service page. Every step goes through a Host,
 * and DefaultHost delegates to the static helpers below. OnlineServiceFallback hands the same
 * online page to the popup service as the action to run after the popup closes.
 */
package com.zentaFen.feature.react.csp;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Nullable;

import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.network.NetConfig;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.util.Utils;
import com.calneno.react.center.RNCenter;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 客服悬浮窗启动入口。
 *
 * <p>要求宿主 Activity 可用且用户已经登录，未登录时跳转登录页。
 * {@code rn/CustomServicePopup/CustomServicePopup.android.bundle} 可用时优先展示 RN 悬浮窗，
 * 不可用或展示失败时打开线上客服页面。</p>
 */
public final class CustomServicePopupLauncher {
    public static final String LOG_TAG = "CSPLauncher";
    public static final String BUNDLE_PATH = "rn/CustomServicePopup/CustomServicePopup.android.bundle";
    /**
     * 线上客服页面路径。
     */
    public static final String ONLINE_PATH = "/w/tool/zchat/index.php?_page=chat&chat_id=0";

    /**
     * Shared default used by checkPreconditions, present and presentWithRefresh.
     */
    public static final Host DEFAULT_HOST = new DefaultHost();

    /**
     * 启动流程依赖的可替换实现：Activity 检查、登录、bundle 状态、RN 展示与线上降级。
     */
    public interface Host {
        boolean isLoggedIn();

        boolean startLoginPage(Activity activity);

        boolean isBundleAvailable();

        boolean presentRnPopup(
                Activity activity,
                @Nullable String customerHotlinePropsJson,
                CSPPopupFallback fallback
        );

        boolean openOnlineService(Activity activity);

        boolean isActivityUsable(Activity activity);
    }

    public static final class DefaultHost implements Host {
        @Override
        public boolean isActivityUsable(Activity activity) {
            return isActivityAlive(activity);
        }

        @Override
        public boolean isLoggedIn() {
            return isLoggedInUser();
        }

        @Override
        public boolean startLoginPage(Activity activity) {
            return startLoginActivity(activity);
        }

        @Override
        public boolean isBundleAvailable() {
            return hasBundleAvailable();
        }

        @Override
        public boolean presentRnPopup(
                Activity activity,
                @Nullable String customerHotlinePropsJson,
                CSPPopupFallback fallback
        ) {
            // The user action ID and language are read fresh on each call.
            return CSPPopupService.getInstance().present(
                    activity,
                    customerHotlinePropsJson,
                    ZZCApplication.getInstance().getAccount().getUserActionId(),
                    LanguageUtils.getCurrentLanguage(),
                    fallback
            );
        }

        @Override
        public boolean openOnlineService(Activity activity) {
            return openOnlineServiceUrl(activity);
        }
    }

    public static final class OnlineServiceFallback implements CSPPopupFallback {
        public final WeakReference<Activity> activityRef;
        public final Host host;

        public OnlineServiceFallback(Activity activity, Host host) {
            // Weak, so a pending fallback does not keep the activity reachable. If the activity is
            // collected, get returns null, and the default openOnlineService returns false for
            // null.
            this.activityRef = new WeakReference<>(activity);
            this.host = host;
        }

        @Override
        public boolean show() {
            return host.openOnlineService(activityRef.get());
        }
    }

    /** 使用默认实现检查宿主 Activity 与登录状态，未登录时跳转登录页。 */
    public static boolean checkPreconditions(Activity activity) {
        // Returns true only for a usable activity and a logged-in user; it still returns false
        // after starting the login page.
        return presentWithHost(activity, DEFAULT_HOST);
    }

    /** 使用默认实现请求展示客服悬浮窗。 */
    public static boolean present(Activity activity, @Nullable String customerHotlinePropsJson) {
        return presentWith(activity, customerHotlinePropsJson, null, DEFAULT_HOST);
    }

    /** 使用默认实现请求展示客服悬浮窗，并在前置检查通过后先刷新 hotline 数据。 */
    public static boolean presentWithRefresh(
            Activity activity,
            @Nullable String customerHotlinePropsJson,
            @Nullable Runnable refresh
    ) {
        return presentWith(activity, customerHotlinePropsJson, refresh, DEFAULT_HOST);
    }

    /**
     * 前置检查通过后执行刷新，然后尝试展示 RN 悬浮窗。
     *
     * <p>bundle 不可用、展示未被接受或展示抛出异常时，打开线上客服页面。</p>
     */
    public static boolean presentWith(
            Activity activity,
            @Nullable String customerHotlinePropsJson,
            @Nullable Runnable refresh,
            Host host
    ) {
        // Failed preconditions return false without any fallback.
        if (!presentWithHost(activity, host)) {
            return false;
        }
        if (refresh != null) {
            try {
                // Only a RuntimeException from refresh is caught and logged, and the launch
                // continues.
                refresh.run();
            } catch (RuntimeException e) {
                Log.e(LOG_TAG, "Unable to refresh custom service hotline", e);
            }
        }
        try {
            // The default presentRnPopup returns true for a repeated tap while a popup is starting
            // or showing, so that case does not fall back.
            if (host.isBundleAvailable()
                    && host.presentRnPopup(activity, customerHotlinePropsJson,
                    new OnlineServiceFallback(activity, host))) {
                return true;
            }
        } catch (Throwable t) {
            // 捕获 Throwable，RN 启动时抛出的 Error 也会降级到线上客服。
            Log.e(LOG_TAG, "present RN failed, downgrade", t);
        }
        // Reached when the bundle is unavailable, presentRnPopup returns false, or it throws.
        return host.openOnlineService(activity);
    }

    public static boolean presentWithHost(Activity activity, Host host) {
        // 已经 finishing 或 destroyed 的宿主不启动任何流程。
        if (!host.isActivityUsable(activity)) {
            return false;
        }
        if (host.isLoggedIn()) {
            return true;
        }
        // The result of startLoginPage is ignored; the caller gets false either way.
        host.startLoginPage(activity);
        return false;
    }

    public static boolean startLoginActivity(Activity activity) {
        try {
            // True here only means the launch call did not throw.
            LoginActivity.launchLoginWithFlags(activity, "", true, false, "");
            return true;
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "Unable to start login page", e);
            return false;
        }
    }

    public static boolean isActivityAlive(@Nullable Activity activity) {
        return activity != null && isActivityStateUsable(activity.isFinishing(), activity.isDestroyed());
    }

    public static boolean isActivityStateUsable(boolean finishing, boolean destroyed) {
        return !finishing && !destroyed;
    }

    public static boolean hasBundleAsset() {
        try {
            // Opening and then closing the stream is enough to show the asset exists; a missing
            // asset throws IOException.
            Utils.getContext()
                    .getAssets()
                    .open(BUNDLE_PATH)
                    .close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean hasBundleAvailable() {
        // 先检查 assets 内置的 bundle，再查询 RNCenter 中的 bundle 信息。
        if (hasBundleAsset()) {
            return true;
        }
        try {
            JSONObject debugInfo = RNCenter.getInstance().getBundleDebugInfo("CustomServicePopup");
            // Missing info, or a missing "exists" key, counts as not available.
            return debugInfo != null && debugInfo.optBoolean("exists", false);
        } catch (Exception ignored) {
            // 查询失败时视为缺失。
            return false;
        }
    }

    public static boolean isLoggedInUser() {
        return ZZCApplication.getInstance().getAccount().isLogined();
    }

    public static boolean openOnlineServiceUrl(Activity activity) {
        // Activity and login are checked again here because this also runs later as the popup
        // fallback. A logged-out user is sent to login, and the result then reports whether that
        // launch call succeeded.
        if (!isActivityAlive(activity)) {
            return false;
        }
        if (!isLoggedInUser()) {
            return startLoginActivity(activity);
        }
        try {
            // The base URL from NetConfig is prefixed to the fixed online path.
            String onlineServiceUrl = NetConfig.getBaseUrl() + ONLINE_PATH;
            return AppUrlUtils.openUrlIfValid(activity, onlineServiceUrl, false);
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "Unable to open online custom service page", e);
            return false;
        }
    }
}
