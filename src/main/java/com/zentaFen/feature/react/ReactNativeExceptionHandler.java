/*
 * Handles JavaScript exceptions from a React Native page hosted in MainReactActivity. The first
 * exception on a live activity is reported to Sentry and to RNCenter, and then a fallback task is
 * posted through ThreadManager. That task lets the page recover through
 * ReactNativeFailureFallback; if it does not, the task opens the delegate's downgrade URL. Either
 * way, it finishes the activity if the activity is still alive. The downgrade value, component
 * name and launch options come from the delegate, and every failure to read them becomes null, so
 * reporting still runs without a delegate. The handled flag lets each handler act at most once,
 * white-screen reports included.
 */
package com.zentaFen.feature.react;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.JSExceptionHandler;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.tool.ThreadManager;
import com.calneno.common.util.BundleUtils;
import com.calneno.common.util.JsonUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.react.center.RNCenter;
import com.calneno.react.center.page.ReactActivity;
import com.calneno.react.center.page.ReactActivityDelegate;
import com.calneno.react.center.test.RNDebugConfig;
import com.calneno.react.center.test.holder.BundleHolder;

import io.sentry.Sentry;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Android RN 异常处理器。<br>
 * 将异常上报到 Sentry，并对当前 MainReactActivity 执行降级跳转或关闭。
 * <p>
 * 页面可实现 ReactNativeFailureFallback 接口自定义兜底动作，未处理时再使用降级路径。
 */
public class ReactNativeExceptionHandler implements JSExceptionHandler {

    /**
     * Held weakly, so the handler does not keep the activity reachable by itself. A cleared
     * reference makes handleException do nothing.
     */
    public final WeakReference<MainReactActivity> activityRef;
    /**
     * Set once by compareAndSet in handleException and never reset, so any later exception or
     * white-screen report on the same handler is ignored.
     */
    public final AtomicBoolean handled = new AtomicBoolean(false);

    public ReactNativeExceptionHandler(MainReactActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * RN 的 JS 异常捕获，每个处理器只处理一次
     */
    @Override
    public void handleException(Exception exception) {
        MainReactActivity activity = activityRef.get();
        // The liveness check comes before the flag, so an exception that arrives while the page is
        // finishing does not use up the one-shot flag.
        if (!isActivityAlive(activity)) return;
        // compareAndSet lets exactly one caller through, even if exceptions arrive at the same
        // time on different threads.
        if (!handled.compareAndSet(false, true)) return;

        ReactActivityDelegate<? extends ReactActivity> delegate = getActivityDelegate(activity);
        // Holds the delegate's downgrade value, which is later passed to showFallbackAndFinish as
        // the URL to open.
        final String bundleName = getDelegateBundleName(delegate);
        final String componentName = getDelegateComponentName(delegate);
        // Reporting runs synchronously, before the fallback is posted, so launch options are read
        // while the activity is known to be alive.
        reportToSentry(activity, exception, componentName, extractLaunchOptions(delegate));
        // RNCenter receives the raw exception keyed by component name, which is null when the
        // delegate could not be read.
        RNCenter.getInstance().reportException(componentName, exception);
        // 异步执行降级或关闭页面
        ThreadManager.post(() -> runFallbackTask(activity, bundleName, componentName, exception));
    }

    /**
     * 外部检测到白屏时调用，进行异常上报和降级操作。
     */
    public void reportWhiteScreen(String bundle) {
        // The bundle string becomes the exception message, so a white screen takes the same
        // one-shot report-and-fallback path as a JS exception.
        handleException(new ReactNativeWhiteScreenException(bundle));
    }

    /**
     * Finishing and destroyed activities are both rejected, so no report or navigation starts from
     * a page that is already closing.
     */
    public final boolean isActivityAlive(@Nullable MainReactActivity activity) {
        return activity != null
               && !activity.isFinishing()
               && !activity.isDestroyed();
    }

    @Nullable
    public final ReactActivityDelegate<? extends ReactActivity> getActivityDelegate(MainReactActivity activity) {
        try {
            // A failure here is swallowed and null is returned; the three getters below each
            // return null for a null delegate, so the whole chain degrades to nulls.
            return activity.getTypedDelegate();
        } catch (Exception ignored) {
        }
        return null;
    }

    @Nullable
    public final String getDelegateBundleName(@Nullable ReactActivityDelegate<? extends ReactActivity> delegate) {
        if (delegate == null) return null;
        try {
            return delegate.getDowngrade();
        } catch (Exception ignored) {
        }
        return null;
    }

    @Nullable
    public final Bundle extractLaunchOptions(@Nullable ReactActivityDelegate<? extends ReactActivity> delegate) {
        if (delegate == null) return null;
        try {
            return delegate.getLaunchOptions();
        } catch (Exception ignored) {
        }
        return null;
    }

    @Nullable
    public final String getDelegateComponentName(@Nullable ReactActivityDelegate<? extends ReactActivity> delegate) {
        if (delegate == null) return null;
        try {
            return delegate.getMainComponentName();
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Runs later through ThreadManager.post, so the activity may have finished in the meantime;
     * showFallbackAndFinish checks this again.
     */
    public final void runFallbackTask(MainReactActivity activity,
                                 String bundleName,
                                 String componentName,
                                 Exception exception) {
        showFallbackAndFinish(activity, bundleName, componentName, exception);
    }

    /**
     * 展示降级方案，如果没有提供降级路径，则只做关闭
     *
     * @param activity      当前失败页面的 Activity，需要关闭的
     * @param downGradePath 当前失败页面对应的降级路径
     * @param componentName 当前页面的 RN 组件名
     * @param exception     失败原因
     */
    public final void showFallbackAndFinish(MainReactActivity activity,
                                       @Nullable String downGradePath,
                                       @Nullable String componentName,
                                       @Nullable Exception exception) {
        // Checked again because this runs after a post, and the page may have finished or been
        // destroyed since the exception.
        if (!isActivityAlive(activity)) return;
        // 优先使用当前页面实现的兜底方法，未处理时使用 downGradePath 降级方案。
        if (!invokeFallback(activity, exception) && !TextUtils.isEmpty(downGradePath)) {
            // Reached only when the page's own fallback returned false or threw, and a downgrade
            // path exists. With an empty path, nothing opens and the page just closes.
            AppUrlUtils.openUrl(activity, downGradePath, false);
        }
        // Finish runs whether the page recovered or a URL was opened; a true from tryRecover only
        // skips opening the downgrade URL.
        activity.finish();

        // 调试配置开启时，显示toast
        if (RNDebugConfig.isShowInfo(componentName)) {
            // The toast says 关闭 when there is no path, otherwise the prefix plus the path; the
            // exception's toString is appended after a blank line.
            String preToast = TextUtils.isEmpty(downGradePath) ? "关闭" : "降级: " + downGradePath;
            if (exception != null) {
                preToast += "\n\n" + exception;
            }
            ToastUtils.showShort("RN页面 -> " + preToast);
        }
    }

    /**
     * 调用 ReactNativeFailureFallback 接口的方法进行兜底
     */
    public static boolean invokeFallback(Object target, Exception e) {
        // Targets that do not implement the interface return false, which lets the caller fall
        // through to the downgrade path.
        if (!(target instanceof ReactNativeFailureFallback fallbackAware)) {
            return false;
        }
        try {
            return fallbackAware.tryRecover(e);
        } catch (Throwable ignored) {
            // Any Throwable from tryRecover, Errors included, counts as not handled.
            return false;
        }
    }

    public final void reportToSentry(MainReactActivity activity,
                                @Nullable Exception throwable,
                                @Nullable String componentName,
                                @Nullable Bundle launchOptions) {
        // A null exception reports nothing.
        if (throwable != null) {
            // Failures while printing or capturing are swallowed, so reporting never stops the
            // fallback that follows.
            try {
                throwable.printStackTrace();
                final String rnScene = "rn";
                Sentry.captureException(throwable, scope -> {
                    // 1、基础分类
                    scope.setTag("bundle", TextUtils.isEmpty(componentName) ? "unknown" : componentName);
                    scope.setTag("scene", rnScene);

                    // 2. 启动参数
                    HashMap<String, Object> launch = BundleUtils.bundleToMap(launchOptions);
                    // Null or empty launch maps are skipped, so no empty context is attached.
                    if (launch != null && launch.size() > 0) {
                        scope.setContexts("launchOptions", launch);
                    }

                    // 3. bundle 信息
                    if (!TextUtils.isEmpty(componentName)) {
                        // Bundle info is looked up as JSON by component name and converted to a
                        // map; it is attached only when non-empty.
                        HashMap<String, Object> bundleInfo = JsonUtils.jsonToMap(BundleHolder.getBundleInfo(activity, componentName));
                        if (bundleInfo != null && bundleInfo.size() > 0) {
                            scope.setContexts("bundle", bundleInfo);
                        }
                    }
                });
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * RuntimeException subtype that carries the bundle string from reportWhiteScreen as its
     * message.
     */
    public static class ReactNativeWhiteScreenException extends RuntimeException {
        public ReactNativeWhiteScreenException(String message) {
            super(message);
        }
    }
}
