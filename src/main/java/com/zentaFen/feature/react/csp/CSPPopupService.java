/*
 * Coordinates one customer-service popup activity at a time. present builds launch options,
 * reserves a token from CSPPopupSession and starts CSPPopupActivity, whose lifecycle callbacks
 * (onActivityStarted, onActivityStopped, onPresentationDismissed) then move the session forward
 * with that same token. While the popup is up, showUrl and dismiss finish the activity and park at
 * most one URL in the pending fields. When the activity stops or is dismissed, that URL is opened
 * on the main looper and the saved fallback may run. Shared state is plain fields with no locking,
 * so off-thread callers are reposted to mainHandler before touching it.
 */
package com.zentaFen.feature.react.csp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.util.Utils;
import com.calneno.react.center.page.ReactActivity;
import com.calneno.react.center.test.RNDebugConfig;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 客服悬浮窗进程内管理器。
 *
 * <p>该服务以进程级单例形式运行。它保存最新的待打开 URL，
 * 并为每次展示尝试分配令牌。</p>
 */
public final class CSPPopupService {
    public static final String TAG = "CSPPopupService";
    public static final String POPUP_URL =
            "zentafen://native.to/rn/CustomServicePopup";
    public static final String KEY_VISIBLE = "visible";
    /**
     * 用于向 {@link CSPPopupActivity} 传递展示选项的 extras key。
     */
    public static final String EXTRA_LAUNCH_OPTIONS = "csp_launch_options";
    /**
     * 用于将展示尝试的 generation 令牌传递给 {@link CSPPopupActivity} 的 extras key。
     */
    public static final String EXTRA_LAUNCH_TOKEN = "csp_launch_token";

    /**
     * Used to repost off-thread calls, and to defer URL opening and fallbacks until the current
     * lifecycle callback has returned.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One state machine shared by every launch; each callback passes its token, so the session
     * ignores callbacks that carry an older token.
     */
    public final CSPPopupSession session = new CSPPopupSession();

    /**
     * Options and fallback belong to the current launch and are cleared together by
     * clearPendingState. The three URL fields form a single queue slot, where a later showUrl call
     * overwrites an unsent earlier one.
     */
    public Bundle pendingOptions;
    public CSPPopupFallback pendingFallback;
    public String pendingUrl;
    public boolean pendingNeedLogin;
    public boolean pendingInApp;
    /**
     * Weak so the process-wide service does not keep a closed popup activity reachable;
     * getActivity yields null once it is cleared or collected.
     */
    public WeakReference<CSPPopupActivity> activityRef;

    public CSPPopupService() {
    }

    /** 返回进程级单例。 */
    public static CSPPopupService getInstance() {
        // INSTANCE is created when Holder is first initialised, which the JVM performs once.
        return Holder.get();
    }

    /** 判断一个 Activity 实例本身是否是占位 Activity。 */
    public static boolean isCustomServiceActivity(@Nullable Activity activity) {
        return activity != null && isCustomServiceActivityClass(activity.getClass());
    }

    /**
     * 判断一个 Activity 类是否扩展了占位 Activity。
     */
    public static boolean isCustomServiceActivityClass(@Nullable Class<?> activityClass) {
        return activityClass != null && CSPPopupActivity.class.isAssignableFrom(activityClass);
    }

    /**
     * 从原生导航流程启动一个新的可见悬浮窗生命周期。
     *
     * <p>已有展示正在进行时直接返回 {@code true}；launch intent 已交给宿主启动时也返回
     * {@code true}。非主线程调用或启动失败时返回 {@code false}，不会向调用方抛出异常。
     * 调用方必须在主线程调用。</p>
     *
     * @param activity 触发点击的活动宿主。
     * @param customerHotlinePropsJson 客服热线私有参数的原始 JSON。
     * @param userActionId 用于完整 RN bridge 参数的原生侧提供的用户行为 ID。
     * @param languageCode 用于完整 RN bridge 参数的原生侧提供的语言标签。
     * @param onlineServiceFallback 悬浮窗关闭后可能执行的线上客服降级动作。
     * @return 悬浮窗启动请求是否被接受。
     */
    @MainThread
    public boolean present(
            Activity activity,
            @Nullable String customerHotlinePropsJson,
            @Nullable String userActionId,
            @Nullable String languageCode,
            @Nullable CSPPopupFallback onlineServiceFallback
    ) {
        // The thread check runs before beginStart, so an off-thread call leaves the session
        // untouched.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e(TAG, "present must be called on the main thread");
            return false;
        }
        // A fresh token is issued only from IDLE: with lastToken 4, a first tap gets 5, and a
        // second tap while STARTING or SHOWING gets NO_TOKEN.
        long launchToken = session.beginStart();
        if (launchToken == CSPPopupSession.NO_TOKEN) {
            // 重复点击时直接保持幂等。调用方仍把已接受的启动请求视为成功。
            return true;
        }
        try {
            Bundle launchOptions = buildLaunchOptions(customerHotlinePropsJson, userActionId, languageCode);
            // 先保存一份展示选项，供 Activity 未携带 extras 时读取。
            pendingOptions = new Bundle(launchOptions);
            pendingFallback = onlineServiceFallback;
            if (RNDebugConfig.isMetroUrl("CustomServicePopup", POPUP_URL)) RNDebugConfig.setActiveMetroBundle("CustomServicePopup");
            Intent intent = ReactActivity.buildIntent(activity, POPUP_URL, CSPPopupActivity.class);
            intent.putExtra(EXTRA_LAUNCH_OPTIONS, launchOptions);
            // The token travels with the intent so the activity can hand it back to
            // onActivityStarted and the later callbacks.
            intent.putExtra(EXTRA_LAUNCH_TOKEN, launchToken);
            activity.startActivity(intent);
            return true;
        } catch (Throwable t) {
            // 悬浮窗 UI 启动没有被接受，需要把 pending 状态归还给空闲状态。
            if (session.cancelStart(launchToken)) {
                clearPendingState();
            }
            Log.e(TAG, "Unable to present custom service popup", t);
            return false;
        }
    }

    /**
     * 当占位 Activity 可见时，从 {@link CSPPopupActivity} 运行该展示通知。
     *
     * @return 生效的 token，未能进入展示状态时为 {@link CSPPopupSession#NO_TOKEN}。
     */
    @MainThread
    public long onActivityStarted(CSPPopupActivity activity, long launchToken) {
        // 未携带 token（直接启动宿主 Activity）时在此分配新 token。
        long token = launchToken == CSPPopupSession.NO_TOKEN ? session.beginStart() : launchToken;
        // With no token in the intent and an IDLE session, beginStart issues one and markShowing
        // promotes it at once. If the session is busy, beginStart returns NO_TOKEN, markShowing
        // rejects it, and the activity gets NO_TOKEN back. A recreated activity passing the
        // still-SHOWING token is accepted again.
        if (!session.markShowing(token)) {
            return CSPPopupSession.NO_TOKEN;
        }
        // Set only after the session accepts the token, so a rejected instance is not tracked.
        activityRef = new WeakReference<>(activity);
        return token;
    }

    /** 当占位 Activity 不再可见时，从 {@link CSPPopupActivity} 运行该停止通知。 */
    @MainThread
    public void onActivityStopped(CSPPopupActivity activity, long launchToken) {
        // Stop events from any instance other than the tracked one are ignored.
        if (getActivity() != activity) {
            return;
        }
        // 先清空 WeakReference，再分发待打开的 URL。
        activityRef = null;
        // On a configuration change, endSessionChecked keeps the session SHOWING with the same
        // token and the pending state stays in place, so the recreated activity can reattach
        // through onActivityStarted.
        boolean changingConfigurations = activity.isChangingConfigurations();
        // True only if canRequestDismiss succeeded for this token before the stop; otherwise the
        // fallback is dropped along with the pending state.
        boolean shouldDispatchFallback = session.endSessionChecked(launchToken, changingConfigurations);
        if (!changingConfigurations) {
            // Read before clearPendingState nulls it.
            CSPPopupFallback fallback = pendingFallback;
            clearPendingState();
            // The queued URL is posted and later opened with the application context, because the
            // activity is going away.
            dispatchPendingShow();
            if (shouldDispatchFallback && fallback != null) {
                // Posted to the same handler after the URL post above, so the fallback runs after
                // the queued URL is opened.
                mainHandler.post(() -> showFallback(fallback));
            }
        }
    }

    /**
     * 注销已关闭的 {@link CSPPopupActivity} 展示实例。
     *
     * <p>当前请求清理完成后，方法会把之前排队的 URL 投递到主线程再通过
     * {@link AppUrlUtils} 分发，并异步执行降级动作。</p>
     */
    @MainThread
    public void onPresentationDismissed(CSPPopupActivity activity, long launchToken) {
        // 只处理当前实例且 token 匹配的会话，避免清空其他会话。
        if (getActivity() != activity) {
            return;
        }
        // finishShowing also resets the session, so a repeated dismissal with the same token stops
        // here.
        if (!session.finishShowing(launchToken)) {
            return;
        }
        activityRef = null;
        CSPPopupFallback fallback = pendingFallback;
        clearPendingState();
        dispatchPendingShow();
        // Unlike onActivityStopped, the fallback here does not depend on an earlier
        // canRequestDismiss.
        if (fallback != null) {
            mainHandler.post(() -> showFallbackDeferred(fallback));
        }
    }

    /**
     * 为 {@link CSPPopupActivity} 返回展示选项。
     *
     * <p>优先使用 intent extras 中的选项；否则使用已保存的选项；
     * 都没有时返回只包含 visible 的选项。</p>
     */
    public Bundle getLaunchOptions(CSPPopupActivity activity) {
        Intent intent = activity.getIntent();
        // pendingOptions is cleared on both the extras path and the saved path, so a saved copy is
        // handed out at most once. For example, a second call with no extras gets only
        // visible=true.
        Bundle options = intent == null ? null : intent.getBundleExtra(EXTRA_LAUNCH_OPTIONS);
        if (options != null) {
            pendingOptions = null;
            // Returned as a new Bundle, so the caller can change it without touching the intent
            // extras.
            return new Bundle(options);
        }
        Bundle pending = pendingOptions;
        pendingOptions = null;
        if (pending != null) {
            return new Bundle(pending);
        }
        Bundle fallbackOptions = new Bundle();
        fallbackOptions.putBoolean(KEY_VISIBLE, true);
        return fallbackOptions;
    }

    /**
     * 关闭当前宿主 Activity。
     *
     * <p>非主线程调用时会切回主线程执行。</p>
     */
    public void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-enters dismiss on the main thread, where closeActivity runs.
            mainHandler.post(this::dismiss);
            return;
        }
        closeActivity();
    }

    public final void closeActivity() {
        // No tracked activity: any queued URL opens now with the application context. Live
        // activity: finish it and let the stop or dismiss callback open the URL. Finishing but not
        // yet destroyed: nothing more happens here, and the later callback handles it. Destroyed:
        // the URL opens with that activity as context.
        CSPPopupActivity activity = getActivity();
        if (activity == null) {
            dispatchPendingUrl(null);
            return;
        }
        if (!activity.isFinishing() && !isActivityDestroyed(activity)) {
            activity.finish();
            return;
        }
        // 宿主已销毁时直接打开待处理的 URL。
        if (isActivityDestroyed(activity)) {
            dispatchPendingUrl(activity);
        }
    }

    public void show(String url, boolean needLogin) {
        // Routes through the current host rather than the application-level path.
        showUrl(url, needLogin, false);
    }

    /**
     * 将一个点击 URL 加入队列。
     *
     * <p>无论在后台线程还是主线程调用，请求都会切到主线程处理。
     * 服务会保留最新的 URL，关闭悬浮窗后通过
     * {@link com.zentaFen.util.AppUrlUtils} 打开。</p>
     *
     * @param url 待打开的 URL。
     * @param needLogin 打开失败时记录在日志中的登录标志。
     * @param inApp 为 {@code true} 时使用应用级 Context 打开，
     *              为 {@code false} 时使用当前宿主路由。
     */
    public void showUrl(String url, boolean needLogin, boolean inApp) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The off-thread path posts back into showUrl, so the empty check and every field
            // write happen on the main thread.
            mainHandler.post(() -> showUrlDeferred(url, needLogin, inApp));
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Only the latest URL is kept; an undispatched earlier one is replaced.
        pendingUrl = url;
        pendingNeedLogin = needLogin;
        pendingInApp = inApp;

        CSPPopupActivity activity = getActivity();
        if (activity == null) {
            dispatchPendingUrl(null);
            return;
        }
        if (!activity.isFinishing() && !isActivityDestroyed(activity)) {
            // Finishing the activity is what later triggers onActivityStopped or
            // onPresentationDismissed, which open this queued URL.
            activity.finish();
            return;
        }
        // 宿主已销毁时直接打开待处理的 URL。
        if (isActivityDestroyed(activity)) {
            dispatchPendingUrl(activity);
        }
    }

    /**
     * Synchronous: takes the queued URL and flags, resets them so the URL opens once, then opens
     * it with the given activity, or with the application context when that is null.
     */
    public final void dispatchPendingUrl(@Nullable Activity activity) {
        String url = pendingUrl;
        if (url == null) {
            return;
        }
        pendingUrl = null;
        boolean needLogin = pendingNeedLogin;
        pendingNeedLogin = false;
        boolean inApp = pendingInApp;
        pendingInApp = false;
        openUrl(activity, url, needLogin, inApp);
    }

    /**
     * Same take-and-reset as dispatchPendingUrl, but the open is posted and always uses the
     * application context.
     */
    public final void dispatchPendingShow() {
        String url = pendingUrl;
        if (url == null) {
            return;
        }
        pendingUrl = null;
        boolean needLogin = pendingNeedLogin;
        pendingNeedLogin = false;
        boolean inApp = pendingInApp;
        pendingInApp = false;
        mainHandler.post(() -> openPendingUrl(url, needLogin, inApp));
    }

    public final void openPendingUrl(String url, boolean needLogin, boolean inApp) {
        openUrl(null, url, needLogin, inApp);
    }

    @Nullable
    public final CSPPopupActivity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public final boolean isActivityDestroyed(Activity activity) {
        return activity.isDestroyed();
    }

    public final void showUrlDeferred(String url, boolean needLogin, boolean inApp) {
        showUrl(url, needLogin, inApp);
    }

    public final void showFallback(CSPPopupFallback fallback) {
        // Anything thrown by the fallback is logged and swallowed inside the posted task; a false
        // result is only logged.
        try {
            if (!fallback.show()) {
                Log.w(TAG, "Unable to open online custom service fallback");
            }
        } catch (Throwable t) {
            Log.e(TAG, "Unable to open online custom service fallback", t);
        }
    }

    public final void showFallbackDeferred(CSPPopupFallback fallback) {
        showFallback(fallback);
    }

    public final Bundle buildLaunchOptions(
            @Nullable String customerHotlinePropsJson,
            @Nullable String userActionId,
            @Nullable String languageCode
    ) {
        // The result always carries visible=true and nativeCommonProps; nativePrivateProps is
        // added only when CSPHotlineProps.fromJsonString returns a bundle.
        Bundle options = new Bundle();
        options.putBoolean(KEY_VISIBLE, true);

        Bundle privateProps = CSPHotlineProps.fromJsonString(customerHotlinePropsJson);
        if (privateProps != null) {
            options.putBundle("nativePrivateProps", privateProps);
        }

        options.putBundle(
                "nativeCommonProps",
                CSPHotlineProps.createPropsBundle(userActionId, languageCode)
        );

        return options;
    }

    public final void clearPendingState() {
        // The pending URL fields are left alone; only the dispatch methods reset them.
        pendingOptions = null;
        pendingFallback = null;
    }

    public static final class Holder {
        public static final CSPPopupService INSTANCE = new CSPPopupService();

        public static CSPPopupService get() {
            return INSTANCE;
        }
    }

    @MainThread
    /**
     * 判断当前实例是否可以申请一次关闭降级：需要存在降级动作，
     * 且同一 token 只能成功申请一次。
     */
    public boolean canRequestDismiss(CSPPopupActivity activity, long launchToken) {
        // Because of the && order, markDismissRequested, which changes session state, runs only
        // for the tracked activity when a fallback exists. A second call with the same token
        // returns false.
        return getActivity() == activity && pendingFallback != null
                && session.markDismissRequested(launchToken);
    }

    /**
     * 对 {@code tel:}、{@code telprompt:} 打开拨号页，对 {@code http:}、{@code https:} 和
     * {@code zentafen:} 打开链接，其他 scheme 忽略。
     */
    public final void openUrl(
            @Nullable Activity activity,
            String url,
            boolean needLogin,
            boolean inApp
    ) {
        Uri linkUri = Uri.parse(url);
        String scheme = linkUri.getScheme();
        // A string with no scheme, such as a relative path, is dropped here.
        if (scheme == null) {
            return;
        }
        // Lowercased with Locale.ROOT, so "HTTPS" or "TEL" match whatever the device locale is.
        scheme = scheme.toLowerCase(Locale.ROOT);
        Context navigationContext = activity == null ? Utils.getContext() : activity;
        try {
            if ("tel".equals(scheme) || "telprompt".equals(scheme)) {
                // telprompt is rewritten as a plain tel URI for ACTION_DIAL; for example,
                // "telprompt:123" becomes "tel:123".
                Uri telephoneUri = "telprompt".equals(scheme)
                        ? Uri.parse("tel:" + linkUri.getSchemeSpecificPart())
                        : linkUri;
                Intent intent = new Intent(Intent.ACTION_DIAL, telephoneUri);
                // Starting an activity from a non-Activity context, such as the application
                // context, requires FLAG_ACTIVITY_NEW_TASK.
                if (!(navigationContext instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                navigationContext.startActivity(intent);
            } else if ("http".equals(scheme) || "https".equals(scheme) || "zentafen".equals(scheme)) {
                if (inApp) {
                    // The inApp path always uses the application context, even when an activity
                    // was passed in.
                    AppUrlUtils.openUrlAsPush(Utils.getContext(), url, true);
                } else {
                    AppUrlUtils.routeAndOpen(navigationContext, url);
                }
            }
        } catch (RuntimeException e) {
            // Only RuntimeException is caught; needLogin is used only in this log message.
            Log.e(TAG, "Unable to open URL after popup dismissal, needLogin=" + needLogin, e);
        }
    }
}
