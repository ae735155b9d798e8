/*
 * Turns URLs and deep links into navigation: web links, app-scheme paths and foreign schemes are
 * sent to in-app screens, the system, WeChat mini programs or in-place dialogs, and each route
 * reports whether the current page was left, handled in place or not handled. The routeUrl family
 * funnels into routeUrlWithCallback, which runs routeInternal only on the main thread.
 * routeInternal hands http(s) links to openWebUrl and dispatches app-scheme links on their path
 * segments. The external entry points (handleIncomingUri, handleIncomingString, handlePushUrl)
 * either route at once, store the link under the link_url preference, or start the launcher
 * activity. Smaller helpers read flags from a URL's zzc argument, rewrite hosts per environment
 * and build API addresses from the network config, while the static videoHotlineParams is written
 * by each video-hotline route and read when its permission grant arrives.
 */
package com.zentaFen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zentaFen.R;
import com.zentaFen.analytics.UTMEvent;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.common.ZZCURLs;
import com.zentaFen.common.base.ZZCCordovaActivity;
import com.zentaFen.feature.account.AccountManager;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.browser.BrowserActivity;
import com.zentaFen.feature.browser.MultiBrowserActivity;
import com.zentaFen.feature.browser.TopbarBgColor;
import com.zentaFen.feature.browser.TopbarStyle;
import com.zentaFen.feature.customservice.CustomServiceCatelogActivity;
import com.zentaFen.feature.customservice.bean.CSVideoBean;
import com.zentaFen.feature.customservice.support.dialog.CSQuestionDialog;
import com.zentaFen.feature.customservice.video.CustomerServiceVideoActivity;
import com.zentaFen.feature.customservice.viewmodel.CSViewModel;
import com.zentaFen.feature.driving.DrivingExploreActivity;
import com.zentaFen.feature.driving.StandardVideoPickerActivity;
import com.zentaFen.feature.home.HomeIntentUtils;
import com.zentaFen.feature.home.launch.SplashActivity;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.language.MultiLanguageDialog;
import com.zentaFen.feature.link.LinkActivity;
import com.zentaFen.feature.location.LocationResultData;
import com.zentaFen.feature.location.LocationUtils;
import com.zentaFen.feature.mine.RecommendSwitchActivity;
import com.zentaFen.feature.orderphoto.model.Action;
import com.zentaFen.feature.orderphoto.v2.OrderPhotoMainActivity;
import com.zentaFen.feature.orderphoto.v2.upload.OrderPhotoUploadActivityNew;
import com.zentaFen.feature.permission.PermissionSettingsActivity;
import com.zentaFen.feature.push.PushClient;
import com.zentaFen.feature.react.CNCarRentalActivity;
import com.zentaFen.feature.react.ICRReactActivity;
import com.zentaFen.feature.react.csp.CustomServicePopupLauncher;
import com.zentaFen.feature.scan.QRCodeActivity;
import com.zentaFen.feature.videoviewer.VideoViewerPluginActivity;
import com.zentaFen.feature.voip.VOIPActivity;
import com.zentaFen.feature.voip.VOIPInfo;
import com.zentaFen.network.NetConfig;
import com.calneno.common.tool.ThreadManager;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.tool.permission.ZPermissionInterceptor;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.DisplayAnimUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.ScreenUtils;
import com.calneno.common.util.Utils;
import com.calneno.react.center.RNCenter;
import com.calneno.react.center.RNUtils;
import com.calneno.shortvideo.base.VideoLauncher;

import io.flutter.MainFlutterActivity;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.browser.ui.BaseAppWebActivity;
import org.json.JSONObject;

/**
 * App 中跳转链接处理入口。
 *
 * <ul>
 * <li>{@link #routeUrl}：按默认参数路由（送前端首页，非 forResult）。</li>
 * <li>{@link #routeUrlWithFlags}：按显式标记路由并返回路由结果。</li>
 * <li>{@link #routeUrlWithCallback}：子线程且带回调时，路由结果通过回调交付。</li>
 * <li>{@link #openUrlIfValid} / {@link #openUrlAsPush} / {@link #handleIncomingUri} /
 * {@link #handleIncomingString}：返回值仅表示是否提交了路由。</li>
 * <li>{@link #startVoipCall}：直接拨打热线，返回 boolean 给调用方兜底。</li>
 * </ul>
 */
public class AppUrlUtils extends org.apache.cordova.util.AppUrlUtils implements ZZCURLs {

    /**
     * Receives the final route result. Routes that wait for a permission answer deliver it through
     * this callback, and their synchronous return value is then only NOT_HANDLED.
     */
    public interface RouteResultCallback {
        void onRouteResult(AppUrlRouteResult result);
    }


    /**
     * Keys accepted by getApiUrlForKey; each one maps to a fixed path under the network config's
     * base URL.
     */
    public static final String UNREAD_NUM_TYPE = "unread_num";
    public static final String IMG_UPLOAD_TYPE = "img_upload";
    public static final String ASK_API_TYPE = "ask_api";
    public static final String APP_UPDATE_TYPE = "app_update";
    public static final String SCREEN_SHOT_SHARE_TYPE = "screen_shot_share";
    public static final String LOCAL_STORAGE_TYPE = "localstorage";
    /**
     * Home-tab deep links. routeInternal's main branch opens the home page named by the second
     * path segment and stores the third segment in ZZCLocalStorage.pendingUrl.
     */
    public static final String PRIMARY_TAB_MAIN_URL = "zentafen://native.to/main/index/zzc";
    public static final String CRC_MAIN_URL = "zentafen://native.to/main/index/crc";
    public static final String CHARTERED_MAIN_URL = "zentafen://native.to/main/index/chartered";
    public static final String MOTORHOME_MAIN_URL = "zentafen://native.to/main/index/motorhome";
    /**
     * 视频客服链接携带的参数（去掉 ? 之后的部分）
     */
    public static String videoHotlineParams = "";

    /**
     * Matches http or https URLs whose path contains car/list/index or w/book/list.php. The
     * negative lookahead rejects a URL if rn_downgrade appears anywhere after that path, so a URL
     * tagged by openCarRental no longer matches. E.g. a list URL with query x=1 matches, but the
     * same URL with &rn_downgrade appended does not.
     */
    public static final Pattern CAR_LIST_URL_PATTERN = Pattern.compile(
        "^https{0,1}://.*/(car/list/index|w/book/list\\.php)(?!.*rn_downgrade).*");

    /**
     * 按默认参数路由 URL：送前端首页，非 forResult 链路。
     * 如需等待权限结果，请改用 {@link #routeUrlWithCallback}。
     */
    public static AppUrlRouteResult routeUrl(Context context, String url) {
        // The defaults are: send to home, not forResult, no callback. The result is the
        // synchronous one, so an off-main-thread caller can get NOT_HANDLED after the 3-second
        // wait even if routing later succeeds.
        return routeUrlWithCallback(context, url, true, false, null);
    }

    /**
     * 显式按当前页面语义路由 URL，并让调用方能区分离开、本地处理和未处理。
     *
     * @param context 当前页面 context；Activity 结果请传 Activity
     * @param url 目标 URL
     * @param needSendToHome 是否尝试送前端首页
     * @param isForResult 是否来自 startActivityForResult 链路；仅外链 WebView 需要该信息
     */
    public static AppUrlRouteResult routeUrlWithFlags(Context context, String url,
        boolean needSendToHome, boolean isForResult) {
        // With no callback, an off-main-thread caller blocks for up to 3 seconds while the main
        // thread routes.
        return routeUrlWithCallback(context, url, needSendToHome, isForResult, null);
    }

    /**
     * 显式按当前页面语义路由 URL，并支持通过回调接收权限相关等延迟决策结果。
     * 非主线程调用且无回调时，最多等待 3 秒主线程的路由结果。
     *
     * @param context 当前页面 context；Activity 结果请传 Activity
     * @param url 目标 URL
     * @param needSendToHome 是否尝试送前端首页
     * @param isForResult 是否来自 startActivityForResult 链路；仅外链 WebView 需要该信息
     * @param callback 路由结果回调，允许为空
     */
    public static AppUrlRouteResult routeUrlWithCallback(Context context, String url,
        boolean needSendToHome, boolean isForResult, RouteResultCallback callback) {
        // The wrapped callback, not the caller's, is the one passed down to routeInternal and
        // reused when the call is re-posted to the main thread.
        RouteResultCallback onceCallback = callback == null ? null
            : AppUrlPermissionRoute.onceCallback(callback);
        // Empty input is reported through the callback as well as returned, so async callers get
        // an answer in this case too.
        if (context == null || TextUtils.isEmpty(url)) {
            return notifyCallback(onceCallback, AppUrlRouteResult.NOT_HANDLED);
        }
        // On the main thread routeInternal runs directly. A voip or video-hotline route with a
        // callback sets pendingNotified[0] when the permission flow will report later; the
        // provisional NOT_HANDLED must then not be delivered here.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            boolean[] pendingNotified = new boolean[1];
            AppUrlRouteResult result = routeInternal(context, url, needSendToHome, isForResult,
                onceCallback, pendingNotified);
            if (!pendingNotified[0]) {
                notifyCallback(onceCallback, result);
            }
            return result;
        }
        // Off the main thread with a callback, the call re-enters on the UI thread, where the
        // branch above delivers the real result. The NOT_HANDLED returned now tells the caller
        // nothing about the outcome.
        if (onceCallback != null) {
            ThreadManager.runOnUiThread(
                () -> routeUrlWithCallback(context, url, needSendToHome, isForResult,
                    onceCallback));
            return AppUrlRouteResult.NOT_HANDLED;
        }
        // Off the main thread without a callback, the caller waits on a latch while the UI thread
        // routes. routeInternal gets a null callback here, so voip and video hotline take their
        // callback-free branches, and the fresh pendingNotified array is ignored.
        AtomicReference<AppUrlRouteResult> resultRef = new AtomicReference<>(
            AppUrlRouteResult.NOT_HANDLED);
        CountDownLatch latch = new CountDownLatch(1);
        ThreadManager.runOnUiThread(() -> {
            try {
                resultRef.set(
                    routeInternal(context, url, needSendToHome, isForResult, null, new boolean[1]));
            } finally {
                // countDown sits in finally so the waiting thread is released even when
                // routeInternal throws.
                latch.countDown();
            }
        });
        try {
            // On timeout the caller gets NOT_HANDLED, although the posted routing still runs later
            // and may navigate.
            boolean completed = latch.await(3, TimeUnit.SECONDS);
            return completed ? resultRef.get() : AppUrlRouteResult.NOT_HANDLED;
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await cleared, so code further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
            return AppUrlRouteResult.NOT_HANDLED;
        }
    }

    /**
     * 按默认参数路由 URL，路由结果通过回调交付。
     */
    public static void routeUrlAsync(Context context, String url,
        RouteResultCallback callback) {
        // The synchronous return is dropped; the result arrives only through the callback.
        routeUrlWithCallback(context, url, true, false, callback);
    }

    /** 送前端首页的方式路由 URL；返回值仅表示是否提交了路由。 */
    public static boolean routeAndOpen(Context context, String url) {
        // Returns true whenever context and url are non-empty, whatever the route result.
        return openUrlIfValid(context, url, true);
    }

    /**
     * 只解析 URL 的路由结果，不做跳转。
     *
     * @param url 目标 URL
     * @return 该 URL 被路由时的预期结果
     */
    public static AppUrlRouteResult routeUrlDefault(String url) {
        // Only predicts the result, with needSendToHome true; no activity is started.
        return resolveRouteResult(url, true);
    }

    /**
     * 路由主流程。
     *
     * @param context 当前页面 context；非 Activity 时取栈顶 Activity
     * @param url 目标 url
     * @param needSendToHome 是否尝试送前端首页
     * @param isForResult 是否来自 startActivityForResult 链路
     * @param callback 权限相关结果的回调，允许为空
     * @param pendingNotified 结果将由回调延迟交付时置为 true
     * @return {@link AppUrlRouteResult#NOT_HANDLED} 表示未处理（含异常或结果延迟交付）；
     * {@link AppUrlRouteResult#HANDLED_IN_PLACE} 表示当前页面原地处理；
     * {@link AppUrlRouteResult#NAVIGATED_AWAY} 表示已离开当前页面。
     */
    public static AppUrlRouteResult routeInternal(Context context, String url,
        boolean needSendToHome, boolean isForResult, RouteResultCallback callback,
        boolean[] pendingNotified) {
        // url is rewritten below (map-share wrapping, scheme and authority filling). The
        // location_picker and videoHotline branches need the link exactly as received, so the
        // original is kept here.
        final String sourceUrl = url;
        try {
            // 下面的动作需要当前页面 activity，非 Activity 的 context 改用栈顶 Activity
            Context fg = context;
            if (!(fg instanceof Activity) || fg == null) {
                fg = ZZCApplication.getInstance().getTopActivity();
            }
            if (fg == null) {
                fg = context;
            }

            // Mini-program links are taken before login interception and before every other check.
            if (tryOpenMiniProgram(url)) {
                return AppUrlRouteResult.NAVIGATED_AWAY;
            }

            //登录拦截
            if (AccountManager.getInstance().loginInterceptor.interceptUrl(fg, url)) {
                // A URL consumed by the login interceptor counts as leaving the page.
                return AppUrlRouteResult.NAVIGATED_AWAY;
            }

            // activity is used by the Flutter, search, location-picker, scanner and voip branches.
            // The order-photo branch checks it for null before applying animations.
            FragmentActivity activity = ActivityUtils.getFragmentActivity(fg);
            // Location-picker web links open straight in the Flutter container with the original
            // URL, before any http handling.
            if (isLocationPickerUrl(url)) {
                activity.startActivity(MainFlutterActivity.buildIntentWithProperties(activity, url, null, false));
                return AppUrlRouteResult.NAVIGATED_AWAY;
            }
            if (isMapShareUrl(url)) {
                // A map-share web link is wrapped into an app-scheme link with path flutter, with
                // the original URL encoded as its url query parameter. It is then no longer a
                // network URL, so it skips openWebUrl and reaches the flutter branch below, which
                // decodes the parameter and opens it.
                url = "zentafen://native.to/flutter?url=" + URLEncoder.encode(url, "utf-8");
            }

            // 专门处理 http 类型
            if (URLUtil.isNetworkUrl(url)) {
                // Every http or https URL ends here, so nothing after this line sees one.
                return openWebUrl(fg, url, needSendToHome, isForResult);
            }

            // 非 http 类型
            Uri uri = Uri.parse(url);

            // A foreign scheme is offered first to this app's own package. The system is asked
            // only if no activity in this app resolves the link.
            String scheme = uri.getScheme();
            if (!TextUtils.isEmpty(scheme) && !"zentafen".equalsIgnoreCase(scheme)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // context 可能不是 Activity，需要设置 FLAG_ACTIVITY_NEW_TASK
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Limiting the intent to this package lets resolveActivity answer whether the app
                // itself can take the link. If it can, nothing is started here and routing
                // continues with the path dispatch below.
                intent.setPackage(fg.getPackageName());
                if (intent.resolveActivity(fg.getPackageManager()) == null) {
                    // 本应用无法处理，交给系统处理
                    intent.setPackage(null);
                    try {
                        // If the system has no handler either, the exception is logged and routing
                        // falls through to the path checks.
                        fg.startActivity(intent);
                        return AppUrlRouteResult.NAVIGATED_AWAY;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A URI with no path, e.g. only a scheme and host, has nothing to dispatch on.
            String path = uri.getPath();
            if (TextUtils.isEmpty(path)) {
                return AppUrlRouteResult.NOT_HANDLED;
            }

            // Links given without a scheme or host are completed with the app scheme and default
            // authority. For example, "/login" alone becomes the full app-scheme login link before
            // dispatch.
            Uri.Builder builder = uri.buildUpon();
            if (TextUtils.isEmpty(scheme)) {
                builder.scheme("zentafen");
            }

            String authority = uri.getAuthority();
            if (TextUtils.isEmpty(authority)) {
                builder.authority("native.to");
            }

            uri = builder.build();
            url = uri.toString();

            // businessPath is the first path segment and firstP, despite its name, is the last.
            // Most branches test businessPath, while voip and myvideo test firstP. Once a branch's
            // first test matches, no later branch is tried, so an unknown action under a matched
            // business path ends as NOT_HANDLED.
            List<String> paramList = uri.getPathSegments();
            final int pathCount = paramList.size();
            final String firstP = uri.getLastPathSegment();
            String action = null;
            final String businessPath = pathCount > 0 ? paramList.get(0) : null;

            // Car-list URLs go to the native car-rental page through openCarRental, which may ask
            // for login first.
            if (CAR_LIST_URL_PATTERN.matcher(url).matches()) {
                openCarRental(fg, url);
                return AppUrlRouteResult.NAVIGATED_AWAY;
            } else if (TextUtils.equals(businessPath, "login")) {
                // 跳转到登陆 url: zentafen://native.to/login
                LoginActivity.launchLoginWithFlags(fg, uri.getQueryParameter("sourceUrl"), true, false, uri.getQueryParameter("sourceBusiness"));

                return AppUrlRouteResult.NAVIGATED_AWAY;
            } else if (TextUtils.equals(businessPath, "main")) {
                // 例如 "zentafen://native.to/main/index/chartered"：第二段为首页页面，第三段缓存给首页消费
                Intent intent;
                // mCode is written even when it is null, which clears any value a previous main
                // link left in pendingUrl. This happens before the home intent is built.
                action = pathCount > 1 ? paramList.get(1) : null;
                String mCode = pathCount > 2 ? paramList.get(2) : null;
                ZZCLocalStorage.getInstance().pendingUrl = mCode;
                intent = HomeIntentUtils.createIntentForPage(fg, action);
                fg.startActivity(intent);

                return AppUrlRouteResult.NAVIGATED_AWAY;
            } else if (TextUtils.equals(businessPath, "kf")) {
                action = pathCount > 1 ? paramList.get(1) : null;
                // Only faqCategory is handled under kf. The typeId extra goes through
                // String.valueOf, so a missing typeId arrives as the string "null".
                if ("faqCategory".equals(action)) {
                    String typeId = uri.getQueryParameter("typeId");
                    final Intent catalogIntent = new Intent(fg, CustomServiceCatelogActivity.class);
                    catalogIntent.putExtra("typeId", String.valueOf(typeId));
                    fg.startActivity(catalogIntent);
                    return AppUrlRouteResult.NAVIGATED_AWAY;
                }
            } else if (TextUtils.equals(businessPath, "action")) {
                action = pathCount > 1 ? paramList.get(1) : null;
                // kfFaq shows a dialog over the current page, hence HANDLED_IN_PLACE.
                if ("kfFaq".equals(action)) {
                    String id = uri.getQueryParameter("id");
                    final CSQuestionDialog dialog = CSQuestionDialog.newInstance(fg, id);
                    dialog.show();
                    return AppUrlRouteResult.HANDLED_IN_PLACE;
                } else if ("kfhotline".equals(action)) {
                    // kfhotline needs a FragmentActivity for the popup and the view model;
                    // otherwise it reports NOT_HANDLED.
                    if (!(fg instanceof FragmentActivity)) {
                        return AppUrlRouteResult.NOT_HANDLED;
                    }
                    FragmentActivity fa = (FragmentActivity) fg;
                    // 未登录时只弹出客服弹层
                    if (!ZZCApplication.getInstance().getAccount().isLogined()) {
                        // The return value of present is ignored here, so a logged-out user always
                        // yields NAVIGATED_AWAY.
                        CustomServicePopupLauncher.present(fa, null);
                        return AppUrlRouteResult.NAVIGATED_AWAY;
                    }
                    // 弹出客服弹层，失败则视为未处理
                    boolean presented = CustomServicePopupLauncher.present(fa, null);
                    if (!presented) {
                        return AppUrlRouteResult.NOT_HANDLED;
                    }
                    // For a logged-in user, once the popup is up, the activity-scoped CSViewModel
                    // loads the hotline data. The page stays, so the result is HANDLED_IN_PLACE.
                    CSViewModel csViewModel = ViewModelProviders.of(fa).get(CSViewModel.class);
                    csViewModel.loadHotline(fa);
                    return AppUrlRouteResult.HANDLED_IN_PLACE;
                }
            } else if (TextUtils.equals(businessPath, "order")) {
                action = pathCount > 1 ? paramList.get(1) : null;
                if (TextUtils.equals(action, "photo")) {
                    // zentafen://native.to/order/photo/category?orderId={orderId}&categoryId={categoryId}&actionId={actionId}
                    String orderId = uri.getQueryParameter("orderId");

                    // A third segment of category opens the upload page for one action. Any other
                    // third segment, or none, opens the order photo home, which accepts either
                    // orderId or order_id.
                    String cAction = pathCount > 2 ? paramList.get(2) : null;
                    if (TextUtils.equals(cAction, "category")) {
                        // 按类目对应的 Action 跳转到上传照片页面
                        String categoryId = uri.getQueryParameter("categoryId");
                        String actionId = uri.getQueryParameter("actionId");
                        Action mAction = new Action();
                        mAction.categoryId = categoryId;
                        mAction.actionId = actionId;

                        fg.startActivity(OrderPhotoUploadActivityNew.createIntent(fg, orderId, mAction));
                        if (activity != null) {
                            DisplayAnimUtils.applyAlternateOpenAnim(activity);
                        }

                    } else {
                        // 跳转到订单照片首页：zentafen://native.to/order/photo?order_id=123
                        orderId = TextUtils.isEmpty(orderId) ? uri.getQueryParameter("order_id") : orderId;
                        fg.startActivity(OrderPhotoMainActivity.getIntent(fg, orderId));
                        if (activity != null) {
                            DisplayAnimUtils.applyOpenAnim(activity);
                        }
                    }

                    return AppUrlRouteResult.NAVIGATED_AWAY;
                }
            } else if (TextUtils.equals(firstP, "voip")) {
                // 拨打热线 zentafen://native.to/voip?account=1&callNumber=1
                String account = uri.getQueryParameter("account");
                String callNumber = uri.getQueryParameter("callNumber");

                // The permission route is used only when both a callback and an activity exist.
                // The route returns NOT_HANDLED now and records in pendingNotified whether
                // routeVoip will deliver the real result later through the callback.
                if (callback != null && activity != null) {
                    Context voipContext = fg;
                    // checkPermission requests the microphone and maps grant and denial to the
                    // given runnables. startCall returns startVoipCall's boolean, so the
                    // permission route can tell a started call from a failed one.
                    boolean pending = AppUrlPermissionRoute.routeVoip(new AppUrlPermissionRoute.VoipActions() {
                        @Override
                        public void checkPermission(Runnable granted, Runnable denied) {
                            ZPermission.create(activity)
                                .setPermissions("android.permission.RECORD_AUDIO")
                                .setGrantedCallback(list -> granted.run())
                                .setDeniedCallback((list, notAgain) -> denied.run())
                                .execute();
                        }

                        @Override
                        public boolean startCall() {
                            return startVoipCall(voipContext, account, callNumber);
                        }
                    }, AppUrlPermissionRoute.onceCallback(callback));
                    if (pendingNotified != null) {
                        pendingNotified[0] = pending;
                    }
                    return AppUrlRouteResult.NOT_HANDLED;
                }
                // Without a callback, the microphone request is fire-and-forget: a denial does
                // nothing, a grant starts the call, and the route reports HANDLED_IN_PLACE at
                // once.
                Context voipContext = fg;
                ZPermission.create(activity)
                    .setPermissions("android.permission.RECORD_AUDIO")
                    .setGrantedCallback(list -> startVoipCall(voipContext, account, callNumber))
                    .execute();
                return AppUrlRouteResult.HANDLED_IN_PLACE;
            } else if (TextUtils.equals(firstP, "myvideo")) {
                // Only the user's own video list (no userId) is handled. With a userId this branch
                // ends as NOT_HANDLED; the request codes are passed through as given.
                if (TextUtils.isEmpty(uri.getQueryParameter("userId"))) {
                    VideoLauncher.startMyVideoForResult(fg,1010,1011);
                    return AppUrlRouteResult.NAVIGATED_AWAY;
                }
            } else if (TextUtils.equals(businessPath, "video")) {
                if (TextUtils.equals(firstP, "videolist")) {
                    //跳转 视频列表   zentafen://native.to/video/videolist
                    DrivingExploreActivity.launch(fg);
                    return AppUrlRouteResult.NAVIGATED_AWAY;
                } else if (TextUtils.equals(firstP, "upload")) {
                    //跳转 视频上传页面   zentafen://native.to/video/upload
                    if (ZZCApplication.getInstance().getAccount().isLogined()) {
                        StandardVideoPickerActivity.launch(fg);
                    }else {
                        LoginActivity.launchLoginWithFlags(fg,"",true,false,"");
                    }
                    return AppUrlRouteResult.NAVIGATED_AWAY;
                } else if (TextUtils.equals(firstP, "video")) {
                    //跳转 播放页   zentafen://native.to/video/video?videoId=${videoId}&videoImage=${videoImage}&apiParams=${apiParams}&page=${page}
                    VideoViewerPluginActivity.launch(fg,uri.getQueryParameter("videoId"),
                        uri.getQueryParameter("videoImage"),
                        uri.getQueryParameter("apiParams"),
                        uri.getQueryParameter("page"),"playVideo");
                    return AppUrlRouteResult.NAVIGATED_AWAY;
                }
            } else if (CNCarRentalActivity.isCnCarRentalUrl(url)) {
                fg.startActivity(CNCarRentalActivity.getIntent(fg, url));
                return AppUrlRouteResult.NAVIGATED_AWAY;
            } else if (TextUtils.equals(businessPath, "rn")) {
                // rn links are handed to the React Native center unchanged.
                RNCenter.getInstance().notifyCallback(fg, url);
                return AppUrlRouteResult.NAVIGATED_AWAY;
            } else if (TextUtils.equals(businessPath, "settingPermission")) {
                // 打开权限设置页面
                PermissionSettingsActivity.startPrivacySettings(fg);
                return AppUrlRouteResult.NAVIGATED_AWAY;
            } else if (TextUtils.equals(businessPath, "search")) {
                // Builds the properties for the Flutter search plugin: screen size in pixels,
                // muid, user id, the user's coordinates and whether the dev environment is active.
                JSONObject prop = new JSONObject();
                DisplayMetrics metrics = ScreenUtils.getDisplayMetrics();
                prop.put("width", metrics.widthPixels);
                prop.put("height", metrics.heightPixels);
                prop.put("muid", MUIDUtils.getMuid());
                prop.put("userId", ZZCApplication.getInstance().getAccount().getUserId());
                // 获取当前用户的经纬度
                LocationResultData location = LocationUtils.fetchLocation(activity);
                // When no location is available, the coordinates are sent as 0, 0 instead of being
                // omitted.
                if (location != null) {
                    prop.put("userLat", location.lat);
                    prop.put("userLng", location.lng);
                } else {
                    prop.put("userLat", 0);
                    prop.put("userLng", 0);
                }
                prop.put("isTest", AppUtils.isDevEnv());
                activity.startActivity(
                    MainFlutterActivity.buildIntentWithProperties(activity, "https://oia.carhire.example/search_plugin", prop, false));
                return AppUrlRouteResult.NAVIGATED_AWAY;
            } else if (TextUtils.equals(businessPath, "location_picker")) {
                // URL: zentafen://native.to/location_picker 唤起地址选择组件
                activity.startActivity(MainFlutterActivity.buildIntentWithProperties(activity, sourceUrl, null, false));
                return AppUrlRouteResult.NAVIGATED_AWAY;
            } else if (TextUtils.equals(businessPath, "flutter")) {
                // 跳转到flutter，zentafen://native.to/flutter?url=xxx
                activity.startActivity(new Intent(activity, com.dralabex.supermap.zzc.LinkActivity.class).setData(Uri.parse(uri.getQueryParameter("url"))));
                return AppUrlRouteResult.NAVIGATED_AWAY;
            } else if (TextUtils.equals(businessPath, "scanQR")) {
                // 打开扫描二维码页面
                activity.startActivity(QRCodeActivity.getIntent(fg, uri.getQueryParameter("referer")));
                return AppUrlRouteResult.NAVIGATED_AWAY;
            } else if (TextUtils.equals(businessPath, "videoHotline")) {
                // URL: zentafen://native.to/videoHotline 发起客服视频呼叫
                videoHotlineParams = "";
                if (sourceUrl.contains("?")) {
                    String noParamString = sourceUrl.substring(sourceUrl.indexOf("?"));
                    if (!TextUtils.isEmpty(noParamString)) {
                        videoHotlineParams = noParamString.substring(1); // 去掉开头的 ?
                    }

                }

                // With a callback, the parameters are copied into params now, so a later hotline
                // link cannot change what this call sends. The route returns NOT_HANDLED, and
                // pendingNotified is set when the permission route will report later.
                if (callback != null) {
                    String params = videoHotlineParams;
                    Context hl = fg;
                    boolean pending = AppUrlPermissionRoute.routeVideoHotline(new AppUrlPermissionRoute.VideoHotlineActions() {
                        @Override
                        public void checkPermission(Runnable granted, Runnable denied) {
                            ZPermission.create(hl)
                                .setPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO")
                                .setInterceptor(new ZPermissionInterceptor()
                                    .setTitle("使用客服视频功能需要申请以下权限：")
                                    .setMessage("1、摄像头权限，以便与客服实现视频功能；\n2、麦克风权限，以便与客服实现通话功能；"))
                                .setGrantedCallback(list -> granted.run())
                                .setDeniedCallback((list, notAgain) -> denied.run())
                                .execute();
                        }

                        @Override
                        public boolean startHotline() {
                            try {
                                // The current top activity is looked up at grant time.
                                // startHotline returns false when there is none or when starting
                                // throws, so the permission route can report the failure.
                                Activity top = ZZCApplication.getInstance().getTopActivity();
                                if (top == null) return false;
                                CSVideoBean videoBean = new CSVideoBean();
                                videoBean.extraParameters = params;
                                top.startActivity(CustomerServiceVideoActivity.createIntent(hl, videoBean));
                                top.overridePendingTransition(0, 0);
                                return true;
                            } catch (RuntimeException ignored) {
                                return false;
                            }
                        }
                    }, AppUrlPermissionRoute.onceCallback(callback));
                    if (pendingNotified != null) {
                        pendingNotified[0] = pending;
                    }
                    return AppUrlRouteResult.NOT_HANDLED;
                }

                // Without a callback, the grant handler reads the static videoHotlineParams when
                // it runs, i.e. the value left by the most recent hotline link at that moment. The
                // route returns HANDLED_IN_PLACE immediately.
                Context hl = fg;
                ZPermission.create(fg)
                    .setPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO")
                    .setInterceptor(new ZPermissionInterceptor()
                        .setTitle("使用客服视频功能需要申请以下权限：")
                        .setMessage("1、摄像头权限，以便与客服实现视频功能；\n2、麦克风权限，以便与客服实现通话功能；"))
                    .setGrantedCallback(list -> {//视频通话必须带上参数
                        CSVideoBean videoBean = new CSVideoBean();
                        videoBean.extraParameters = videoHotlineParams;

                        ZZCApplication.getInstance().getTopActivity().startActivity(CustomerServiceVideoActivity.createIntent(hl, videoBean));
                        ZZCApplication.getInstance().getTopActivity().overridePendingTransition(0, 0);
                    })
                    .execute();
                return AppUrlRouteResult.HANDLED_IN_PLACE;
            }
            // Reached when a matched branch declined, e.g. kf without faqCategory or myvideo with
            // a userId, or when no branch matched.
            return AppUrlRouteResult.NOT_HANDLED;
        } catch (Exception e) {
            // Any exception in routing, including encoding or JSON failures, is logged and
            // reported as NOT_HANDLED.
            e.printStackTrace();
        }

        return AppUrlRouteResult.NOT_HANDLED;
    }

    /**
     * 尝试拨打热线。
     *
     * @return true 已开始呼叫；false 表示参数为空、网络不可用或启动失败，呼叫方应兜底提示
     */
    public static boolean startVoipCall(Context context, String account, String callNumber) {
        // A call that is already connected is simply reopened with its current info. This check
        // comes before account and callNumber are examined, so empty arguments still succeed in
        // that case.
        VOIPInfo info = VOIPInfo.getCurrent();
        if (info.isConnected()) {
            context.startActivity(VOIPActivity.createIntent(context, info));
            return true;
        }

        // Otherwise both account and callNumber must be non-empty.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(callNumber)) {
            return false;
        }

        // 网络不通时提示并放弃拨打
        boolean networkAvailable = com.calneno.common.util.NetworkUtils.isNetworkAvailable();
        if (!networkAvailable) {
            Toast toast = Toast.makeText(context.getApplicationContext(),
                R.string.call_network_not_available2, Toast.LENGTH_LONG);
            // 提示文字居中对齐
            Context appContext = context.getApplicationContext();
            // The toast's message TextView is looked up by the platform id "message". getView can
            // return null for text toasts on newer Android versions; centring is then skipped and
            // the toast still shows.
            int messageId = appContext.getResources().getIdentifier("message", "id", "android");
            View view = toast.getView();
            View messageView = view == null ? null : view.findViewById(messageId);
            if (messageView instanceof TextView) {
                TextView messageTextView = (TextView) messageView;
                messageTextView.setGravity(Gravity.CENTER);
            }
            toast.show();
            return false;
        }

        try {
            // The shared current VOIPInfo is updated with the new account and number before the
            // call screen opens. A failing start returns false so callers can show their own
            // fallback.
            info.setAccount(account);
            info.setCallNumber(callNumber);

            context.startActivity(VOIPActivity.createIntent(context, info));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 调起小程序
     *
     * @return null 表示已发起调起，否则为错误提示
     */
    public static String launchMiniProgram(String userName, String path, int miniprogramType, String extData) {

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI wxapi = WXAPIFactory.createWXAPI(Utils.getContext(), "YOUR_WECHAT_APP_ID");

        // 未安装微信则不调起小程序
        if (!wxapi.isWXAppInstalled()) {
            return "未安装微信APP";
        }
        // 检查微信版本是否支持调起小程序
        int wxSdkVersion = wxapi.getWXAppSupportAPI();
        // Installed WeChat clients below this fixed support level get an error string instead of a
        // launch request.
        if (wxSdkVersion < 620757000) {
            return "微信版本过低，不支持唤起小程序，请安装最新版";
        }

        // null is returned only after a request with a non-empty userName has been sent. Every
        // failure returns a user-facing message instead.
        if (!TextUtils.isEmpty(userName)) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName; // 填小程序原始id
            req.path = null == path ? "" : path; // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
            req.miniprogramType = miniprogramType;// 可选打开 开发版，体验版和正式版

            req.extData = extData;
            wxapi.sendReq(req);

        } else {
            return "userName不能为空";
        }


        return null;
    }


    /**
     * 原生导航栏图标风格
     *
     * @param url 链接 zzc=iconStyle_whitewithbg / iconStyle_white / iconStyle_black
     * @return 0 默认 / 1 白色 / 2 黑色
     */
    public static int getIconStyle(@NonNull String url) {
        // The zzc argument is lowercased before the search, so the switch compares full lowercase
        // tokens including the prefix. whitewithbg, an unknown iconstyle_ token and no zzc
        // argument all give 0. E.g. iconStyle_White becomes iconstyle_white, which gives 1.
        String param = getZZCAppArg(url);
        if (TextUtils.isEmpty(param)) {
            return 0;
        } else {
            String styleValue = findValueFromArg(param.toLowerCase(), "iconstyle_");
            if (!TextUtils.isEmpty(styleValue)) {
                switch (styleValue) {
                    case "iconstyle_whitewithbg": {
                        return 0;
                    }
                    case "iconstyle_white": {
                        return 1;
                    }
                    case "iconstyle_black": {
                        return 2;
                    }
                }
            }
            return 0;
        }
    }

    public static boolean isMapShareUrl(String url) {
        // The whole URL must match: an http or https scheme, the map-share host, and a path
        // beginning with /c/p.
        return url != null && url.matches("(http|https)://maps.travelmap.example/c/p.*$");
    }

    /**
     * 是否是“纯净模式”（过滤了导航栏等）
     *
     * @param url 链接
     * @return zzc 参数中包含 pure 时为 true
     */
    public static boolean isPureUrl(@NonNull String url) {
        // The token match is exact and case-sensitive: a zzc argument of pure,topbarStyle_blue
        // counts as pure, but Pure does not.
        return hasArgValue(url, "pure");
    }

    /**
     * location_picker 变为 flutter 容器之后的判断
     */
    public static boolean isLocationPickerUrl(String url) {
        // The host comparison is exact and case-sensitive. Only the first path segment is checked,
        // so location_picker deeper in the path does not count.
        if (TextUtils.isEmpty(url))
            return false;
        List<String> locationPickerUrl = new ArrayList<>();
        locationPickerUrl.add("location_picker");
        Uri uri = Uri.parse(url);
        String domain = uri.getHost();

        // 仅处理该域名下、第一个片段匹配的链接
        if ("oia.carhire.example".equals(domain)) {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments != null && !pathSegments.isEmpty() && locationPickerUrl.contains(pathSegments.get(0))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAppSchemeUrl(String url) {
        if (url == null)
            return false;
        int length = url.length();
        // The app scheme prefix is compared case-insensitively over 11 characters, so an
        // upper-case scheme also counts; strings shorter than the prefix never match.
        if (length < 10)
            return false;

        return url.regionMatches(true, 0, "zentafen://", 0, 11);
    }

    /**
     * 启动当前应用的启动 Activity，非 Activity context 以新任务启动
     */
    public static void launchAppHome(Context context, String url) {
        // Without a launch intent for this package, nothing is started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        // Only non-Activity contexts get FLAG_ACTIVITY_NEW_TASK. The URL, when present, travels as
        // the param_url extra.
        int newTaskFlags = getNewTaskFlags(context instanceof Activity);
        if (newTaskFlags != 0) {
            intent.addFlags(newTaskFlags);
        }
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("param_url", url);
        }
        context.startActivity(intent);
    }

    public static int getNewTaskFlags(boolean activityContext) {
        // 0 means no extra flag is added.
        return activityContext ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK;
    }

    /**
     * 尝试启动小程序
     */
    public static boolean tryOpenMiniProgram(String url) {
        // Returns true once the parameters parse, even when launchMiniProgram reports an error
        // such as WeChat not being installed. That message is discarded, and callers treat the
        // link as consumed.
        if (!WXMiniProgramRoute.isMiniProgramUrl(url)) {
            return false;
        }

        WXMiniProgramRoute.Params params = WXMiniProgramRoute.parseParams(url, NetConfig.isOnlineEnv());
        if (params != null) {
            launchMiniProgram(params.userName, params.path, params.envType, null);
            return true;
        }
        return false;
    }

    /**
     * 根据当前环境切换域名
     * <ul>
     *     <li>未启用域名替换时不进行处理</li>
     *     <li>非线上环境时，将 URL 的域名替换成当前环境对应的域名</li>
     * </ul>
     */
    public static String rewriteHostForEnv(String url) {
        try {
            // The host is matched in lowercase against three cases. First, the main mobile host or
            // an m_-named dev host is replaced by the configured mobile host. Second, a host
            // ending in the dev suffix, optionally after a branx segment, keeps its prefix and
            // gets the mobile host's tail. Third, any other production subdomain becomes its dev
            // counterpart outside the online environment. In the first two cases the
            // /m_dev_app.php path is left alone.
            if (!AppUtils.isReplaceHostEnabled()) {
                return url;
            }

            Uri uri = Uri.parse(url);
            String domain = uri.getHost();
            if (!TextUtils.isEmpty(domain)) {
                String domainLc = domain.toLowerCase();

                Pattern namedPattern = Pattern.compile("^m(_[A-Za-z0-9][-_A-Za-z0-9]*)?\\.carhire-dev\\.example$");

                if ("m.carhire.example".equals(domainLc) || namedPattern.matcher(domainLc).matches()) {
                    String path = uri.getPath();
                    if (!TextUtils.equals(path, "/m_dev_app.php")) { // app 版本的链接，不需要切换域名
                        String mobileHost = NetConfig.getMobileHost().toLowerCase();
                        // Nothing changes when the host already equals the configured mobile host.
                        if (!TextUtils.equals(domainLc, mobileHost)) {
                            url = url.replaceFirst(domainLc, mobileHost);
                        }
                    }
                } else {
                    Pattern devPattern = Pattern.compile("(-branx-[A-Za-z0-9][-_A-Za-z0-9]*\\.devx)?\\.carhire-dev\\.example$");
                    Matcher devMatcher = devPattern.matcher(domainLc);
                    // find(1) starts searching at index 1, so the suffix cannot begin at index 0.
                    // start() is where the optional branx part or the suffix begins, and head is
                    // everything before it. E.g. for a host "abc" followed by the dev suffix, head
                    // is "abc" and the new authority is "abc" followed by the mobile host minus
                    // its first character.
                    if (devMatcher.find(1)) {
                        String path = uri.getPath();
                        if (!TextUtils.equals(path, "/m_dev_app.php")) { // app 版本的链接，不需要切换域名
                            int start = devMatcher.start();
                            String head = domainLc.substring(0, start);
                            // A head containing branx is left unchanged. Setting the authority
                            // replaces any port or user info along with the host.
                            if (!head.contains("branx")) {
                                String prefixedHost = (head + NetConfig.getMobileHost().toLowerCase().substring(1));
                                Uri.Builder builder = uri.buildUpon();
                                builder.authority(prefixedHost);
                                url = builder.toString();
                            }
                        }
                    } else {    //线上域名在非线上环境下替换为测试域名
                        // Applies only outside the online environment, and only to hosts that
                        // matched neither dev form above.
                        if (!NetConfig.isOnlineEnv() && domainLc.endsWith(".carhire.example")) {
                            url = url.replaceFirst(".carhire.example", ".carhire-dev.example");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On an exception, url is returned as it stood when the exception occurred.
            e.printStackTrace();
        }

        return url;
    }

    /**
     * 是否启用翻译
     *
     * @param url 需要加载的页面
     */
    public static boolean isTranslationArg(@NonNull String url) {
        String param = getZZCAppArg(url);
        // A case-insensitive substring test, so any token containing translation counts.
        return !(TextUtils.isEmpty(param)) && param.toLowerCase().contains("translation");
    }

    /**
     * 启动原生页面
     *
     * @param destination 要启动的页面
     * @param isBackStack true 时以 startActivityForResult 启动（requestCode 1010）
     */
    public static void startIntent(Context context, Intent destination,boolean isBackStack) {
        // Only an Activity can start for result (request code 1010) and apply the open animation.
        // Other contexts start the intent plainly and ignore isBackStack.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (isBackStack){
                activity.startActivityForResult(destination,1010);
            }else {
                activity.startActivity(destination);
            }
            DisplayAnimUtils.applyOpenAnim(activity);
        } else {
            context.startActivity(destination);
        }
    }

    /**
     * 原生导航栏背景色，由链接的 zzc 参数决定；blue 时使用 TopbarStyle 的默认蓝色
     *
     * @param url 链接
     * @return 背景色，可能为空
     */
    @Nullable
    public static Integer getTopbarBackgroundColor(@NonNull String url) {
        String param = getZZCAppArg(url);
        String styleStr = TopbarBgColor.extractStyleName(param);
        // blue is special-cased to TopbarStyle's default colour. Any other style name goes to
        // parseColor with 0 as its fallback argument.
        if ("blue".equals(styleStr)) {
            return TopbarStyle.getDefaultColor();
        }
        return TopbarBgColor.parseColor(styleStr, 0);
    }

    public static boolean isTopbarBlueArg(@NonNull String url) {
        String param = getZZCAppArg(url);
        // A substring test on the lowercased zzc argument, so topbarStyle_Blue counts too.
        return !(TextUtils.isEmpty(param)) && param.toLowerCase().contains("topbarstyle_blue");
    }

    /**
     * @param url effect link：zzc=topbarStyle_car / topbarStyle_carpicker / topbarStyle_motorcarpicker
     * @return Topbar style：0 默认 / 1 car / 2 carpicker / 4 motorcarpicker
     */
    public static int getTopbarStyle(@NonNull String url) {
        String param = getZZCAppArg(url);
        if (TextUtils.isEmpty(param)) {
            return 0;
        } else {
            // Works like getIconStyle: full lowercase tokens with the topbarstyle_ prefix. An
            // unknown or absent token gives 0, and the values 1, 2 and 4 are returned as listed.
            String styleValue = findValueFromArg(param.toLowerCase(), "topbarstyle_");
            if (!TextUtils.isEmpty(styleValue)) {
                switch (styleValue) {
                    case "topbarstyle_car": {
                        return 1;
                    }
                    case "topbarstyle_carpicker": {
                        return 2;
                    }
                    case "topbarstyle_motorcarpicker": {
                        return 4;
                    }
                }
            }
            return 0;
        }
    }

    public static boolean startVoipCallForUrl(Context context, String account, String callNumber) {
        // Delegates to startVoipCall unchanged, including its false result on failure.
        return startVoipCall(context, account, callNumber);
    }

    public static String appendQueryParams(String url, Map<String, String> paramsMap) {
        // A null or empty url gives "" rather than null.
        if (TextUtils.isEmpty(url))
            return "";

        StringBuilder builder = new StringBuilder(url);
        if (paramsMap != null){
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (TextUtils.isEmpty(key))
                    continue;

                // The separator is re-derived for each entry: '?' while the text has no '?' yet,
                // '&' afterwards. Keys and values are appended without encoding, and an empty
                // value adds only the key. E.g. "p" with x→1 then y→"" gives "p?x=1&y"; the order
                // follows the map's iteration.
                char lastCharAt = builder.toString().contains("?") ? '&' : '?';
                builder.append(lastCharAt);
                builder.append(key);
                if (!TextUtils.isEmpty(value)) {
                    builder.append("=");
                    builder.append(value);
                }
            }
            return builder.toString();
        }else {
            return builder.toString();
        }
    }

    public static boolean hasArgValue(@NonNull String url, String value) {
        String param = getZZCAppArg(url);
        // The zzc argument is split on commas and compared token by token.
        if (!(TextUtils.isEmpty(param)))
            return Arrays.asList(param.split(",")).contains(value);
        return false;
    }

    /**
     * 不做跳转，只推算 url 被路由时的结果
     *
     * @param url             路由 url
     * @param needSendToHome  为 true 时 kfhotline 视为原地处理，否则视为已离开
     *
     * @return  返回路由结果
     */
    public static AppUrlRouteResult resolveRouteResult(String url, boolean needSendToHome) {
        // Predicts the result from the string alone and with no side effects. Mini programs, login
        // interception, foreign schemes and the car-list pattern are not considered.
        if (TextUtils.isEmpty(url)) {
            return AppUrlRouteResult.NOT_HANDLED;
        }
        // The web prefixes are case-sensitive. A web link stays in place only for the language
        // switcher path, matching openWebUrl's dialog branch.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            try {
                if (TextUtils.equals(Uri.parse(url).getPath(), "/vip/locale.php")) {
                    return AppUrlRouteResult.HANDLED_IN_PLACE;
                }
            } catch (RuntimeException ignored) {
                // 非法 URL，按离开页面处理
            }
            return AppUrlRouteResult.NAVIGATED_AWAY;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            return AppUrlRouteResult.NOT_HANDLED;
        }
        List<String> pathSegments = uri.getPathSegments();
        String firstSegment = (pathSegments != null && !pathSegments.isEmpty())
            ? pathSegments.get(0) : null;
        String secondSegment = (pathSegments != null && pathSegments.size() > 1)
            ? pathSegments.get(1) : null;
        String lastSegment = uri.getLastPathSegment();

        if (TextUtils.equals(firstSegment, "action")) {
            if ("kfFaq".equals(secondSegment)) {
                return AppUrlRouteResult.HANDLED_IN_PLACE;
            }
            if ("kfhotline".equals(secondSegment)) {
                // The kfhotline prediction depends only on needSendToHome.
                return needSendToHome
                    ? AppUrlRouteResult.HANDLED_IN_PLACE
                    : AppUrlRouteResult.NAVIGATED_AWAY;
            }
            return AppUrlRouteResult.NOT_HANDLED;
        }
        // FAQ: zentafen://native.to/kf/faqCategory?typeId={typeId}
        if (TextUtils.equals(firstSegment, "kf")) {
            if ("faqCategory".equals(secondSegment)) {
                return AppUrlRouteResult.NAVIGATED_AWAY;
            }
            return AppUrlRouteResult.NOT_HANDLED;
        }
        // 以下深链直接打开 App 内页面
        if (TextUtils.equals(firstSegment, "login")
            || TextUtils.equals(firstSegment, "main")
            || TextUtils.equals(firstSegment, "search")
            || TextUtils.equals(firstSegment, "location_picker")
            || TextUtils.equals(firstSegment, "flutter")
            || TextUtils.equals(firstSegment, "scanQR")
            || TextUtils.equals(firstSegment, "settingPermission")
            || TextUtils.equals(firstSegment, "rn")) {
            return AppUrlRouteResult.NAVIGATED_AWAY;
        }
        if (TextUtils.equals(firstSegment, "order")) {
            if (TextUtils.equals(secondSegment, "photo")) {
                return AppUrlRouteResult.NAVIGATED_AWAY;
            }
            return AppUrlRouteResult.NOT_HANDLED;
        }
        if (TextUtils.equals(firstSegment, "video")) {
            if (TextUtils.equals(lastSegment, "videolist")
                || TextUtils.equals(lastSegment, "upload")
                || TextUtils.equals(lastSegment, "video")) {
                return AppUrlRouteResult.NAVIGATED_AWAY;
            }
            return AppUrlRouteResult.NOT_HANDLED;
        }
        // As in routeInternal, voip is matched on the last segment, after the business paths
        // above.
        if (TextUtils.equals(lastSegment, "voip")) {
            // 拨打热线后仍停留在当前页面
            return AppUrlRouteResult.HANDLED_IN_PLACE;
        }
        if (TextUtils.equals(firstSegment, "videoHotline")) {
            // 视频热线发起呼叫后仍停留在当前页面
            return AppUrlRouteResult.HANDLED_IN_PLACE;
        }
        return AppUrlRouteResult.NOT_HANDLED;
    }

    /*
     * 从zzc中获取rental_info
     */
    @Nullable
    public static String getRentalInfo(@NonNull String url) {
        // Returns the remainder of the first token starting with rental_info_, case-sensitive.
        // E.g. a zzc argument of pure,rental_info_abc gives abc. The result is null when there is
        // no zzc argument or no such token.
        String param = getZZCAppArg(url);
        if (TextUtils.isEmpty(param)) {
            return null;
        } else {
            String value = null;
            String[] argStrs = param.split(",");
            for (String argStr : argStrs) {
                if (argStr != null && argStr.startsWith("rental_info_")) {
                    value = argStr.substring("rental_info_".length());
                    break;
                }
            }
            return value;
        }
    }

    public static AppUrlRouteResult notifyCallback(RouteResultCallback callback, AppUrlRouteResult result) {
        // A null result is returned but not delivered, and the callback is optional.
        if (callback != null && result != null) {
            callback.onRouteResult(result);
        }
        return result;
    }

    public static Intent buildHomeIntent(Context context, String url) {
        return HomeIntentUtils.createIntentForUrl(context, url);
    }

    public static String getLoginUrl() {
        return NetConfig.getBaseUrl() + "/account/login.php";
    }

    public static String getApiUrlForKey(String key) {
        // Switching on a String throws NullPointerException for a null key; unknown keys give "".
        // All addresses follow the current base URL except the fixed member entry.
        switch (key) {
            case IMG_UPLOAD_TYPE:
                return NetConfig.getBaseUrl() + "/group/ask/api/answer_img_upload.php";
            case "account":
                return NetConfig.getBaseUrl() + "/v2/?m=account";
            case "member":
                return "https://s.carhire.example/#/";
            case ASK_API_TYPE:
                return NetConfig.getBaseUrl() + "/group/ask/api/api.php";
            case LOCAL_STORAGE_TYPE:
                return NetConfig.getBaseUrl() + "/localstorage/";
            case SCREEN_SHOT_SHARE_TYPE:
                return NetConfig.getBaseUrl() + "/api/get_share_data.php";
            case "kf":
                return NetConfig.getBaseUrl() + "/w/tool/";
            case "home":
                return NetConfig.getBaseUrl() + "/";
            case "group":
                return NetConfig.getBaseUrl() + "/v2/?m=group";
            case UNREAD_NUM_TYPE:
                return NetConfig.getBaseUrl() + "/group/ask/api/api.php?_type=message_unread_number";
            case APP_UPDATE_TYPE:
                return NetConfig.getBaseUrl() + "/v2/?m=api/apk/get_apk";
            default:
                return "";
        }
    }

    public static void openCarRental(Context context, String url) {
        boolean isLogined = ZZCApplication.getInstance().getAccount().isLogined();
        if (!isLogined) {
            // Logged-out users are sent to login only when the stored key_app_zzc_user_need_login
            // flag is 1. With the default 0 they go on to the React page.
            int needLogin = SPUtils.getInt("key_app_zzc_user_need_login", 0);
            if (needLogin == 1) {  // 用户需要登录
                LoginActivity.launchLoginWithFlags(context, url, true, false, "frc_home_header_search");
                return;
            }
        }
        String source = url;
        try {
            // Appending rn_downgrade makes CAR_LIST_URL_PATTERN reject this fallback URL if it is
            // routed again. The same encoded value is used as both source and downgrade. If
            // encoding fails, the raw URL without the marker is used.
            source = URLEncoder.encode(url + "&rn_downgrade", StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            LogUtils.error(e.getMessage());
        }
        String rnUrl = "zentafen://native.to/rn/IntCarRental?source=" + source + "&downgrade=" + source;
        context.startActivity(ICRReactActivity.getIntent(context, rnUrl));
    }

    /**
     * 打开 H5 逻辑
     */
    public static AppUrlRouteResult openWebUrl(Context context, String url,
        boolean needSendToHome, boolean isForResult) {
        if (TextUtils.isEmpty(url)) {
            return AppUrlRouteResult.NOT_HANDLED;
        }

        // The steps run in a fixed order: mini program, base-URL completion, external browser, car
        // list, host rewrite, home intent, push-notification settings, React Native redirect,
        // language dialog, and finally the in-app browser. The car-list check therefore sees the
        // URL before rewriteHostForEnv.
        if (tryOpenMiniProgram(url)) {
            return AppUrlRouteResult.NAVIGATED_AWAY;
        }

        if (url.startsWith("/")) {
            // A leading slash means a path on the current base URL.
            url = NetConfig.getBaseUrl() + url;
        }

        if (shouldOpenByBrowser(url)) {
            boolean success = loadUrlByExternalApp(context, url);
            // A failed external launch falls through to in-app handling.
            if (success) {
                return AppUrlRouteResult.NAVIGATED_AWAY;
            }
        }
        if (CAR_LIST_URL_PATTERN.matcher(url).matches()) {  // 车辆列表页改走 RN 页面
            openCarRental(context, url);
            return AppUrlRouteResult.NAVIGATED_AWAY;
        }

        url = rewriteHostForEnv(url);

        Intent intent = null;
        if (needSendToHome) {
            intent = buildHomeIntent(context, url);
        }

        // The push-notification settings page takes precedence over a home intent built above.
        if (url.contains("/account/pushNotification.php")) {
            intent = RecommendSwitchActivity.newIntent(context);
        }

        if (intent != null) {
            context.startActivity(intent);
            return AppUrlRouteResult.NAVIGATED_AWAY;
        }
        try {
            // Errors in the React Native redirect or the language check are logged, and the URL
            // still opens in the browser below.
            Uri.Builder rnUrlBuilder = RNUtils.buildBundleRedirectUri(url);
            if (rnUrlBuilder != null) {
                String rnUrl = rnUrlBuilder.toString();
                if (!TextUtils.isEmpty(rnUrl)) {
                    RNCenter.getInstance().notifyCallback(context, rnUrl);
                    return AppUrlRouteResult.NAVIGATED_AWAY;
                }
            }

            Uri checkViUri = Uri.parse(url);
            String path = checkViUri.getPath();
            if (TextUtils.equals(path, "/vip/locale.php")) {
                // 切换语言
                new MultiLanguageDialog(context).show();
                return AppUrlRouteResult.HANDLED_IN_PLACE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Context appContext = context.getApplicationContext();
        // The browser intent is built with the application context but started with the caller's
        // context, so Activity callers keep forResult and the open animation.
        intent = AppUrlUtils.multiplePage(url) ? MultiBrowserActivity.getIntent(appContext, url) : BrowserActivity.getIntent(appContext, url);

        startIntent(context, intent,isForResult);
        return AppUrlRouteResult.NAVIGATED_AWAY;
    }

    /**
     * 以指定的 Activity 类打开 url。
     */
    public static void startActivityForUrl(Context context, String _url, Class<?> tCla,boolean isReturns) {
        if (TextUtils.isEmpty(_url)) {
            return;
        }

        if (_url.startsWith("/")) {
            _url = NetConfig.getBaseUrl() + _url;
        }

        Bundle bundle = new Bundle();
        // The target activity receives the URL as the param_url extra.
        bundle.putString("param_url", _url);

        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, tCla);
        intent.putExtras(bundle);

        startIntent(context, intent,isReturns);
    }

    /**
     * 打开 url，以 forResult 方式打开 WebView。需要感知路由结果时改用 {@link #routeUrlWithFlags}。
     *
     * @param context         当前页面 context。传 Activity 可走原生动画
     * @param url        目标页面的 url
     * @param needSendToHome  是否尝试送前端首页
     */
    public static void openUrl(Context context, String url, boolean needSendToHome) {
        // The route result is discarded.
        openWebUrl(context, url, needSendToHome, true);
    }

    /**
     * 在 Fragment 中打开 url
     *
     * @param fragment       当前 Fragment
     * @param url            目标 url
     * @param needSendToHome 是否尝试送前端首页
     * @param isForResult    是否支持回退结果
     */
    public static void openUrlInFragment(Fragment fragment, String url, boolean needSendToHome,boolean isForResult) {
        // A reduced form of openWebUrl without the mini-program, car-list, React Native, language
        // and push-settings steps. The home intent starts from the fragment, and the browser
        // intent goes through go2WebView with isForResult.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // URL 以"/"打头时补上域名前缀
        if (url.startsWith("/")) {
            url = NetConfig.getBaseUrl() + url;
        }

        if (shouldOpenByBrowser(url)) {
            boolean success = loadUrlByExternalApp(fragment.getActivity(), url);
            if (success) {
                return;
            }
        }

        url = rewriteHostForEnv(url);

        Intent intent = null;
        if (needSendToHome) {
            intent = buildHomeIntent(fragment.getActivity(), url);
        }

        if (intent != null) {
            fragment.startActivity(intent);
            return;
        } else {
            intent = AppUrlUtils.multiplePage(url) ? MultiBrowserActivity.getIntent(fragment.getActivity(), url) : BrowserActivity.getIntent(fragment.getActivity(), url);
        }
        go2WebView(fragment, intent,isForResult);
    }

    /** 参数有效时提交路由；返回值仅表示是否提交了路由。 */
    public static boolean openUrlIfValid(Context context, String url, boolean needSendToHome) {
        // Returns true even when the route ends as NOT_HANDLED; only the inputs are checked.
        if (context != null && !TextUtils.isEmpty(url)) {
            routeUrlWithFlags(context, url, needSendToHome, false);
            return true;
        }
        return false;
    }

    /** 参数有效时按 forResult 链路提交路由；返回值仅表示是否提交了路由。 */
    public static boolean openUrlAsPush(Context context, String url, boolean needSendToHome) {
        // Same as openUrlIfValid but routes with isForResult true.
        if (context != null && !TextUtils.isEmpty(url)) {
            routeUrlWithFlags(context, url, needSendToHome, true);
            return true;
        }
        return false;
    }

    /** 处理外部 Intent 深链。 */
    public static void handleIncomingUri(Context context, Uri uri) {
        // A null uri is still handled: with no URL, only launching home can apply.
        if (context == null) {
            return;
        }
        String url = null;
        boolean isPush = false;
        if (uri != null) {
            url = uri.toString();
            // isPush comes from the isPush query flag or from PushClient claiming the URI. UTM
            // reporting happens for every non-null URI.
            isPush = uri.getBooleanQueryParameter("isPush", false);
            if (PushClient.getInstance().handleClickUri(uri)) {
                isPush = true;
            }
            // 上报 UTM 统计数据
            UTMEvent.postUtmEvent(uri);
        }

        // 首页已运行时直接路由；否则缓存 URL 并拉起 App
        boolean isApaHome = HomeIntentUtils.isHomeActivityRunning();
        // When the home activity is not running, a URL is stored under link_url and the launcher
        // is started unless the splash screen is up. When it is running, push and non-push links
        // are handled separately.
        boolean isSplash = HomeIntentUtils.isActivityOfClassRunning(SplashActivity.class);
        if (!TextUtils.isEmpty(url)) {
            if (isApaHome) {
                if (isPush) {
                    Context targetContext = context;
                    if (targetContext instanceof Activity) {
                        Activity activity = (Activity) targetContext;
                        // For a push link, if the receiving activity resolves to a task affinity
                        // different from the application's, routing uses the topmost stacked
                        // activity whose task id differs from the receiver's.
                        ActivityInfo ai = activity.getIntent().resolveActivityInfo(activity.getPackageManager(), 0);
                        String launchAffinity = ai.taskAffinity;
                        String taskAffinity = activity.getApplicationInfo().taskAffinity;
                        boolean isLaunchInDifferent = !TextUtils.equals(launchAffinity, taskAffinity);
                        if (isLaunchInDifferent) {
                            List<Activity> activities = ZZCApplication.getInstance().getActivityStack();
                            for (int i = activities.size() - 1; i >= 0; i--) {
                                Activity tmpActivity = activities.get(i);
                                if (tmpActivity != activity && tmpActivity.getTaskId() != activity.getTaskId()) {
                                    targetContext = tmpActivity;
                                    break;
                                }
                            }
                        }
                    }
                    routeAndOpen(targetContext, url);
                } else {
                    List<Activity> activities = ZZCApplication.getInstance().getActivityStack();
                    // The last activity on the stack is taken as the shown page. If it is
                    // LinkActivity and more than two activities exist, the one beneath it is used
                    // instead.
                    Activity shownPage = activities.get(activities.size() - 1);
                    // 栈顶为 LinkActivity 时取其下一层 activity
                    if (shownPage instanceof LinkActivity && activities.size() > 2) {
                        shownPage = activities.get(activities.size() - 2);
                    }
                    // && binds tighter than ||. The link is routed now when the shown page is
                    // neither a Cordova nor an app web activity, or when it is a web URL for which
                    // shouldOnSelfPage and shouldOnWholeSelfPage are both false. Otherwise it is
                    // stored under link_url.
                    if (!(shownPage instanceof ZZCCordovaActivity) && !(shownPage instanceof BaseAppWebActivity)
                        || (URLUtil.isNetworkUrl(url) && !shouldOnSelfPage(url) && !shouldOnWholeSelfPage(url))) {
                        // 当前不在 WebView 页面，或 url 需要独立页面时直接跳转
                        routeAndOpen(context, url);
                    } else {
                        SPUtils.putString("link_url", url);
                    }
                }
            } else {
                SPUtils.putString("link_url", url);
                // splash 不跳转
                if (!isSplash) {
                    launchAppHome(context, url);
                }
            }
        } else {
            // Without a URL, home is launched only if it is not running and the splash screen is
            // not showing, or when appState is "sleep".
            if (!isApaHome) {                                               // 首页未运行
                if (!isSplash) {
                    // splash 不跳转
                    launchAppHome(context, url);
                }
            } else if (TextUtils.equals("sleep", ZZCApplication.getInstance().appState)) {   // app休眠重新进入app
                launchAppHome(context, url);
            }
        }
    }

    /** 处理字符串形式的外部深链；非法 URI 按空 URL 处理。 */
    public static void handleIncomingString(Context context, String uri) {
        try {
            // Uri.parse throws for a null string, which falls back to handling with a null URI.
            handleIncomingUri(context, Uri.parse(uri));
        } catch (Exception e) {
            handleIncomingUri(context, null);
        }
    }

    /** 补齐推送来源标记后复用入口逻辑。 */
    public static void handlePushUrl(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            // An absent or empty isPush parameter gets isPush=true appended. An explicit value,
            // even false, is kept, and handleIncomingUri's boolean parsing then decides.
            if (TextUtils.isEmpty(uri.getQueryParameter("isPush"))) {
                uri = uri.buildUpon().appendQueryParameter("isPush", "true").build();
            }
            handleIncomingUri(context, uri);
        } catch (Exception e) {
            handleIncomingUri(context, null);
        }

    }
}
