/*
 * Carries out JavaScript navigation commands (push, pop, dismiss, replace, present and openURL)
 * through AppUrlUtils routing and the ZZCApplication activity stack. Each command resolves the
 * current activity with RNModuleSupport.resolveActivity and, except in dismiss's customer-service
 * check, does its work inside runSafely on the UI thread. When that activity is the
 * customer-service activity, push, present, openURL and dismiss go to CSPPopupService instead of
 * starting activities. Popping finishes activities and may post a BrowserReloadEvent keyed by the
 * target activity's hashCode.
 */
package com.zentaFen.feature.react.module;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.react.csp.CSPPopupService;
import com.zentaFen.feature.react.specs.NativeRNNavigatorHelperSpec;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.util.DisplayAnimUtils;
import com.calneno.react.center.RNUtils;

import java.util.List;

import javax.annotation.Nonnull;

import org.apache.cordova.browser.ui.BrowserReloadEvent;
import org.greenrobot.eventbus.EventBus;

@ReactModule(name = "RNNavigatorHelper")
public class RNNavigatorHelper extends NativeRNNavigatorHelperSpec {
    public RNNavigatorHelper(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Returns the first non-null, non-empty argument, e.g. ("", null, "b") gives "b"; when all are
     * empty, or the array is null, it returns null.
     */
    private static String firstNonEmpty(String... values) {
        if (values == null) return null;
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * 检查是否应该使用 startActivityForResult 打开 Activity
     */
    public static boolean shouldOpenForResult(String routerUrl, String webUrl) {
        // True only when routerUrl is empty and webUrl is not: (null, "w") gives true, while ("r",
        // "w") and ("", "") give false.
        return (routerUrl == null || routerUrl.isEmpty()) &&
                (webUrl != null && !webUrl.isEmpty());
    }

    /**
     * Pop 页面（内部方法）
     *
     * @param popPage   关闭页面数量
     * @param popReload 关闭页面后刷新的页面索引
     */
    private void navigatorManagerPopInternal(int popPage, String popReload) {
        // Negative counts are ignored; 0 and 1 both take the single-page branch below.
        if (popPage < 0) return;
        RNModuleSupport.runSafely(getCurrentActivity(), () -> {
            // The target is looked up with the negated count before anything is finished, and may
            // be null.
            Activity activity = ZZCApplication.getInstance().getActivityFromTop(-popPage);
            Activity currentActivity = RNModuleSupport.resolveActivity(getCurrentActivity());
            if (currentActivity == null) return;
            if (popPage < 2) {
                // Result code 1011 is set before finish so that it reaches the activity waiting
                // for a result.
                currentActivity.setResult(1011);
                currentActivity.finish();
                DisplayAnimUtils.applyExitAnimation(currentActivity);
                // navigatorManagerPop always passes a decimal string and dismiss and replace pass
                // "0", so popReload is never empty on those paths and a reload is posted whenever
                // the target exists.
                if (activity != null && !TextUtils.isEmpty(popReload)) {
                    EventBus.getDefault().post(new BrowserReloadEvent(popReload, activity.hashCode()));
                }
            } else {
                // 获取要跳转到的页面以及其后的所有页面
                List<Activity> activityList = ZZCApplication.getInstance().getRecentActivities(-popPage);
                if (activity != null && activityList != null) {
                    // 关闭列表中的页面，不包括当前 Activity
                    for (int i = 0; i < activityList.size(); i++) {
                        // The current activity is skipped here so that it can still be checked and
                        // used as the Intent context below.
                        if (activityList.get(i) != currentActivity) {
                            activityList.get(i).finish();
                        }
                    }
                    // 创建并启动目标 Activity
                    if (!currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
                        Intent intent;
                        // When the target shares the current class, the current one is finished
                        // and the target builds the Intent; otherwise the current activity is the
                        // context.
                        if (currentActivity.getClass() == activity.getClass()) {
                            currentActivity.finish();
                            intent = new Intent(activity, activity.getClass());
                        } else {
                            intent = new Intent(currentActivity, activity.getClass());
                        }
                        intent.putExtra("isFromeGoBackPagePlugin", true);
                        // setFlags replaces any existing flags and addFlags then adds SINGLE_TOP;
                        // together they reuse an existing target instance in the task through
                        // onNewIntent instead of creating a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        activity.startActivity(intent);
                    }
                    // Posted even when the current activity was already finishing and no Intent
                    // was started.
                    if (!TextUtils.isEmpty(popReload)) {
                        EventBus.getDefault().post(new BrowserReloadEvent(popReload, activity.hashCode()));
                    }
                }
            }
        });
    }

    /**
     * Push 页面
     *
     * @param args 参数
     */
    @Override
    public void navigatorManagerPush(ReadableMap args) {
        // A null map is ignored without any callback to JavaScript.
        if (RNUtils.isNullMap(args)) {
            return;
        }

        RNModuleSupport.runSafely(getCurrentActivity(), () -> {
            String routerUrl = RNUtils.getStringValue(args, "routerUrl");
            String webUrl = RNUtils.getStringValue(args, "webUrl");
            Activity activity = RNModuleSupport.resolveActivity(getCurrentActivity());

            // 检查当前页面是否是客服 Activity，需要通知客服打开新页面
            if (CSPPopupService.isCustomServiceActivity(activity)) {
                String url = firstNonEmpty(routerUrl, webUrl);
                if (!TextUtils.isEmpty(url)) {
                    // needLogin is false when the key is absent.
                    boolean needLogin = args.hasKey("needLogin") && args.getBoolean("needLogin");
                    // 判断是否应该 startActivityForResult 打开（不带 routerUrl，只有 webUrl）
                    boolean forResult = shouldOpenForResult(routerUrl, webUrl);
                    CSPPopupService.getInstance().showUrl(url, needLogin, forResult);
                }
                return;
            }

            // 正常跳转逻辑：优先使用 routerUrl，其次 webUrl
            if (!TextUtils.isEmpty(routerUrl)) {
                if (activity != null) {
                    AppUrlUtils.routeAndOpen(activity, routerUrl);
                }
            } else if (!TextUtils.isEmpty(webUrl) && activity != null) {
                // A webUrl is opened with openUrlAsPush, while routerUrl goes through
                // routeAndOpen.
                AppUrlUtils.openUrlAsPush(activity, webUrl, true);
            }
        });
    }

    /**
     * Pop 页面
     *
     * @param args 参数
     * popPage：关闭页面数量
     * popReload：关闭页面后刷新的页面索引
     */
    @Override
    public void navigatorManagerPop(ReadableMap args) {
        if (RNUtils.isNullMap(args)) {
            return;
        }
        // popReload arrives as a number and is passed on as its decimal string, e.g. 2 becomes
        // "2".
        int popPage = RNUtils.getIntValue(args, "popPage");
        String popReload = String.valueOf(RNUtils.getIntValue(args, "popReload"));
        navigatorManagerPopInternal(popPage, popReload);
    }

    @Override
    public void navigatorManagerDismiss(ReadableMap args) {
        // 使用统一的 RNModuleSupport 方法检查
        Activity currentActivity = RNModuleSupport.resolveActivity(getCurrentActivity());
        // Inside the customer-service activity, dismiss only closes the popup; elsewhere it pops
        // one page with reload index "0".
        if (CSPPopupService.isCustomServiceActivity(currentActivity)) {
            CSPPopupService.getInstance().dismiss();
            return;
        }
        navigatorManagerPopInternal(1, "0");
    }

    /**
     * 替换当前页面（关闭当前页面并 push 新页面）
     *
     * @param args 参数
     */
    @Override
    public void navigatorManagerReplace(ReadableMap args) {
        // The pop is requested before the push; with a null map the page still closes and nothing
        // is pushed.
        navigatorManagerPopInternal(1, "0");
        navigatorManagerPush(args);
    }

    /**
     * present 页面（优先使用 routerUrl）
     *
     * @param args 参数
     */
    @Override
    public void navigatorManagerPresent(ReadableMap args) {
        openRoute(args, false);
    }

    /**
     * openURL 页面（与 present 相同，但优先使用 url）
     *
     * @param args 参数
     */
    @Override
    public void navigatorManagerOpenUrl(ReadableMap args) {
        openRoute(args, true);
    }

    /**
     * 通用的页面打开逻辑
     *
     * @param args     参数
     * @param preferWebUrl 是否优先使用 url 而非 routerUrl
     */
    private void openRoute(ReadableMap args, boolean preferWebUrl) {
        if (RNUtils.isNullMap(args)) {
            return;
        }

        RNModuleSupport.runSafely(getCurrentActivity(), () -> {
            String finalUrl;

            // Priority orders differ: openURL tries url, routerUrl, webUrl, while present tries
            // routerUrl, url, webUrl. For {routerUrl:"r", url:"u"}, present opens "r" and openURL
            // opens "u".
            if (preferWebUrl) {
                // 优先使用 url（openURL 方法）
                finalUrl = firstNonEmpty(RNUtils.getStringValue(args, "url"), RNUtils.getStringValue(args, "routerUrl"), RNUtils.getStringValue(args, "webUrl"));
            } else {
                // 优先使用 routerUrl（present 方法）
                finalUrl = firstNonEmpty(RNUtils.getStringValue(args, "routerUrl"), RNUtils.getStringValue(args, "url"), RNUtils.getStringValue(args, "webUrl"));
            }

            Activity currentActivity = RNModuleSupport.resolveActivity(getCurrentActivity());

            // 检查当前页面是否是客服 Activity，需要通知客服打开新页面
            if (CSPPopupService.isCustomServiceActivity(currentActivity)) {
                if (!TextUtils.isEmpty(finalUrl)) {
                    boolean needLogin = args.hasKey("needLogin") && args.getBoolean("needLogin");
                    // Uses show rather than showUrl, so there is no for-result choice here, unlike
                    // push.
                    CSPPopupService.getInstance().show(finalUrl, needLogin);
                }
                return;
            }

            // 正常跳转逻辑
            if (currentActivity != null && !TextUtils.isEmpty(finalUrl)) {
                // Every kind of URL goes through routeAndOpen here, including a webUrl picked as
                // the fallback.
                AppUrlUtils.routeAndOpen(currentActivity, finalUrl);
            }
        });
    }
}
