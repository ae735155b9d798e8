/*
 * Runs WeChat login and WeChat account binding for the current lifecycle owner. An IP-location
 * lookup picks the route: a WeChat mini-program phone check, or WeChat platform authorization
 * whose token map is posted to the server. A login code from the mini-program response is posted
 * in the same way. When the server asks for a phone binding, the code either runs one-tap phone
 * auth through PhoneNumberAuthHelper and posts its token, or opens BindPhoneActivity; a consent
 * request shows HomeAgreementDialog and repeats the login once the user agrees. The fields are the
 * shared state: owner gates the callbacks through isDestroyed, authInProgress links request
 * callbacks, the mini-program event and the resume timeout, and pendingLoginCode or accessParams
 * decide which login a retry repeats.
 */
package com.zentaFen.feature.mine.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.sensorsdata.analytics.android.sdk.SALog;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhy.http.okhttp.IOkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.common.base.BaseAppActivity;
import com.zentaFen.feature.account.BaseLoginActivity;
import com.zentaFen.feature.account.BindPhoneActivity;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.account.LoginInterceptor;
import com.zentaFen.feature.account.config.BaseUIConfig;
import com.zentaFen.feature.home.launch.HomeAgreementDialog;
import com.zentaFen.model.Account;
import com.zentaFen.model.TabbarEvent;
import com.zentaFen.network.NetConfig;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponseListener2;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.network.xapi.response.ResponseCallback;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.CookieUtils;
import com.zentaFen.util.LogUtils;
import com.zentaFen.view.dialog.ZZCProgressDialog;
import com.calneno.common.framework.livevw.LifeViewModel;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.Utils;

import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;
import io.sentry.protocol.Message;

import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;

import org.apache.cordova.LOG;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the agreement listener so that a consent dialog opened from a login response reports
 * back to onAgree or onRefuse.
 */
public class WechatLoginViewModel extends LifeViewModel implements HomeAgreementDialog.AgreementOnClickListener {

    /**
     * Passed to setAuthSDKInfo on every one-tap attempt, before the environment check and the
     * token request.
     */
    public static final String authSdkInfo = "YOUR_ALI_AUTH_SDK_SECRET";

    /**
     * Assigned only in onResume, so it stays null until the first resume; until then isDestroyed
     * returns true and every guarded callback returns early.
     */
    public LifecycleOwner owner;
    /**
     * Set when the IP lookup request starts or WeChat authorization starts, and cleared by
     * completion, error, cancel or a mini-program response; onResume reads it to detect a return
     * with no callback.
     */
    public boolean authInProgress;
    public UMAuthListener wechatAuthListener;
    /**
     * Stored by startWechatLogin and passed on to Account.login and BindPhoneActivity.
     */
    public String loginSource;
    /**
     * Not assigned in this class; it is sent as given with every login and bind-phone request.
     */
    public String clientId;
    /**
     * Last WeChat authorization map built by fetchWechatInfo; onAgree resends it when no login
     * code is pending.
     */
    public ArrayMap<String, String> accessParams;
    /**
     * Holds the helper from the latest startOneTapAuth call, so dismissAuthPage and the token
     * callbacks act on that helper only.
     */
    public PhoneNumberAuthHelper authHelper;
    public BaseUIConfig uiConfig;
    /**
     * Becomes true once the user picks manual binding from the auth page; token callbacks then
     * close the page instead of opening the bind page a second time.
     */
    public boolean manualBindMode;

    public HomeAgreementDialog agreementDialog;

    /**
     * Non-null only after a code login; loginWithAccessInfo resets it to null, and onAgree
     * branches on it to decide which request to repeat.
     */
    private String pendingLoginCode;

    /**
     * Registration lets onWXMiniProgramResponse receive events; onCleared unregisters, and without
     * that the instance would stay subscribed.
     */
    public WechatLoginViewModel() {
        EventBus.getDefault().register(this);
    }

    /**
     * Records the source, returns early when a BaseAppActivity owner reports no network, then lets
     * the IP lookup choose the route.
     */
    public void startWechatLogin(String source) {
        this.loginSource = source;

        LifecycleOwner o = owner;
        if (o instanceof BaseAppActivity) {
            if (!((BaseAppActivity) o).checkNetwork()) {
                return;
            }
        }

        NetServerApi.getInstance().fetchIpLocation(new NetResponseListener2<IPLocation>() {
            @Override
            public void onSuccess(IPLocation result) {
                // When the lookup reports isForeign, the phone check goes through the
                // mini-program; otherwise WeChat authorization runs.
                if (result.isForeign()) {
                    openPhoneVerifyMiniProgram();
                } else {
                    fetchWechatInfo();
                }
            }

            @Override
            public void onRequest(Request request, int method) {
                super.onRequest(request, method);
                // Setting the flag at request time lets the later mini-program response pass its
                // guard and arms the resume timeout; onSuccess leaves it set for those paths to
                // clear.
                authInProgress = true;
                LifecycleOwner o2 = owner;
                if (o2 instanceof BaseAppActivity) {
                    BaseAppActivity a = (BaseAppActivity) o2;
                    a.showProgressDialog(a.getString(R.string.wechat_auth_ing));
                }
            }

            @Override
            public void onStatusCode(int methodId) {
                super.onStatusCode(methodId);
            }

            @Override
            public void onError(String msg, Throwable throwable) {
                // Clearing the flag here stops onResume from later reporting this failure as a
                // cancellation.
                authInProgress = false;
                if (!isDestroyed() && owner instanceof BaseAppActivity) {
                    ((BaseAppActivity) owner).hideProgressDialog();
                }
                ToastUtils.showShortRes(R.string.login_failed);
            }
        });
    }

    /**
     * Builds a helper with a token listener, configures the auth page and asks for a login token
     * with a 5000 ms timeout; each failure path ends at goToBindPhonePage or dismissAuthPage.
     */
    public void startOneTapAuth(Activity activity, ArrayMap<String, String> reqParams) {
        // Resets the manual choice from any earlier attempt, so this attempt's callbacks are
        // handled normally.
        manualBindMode = false;
        PhoneNumberAuthHelper helper = PhoneNumberAuthHelper.getInstance(activity, new TokenResultListener() {
            @Override
            public void onTokenFailed(String s) {
                reportToSentry(s);
                LOG.d("ZZC_AuthSDK", "获取token失败：" + s);
                // Detaching the listener stops this helper from delivering further callbacks after
                // a failure.
                if (authHelper != null) {
                    authHelper.hideLoginLoading();
                    authHelper.setAuthListener(null);
                }
                // The user already reached the bind page through fallbackToManualBind, so opening
                // it again would stack a duplicate.
                if (manualBindMode) {
                    return;
                }
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    // Code "700000" only closes the auth page; any other failure, including JSON
                    // that cannot be parsed, opens the manual bind page.
                    if (tokenRet != null && "700000".equals(tokenRet.getCode())) {
                        dismissAuthPage();
                        return;
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                goToBindPhonePage(activity, reqParams);
            }

            @Override
            public void onTokenSuccess(String s) {
                reportToSentry(s);
                if (authHelper != null) {
                    authHelper.hideLoginLoading();
                }
                // In manual mode a late token is dropped and the auth page closed, because the
                // bind page is already showing.
                if (manualBindMode) {
                    LOG.d("ZZC_AuthSDK", "已切换手动绑定，忽略阿里一键绑定回调：" + s);
                    dismissAuthPage();
                    return;
                }
                try {
                    TokenRet ret = TokenRet.fromJson(s);
                    if (ret == null) {
                        goToBindPhonePage(activity, reqParams);
                        return;
                    }
                    // The log text marks "600001" as the auth page being shown; the listener stays
                    // attached so the later token callback still arrives.
                    if ("600001".equals(ret.getCode())) {
                        LOG.d("ZZC_AuthSDK", "唤起授权页成功，等待用户授权：" + s);
                    } else if ("600000".equals(ret.getCode())) {
                        LOG.d("ZZC_AuthSDK", "获取token成功");
                        // Code "600000" posts the token for login, and the listener is detached
                        // only after the request has been started.
                        bindPhoneWithTokenAndMap(activity, reqParams, ret.getToken());
                        if (authHelper != null) {
                            authHelper.setAuthListener(null);
                        }
                    } else {
                        LOG.d("ZZC_AuthSDK", "阿里一键绑定返回其他状态：" + s);
                        goToBindPhonePage(activity, reqParams);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                    reportToSentry(e.toString());
                    goToBindPhonePage(activity, reqParams);
                }
            }
        });
        // Stored before the null check so that dismissAuthPage and the listener always refer to
        // this attempt's helper.
        authHelper = helper;
        if (helper == null) {
            LOG.e("ZZC_AuthSDK", "阿里一键登录SDK初始化失败: PhoneNumberAuthHelper 为 null，降级手动绑定");
            goToBindPhonePage(activity, reqParams);
            return;
        }
        try {
            if (helper.getReporter() != null) {
                authHelper.getReporter().setLoggerEnable(LogUtils.isDebugEnabled());
            }
            authHelper.setAuthSDKInfo(authSdkInfo);
            authHelper.checkEnvAvailable();
            // The callback passed to BaseUIConfig runs fallbackToManualBind, which sets
            // manualBindMode before opening the bind page.
            uiConfig = BaseUIConfig.create(11, activity, authHelper, () -> fallbackToManualBind(activity, reqParams));
            if (uiConfig != null) {
                uiConfig.applyConfig();
            }
            authHelper.userControlAuthPageCancel();
            authHelper.setAuthPageUseDayLight(true);
            authHelper.keepAuthPageLandscapeFullSreen(true);
            authHelper.keepAllPageHideNavigationBar();
            authHelper.expandAuthPageCheckedScope(true);
            // Everything above must run before this call, because the auth page is built from the
            // configuration already applied.
            authHelper.getLoginToken(activity, 5000);
        } catch (Throwable e) {
            LogUtils.errorWithThrowable("ZZC_AuthSDK 阿里一键登录SDK初始化异常，降级手动绑定", e);
            dismissAuthPage();
            goToBindPhonePage(activity, reqParams);
        }
    }

    /**
     * Sets the flag before navigating, so any token callback that arrives afterwards only
     * dismisses the auth page.
     */
    public final void fallbackToManualBind(Activity activity, ArrayMap<String, String> reqParams) {
        manualBindMode = true;
        goToBindPhonePage(activity, reqParams);
    }

    /**
     * Failures are logged and swallowed, so calling this with no auth page showing is harmless.
     */
    public final void dismissAuthPage() {
        if (authHelper != null) {
            try {
                authHelper.hideLoginLoading();
                authHelper.setAuthListener(null);
                authHelper.quitLoginPage();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Always closes any auth page first; the request map travels to BindPhoneActivity as a Gson
     * JSON string together with clientId and loginSource.
     */
    public final void goToBindPhonePage(Context context, ArrayMap<String, String> reqParams) {
        dismissAuthPage();
        Intent intent = BindPhoneActivity.createBindPhoneIntent(context, clientId, new Gson().toJson(reqParams), loginSource);
        context.startActivity(intent);
    }

    /**
     * Reached when the server answers code 40000. A code login passes a null map, so it ends in
     * the login_failed toast and never reaches phone binding.
     */
    public final void dispatchLogin(ArrayMap<String, String> accessInfoMap) {
        LifecycleOwner o = owner;
        if (!(o instanceof Activity)) {
            return;
        }
        Activity ownerActivity = (Activity) o;
        if (accessInfoMap == null || accessInfoMap.isEmpty()) {
            ToastUtils.showShortRes(R.string.login_failed);
            return;
        }
        // The static LoginActivity.loginChannel decides between one-tap auth ("ALI") and the
        // manual bind page.
        if (TextUtils.equals("ALI", LoginActivity.loginChannel)) {
            startOneTapAuth(ownerActivity, accessInfoMap);
        } else {
            goToBindPhonePage(ownerActivity, accessInfoMap);
        }
    }

    /**
     * An empty token goes straight to manual binding; otherwise the token and the WeChat map are
     * posted, and every outcome except success falls back to the bind page.
     */
    public final void bindPhoneWithTokenAndMap(Context context, ArrayMap<String, String> reqParams, String loginToken) {
        if (TextUtils.isEmpty(loginToken)) {
            goToBindPhonePage(context, reqParams);
            return;
        }
        // The progress dialog is attached to the top activity, falling back to the given context
        // when no top activity exists and that context is an Activity.
        Activity topActivity = ZZCApplication.getInstance().getTopActivity();
        if (topActivity == null && context instanceof Activity) {
            topActivity = (Activity) context;
        }
        ZZCProgressDialog progressDialog = new ZZCProgressDialog(topActivity);
        NetServerApi.getInstance().loginByAliToken(loginToken, "", clientId, reqParams, new NetResponseListener2<Response<Account>>() {
            // Captured in onRequest so that cookies are stored against the URL that was actually
            // called.
            HttpUrl requestUrl;

            @Override
            public void onStatusCode(int methodId) {
                progressDialog.dismiss();
            }

            @Override
            public void onError(String msg, Throwable throwable) {
                goToBindPhonePage(context, reqParams);
            }

            @Override
            public void onRequest(Request request, int methodId) {
                requestUrl = request.url();
                progressDialog.show();
            }

            @Override
            public void onSuccess(Response<Account> result) {
                // Code 60004 opens the bind page directly; code 0 with data completes login; any
                // other result goes through onError, which also opens the bind page.
                if (result.getCode() == 60004) {
                    goToBindPhonePage(context, reqParams);
                    return;
                }
                Account bindResult = result.getData();
                if (result.getCode() == 0 && bindResult != null) {
                    dismissAuthPage();
                    CookieUtils.syncCookiesForAccount(requestUrl, bindResult);
                    finishLogin(bindResult);
                } else {
                    onError(result.getMessage(), null);
                }
            }
        });
    }

    /** 微信小程序回调 */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onWXMiniProgramResponse(WXLaunchMiniProgram.Resp response) {
        // Events that arrive while no authorization is pending are left for other subscribers.
        if (!authInProgress) {
            return;
        }
        authInProgress = false;
        // EventBus allows cancelEventDelivery only from a POSTING-mode subscriber, so this handler
        // runs on the posting thread.
        EventBus.getDefault().cancelEventDelivery(response);
        String extMsg = response.extMsg;
        // extMsg carries the login code; an empty value aborts with a failure toast.
        if (TextUtils.isEmpty(extMsg)) {
            ToastUtils.showShortRes(R.string.login_failed);
            return;
        }
        requestLoginWithCode(extMsg);
    }

    /**
     * Sends each SDK callback payload to Sentry as an INFO event under a fixed message, with the
     * raw text in the "ali_log" extra; reporting errors go only to SALog, so the auth flow
     * continues.
     */
    public final void reportToSentry(String message) {
        try {
            SentryEvent event = new SentryEvent();
            event.setLevel(SentryLevel.INFO);
            Message msg = new Message();
            msg.setMessage("zzc.ali.auth.sdk");
            event.setMessage(msg);
            event.setExtra("ali_log", message);
            Sentry.captureEvent(event);
        } catch (Exception e) {
            SALog.i("SA.SensorsDataAPI", "zzc.ali.auth.sdk:" + e);
        }
    }

    /**
     * Remembers the code so that a consent retry from onAgree repeats this code login.
     */
    public final void requestLoginWithCode(String wxLoginCode) {
        pendingLoginCode = wxLoginCode;
        NetServerApi.getInstance().loginByStringCode(wxLoginCode, clientId, createLoginListener(null));
    }

    public final void loginWithAccessInfo(ArrayMap<String, String> accessInfo) {
        pendingLoginCode = null;
        // Passing the map to the listener lets a 40000 answer move on to phone binding with the
        // same data.
        NetServerApi.getInstance().loginByOpenId(accessInfo, clientId, createLoginListener(accessInfo));
    }

    /**
     * accessInfo is null for code logins. The progress dialog is shown in onRequest and hidden in
     * onStatusCode, and each callback returns early once the owner is gone.
     */
    public final NetResponseListener2<Response<JsonElement>> createLoginListener(final ArrayMap<String, String> accessInfo) {
        return new NetResponseListener2<Response<JsonElement>>() {
            HttpUrl requestUrl;

            @Override
            public void onRequest(Request request, int method) {
                if (isDestroyed()) {
                    return;
                }
                LifecycleOwner o = owner;
                if (o instanceof BaseAppActivity) {
                    BaseAppActivity a = (BaseAppActivity) o;
                    a.showProgressDialog(a.getString(R.string.wechat_auth_ing));
                }
                requestUrl = request.url();
            }

            @Override
            public void onSuccess(Response<JsonElement> result) {
                if (isDestroyed()) {
                    return;
                }
                // 40000 shows the server message, then sends the same map to dispatchLogin for
                // phone binding.
                if (result.getCode() == 40000) {
                    ToastUtils.showShort(result.getMessage());
                    dispatchLogin(accessInfo);
                    return;
                } else if (result.getCode() == 60001) {
                    LifecycleOwner o = owner;
                    if (o instanceof Activity) {
                        Activity ownerActivity = (Activity) o;
                        agreementDialog = new HomeAgreementDialog(ownerActivity, false);
                        agreementDialog.show();
                        agreementDialog.setAgreementListener(WechatLoginViewModel.this);
                        return;
                    }
                }
                JsonElement element = result.getData();
                // Any other non-zero code, missing data or JSON null shows the server message as a
                // toast.
                if (result.getCode() != 0 || element == null || element.isJsonNull()) {
                    onError(result.getMessage(), null);
                    return;
                }
                try {
                    // A Gson parse failure becomes the generic login_failed toast rather than a
                    // crash.
                    Account account = new Gson().fromJson(element, Account.class);
                    CookieUtils.syncCookiesForAccount(requestUrl, account);
                    finishLogin(account);
                } catch (Exception e) {
                    onError(Utils.getContext().getString(R.string.login_failed), null);
                }
            }

            @Override
            public void onError(String msg, Throwable throwable) {
                if (isDestroyed()) {
                    return;
                }
                ToastUtils.showShort(msg);
            }

            @Override
            public void onStatusCode(int methodId) {
                if (isDestroyed()) {
                    return;
                }
                if (owner instanceof BaseAppActivity) {
                    ((BaseAppActivity) owner).hideProgressDialog();
                }
            }
        };
    }

    @Override
    public void onAgree() {
        // Repeats the last login: a pending code takes priority, otherwise the stored WeChat map
        // is resent.
        if (pendingLoginCode != null) {
            requestLoginWithCode(pendingLoginCode);
        } else {
            loginWithAccessInfo(accessParams);
        }
    }

    /**
     * Refusing sends no request, so the login stops at this point.
     */
    @Override
    public void onRefuse() {
    }

    /**
     * The listener is created once and reused on later calls; authorization starts only when the
     * owner is an Activity.
     */
    public void fetchWechatInfo() {
        if (wechatAuthListener == null) {
            wechatAuthListener = new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    if (isDestroyed()) {
                        return;
                    }
                    authInProgress = true;
                    LifecycleOwner o = owner;
                    if (o instanceof BaseAppActivity) {
                        BaseAppActivity a = (BaseAppActivity) o;
                        a.showProgressDialog(a.getString(R.string.wechat_auth_ing));
                    }
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> stringMap) {
                    if (isDestroyed()) {
                        return;
                    }
                    authInProgress = false;
                    // Renames the WeChat SDK keys to the server's parameter names; for example
                    // "accessToken" becomes access_info_access_token, and a missing key is stored
                    // as null.
                    if (stringMap != null && !stringMap.isEmpty()) {
                        accessParams = new ArrayMap<>();
                        accessParams.put("access_info_access_token", stringMap.get("accessToken"));
                        accessParams.put("access_info_refresh_token", stringMap.get("refreshToken"));
                        accessParams.put("access_info_expires_in", stringMap.get("expiration"));
                        accessParams.put("access_info_openid", stringMap.get("openid"));
                        accessParams.put("access_info_unionid", stringMap.get("uid"));
                        accessParams.put("simple_user_info_nickname", stringMap.get("name"));
                        accessParams.put("simple_user_info_headimgurl", stringMap.get("iconurl"));
                        // The map is saved in accessParams before the request, so a consent retry
                        // can resend it.
                        loginWithAccessInfo(accessParams);
                    } else {
                        ToastUtils.showShortRes(R.string.wechat_auth_error);
                    }
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    if (isDestroyed()) {
                        return;
                    }
                    authInProgress = false;
                    if (owner instanceof BaseAppActivity) {
                        ((BaseAppActivity) owner).hideProgressDialog();
                    }
                    ToastUtils.showShortRes(R.string.wechat_auth_error);
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    onAuthCancelled();
                }
            };
        }
        if (isDestroyed()) {
            return;
        }
        LifecycleOwner o = owner;
        if (o instanceof Activity) {
            Activity ownerActivity = (Activity) o;
            ZZCApplication.getInstance().getShareApi().getPlatformInfo(ownerActivity, SHARE_MEDIA.WEIXIN, wechatAuthListener);
        }
    }

    /**
     * AppUrlUtils returns a message string, which is shown as a long toast only when it is
     * non-empty.
     */
    public void openPhoneVerifyMiniProgram() {
        String userName = "YOUR_MINI_PROGRAM_ID";
        String path = "pages/verify/phone/verifyPhone?channel=zzcApp";
        String result = AppUrlUtils.launchMiniProgram(userName, path, 0, null);
        if (!TextUtils.isEmpty(result)) {
            ToastUtils.showLong(result);
        }
    }

    /**
     * Each call creates a new listener; the mapping matches fetchWechatInfo except that nickname
     * and avatar are left out, and it runs only for a FragmentActivity owner.
     */
    public void startBindWechat() {
        UMAuthListener umAuthListener = new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> stringMap) {
                if (isDestroyed()) {
                    return;
                }
                if (stringMap == null || stringMap.isEmpty()) {
                    ToastUtils.showShortRes(R.string.wechat_auth_error);
                } else {
                    ArrayMap<String, String> accessInfoMap = new ArrayMap<>();
                    accessInfoMap.put("access_info_access_token", stringMap.get("accessToken"));
                    accessInfoMap.put("access_info_refresh_token", stringMap.get("refreshToken"));
                    accessInfoMap.put("access_info_expires_in", stringMap.get("expiration"));
                    accessInfoMap.put("access_info_openid", stringMap.get("openid"));
                    accessInfoMap.put("access_info_unionid", stringMap.get("uid"));
                    bindWeixin(accessInfoMap);
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                if (isDestroyed()) {
                    return;
                }
                ToastUtils.showShortRes(R.string.wechat_auth_error);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                if (isDestroyed()) {
                    return;
                }
                ToastUtils.showShortRes(R.string.wechat_auth_cancel2);
            }
        };
        if (!isDestroyed() && owner instanceof FragmentActivity) {
            ZZCApplication.getInstance().getShareApi().getPlatformInfo((FragmentActivity) owner, SHARE_MEDIA.WEIXIN, umAuthListener);
        }
    }

    /**
     * Sends a GET with the current account's userid, account_type "4" and each access-map entry as
     * a query parameter, with callbacks on the main thread.
     */
    public final void bindWeixin(ArrayMap<String, String> accessInfo) {
        String url = NetConfig.getAccountUrl() + "/api.php?ctl=member_index&act=bind_weixin";
        GetBuilder builder = IOkHttpUtils.get()
                .url(url)
                .addParams("userid", ZZCApplication.getInstance().getAccount().getUserId())
                .addParams("account_type", "4");
        // ArrayMap is read by index with keyAt and valueAt, so every entry, including null values,
        // is added.
        for (int i = 0; i < accessInfo.size(); i++) {
            builder.addParams(accessInfo.keyAt(i), accessInfo.valueAt(i));
        }
        builder.build().setCallbackInMainThread(true).execute(new ResponseCallback<JsonElement>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (isDestroyed()) {
                    return;
                }
                handleNetworkError(e);
            }

            @Override
            public void onResponse(Response<JsonElement> response, int id) {
                // The server message is toasted whatever the code; on code 0 a TabbarEvent with
                // reload id "account" is posted for its subscribers.
                if (!TextUtils.isEmpty(response.getMessage())) {
                    ToastUtils.showShort(response.getMessage());
                }
                if (response.getCode() == 0) {
                    TabbarEvent event = new TabbarEvent();
                    event.setReloadId("account");
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    /**
     * Requires an Activity owner. It saves the login, opens the account's referer route after
     * clearing LoginInterceptor.pendingUrl, then finishes every BaseLoginActivity on the stack.
     */
    private void finishLogin(Account account) {
        LifecycleOwner o = owner;
        if (!(o instanceof Activity)) {
            return;
        }
        Activity ownerActivity = (Activity) o;
        Account.login(ownerActivity, account, loginSource);
        String referer = account.getReferer();
        if (!TextUtils.isEmpty(referer)) {
            LoginInterceptor.pendingUrl = null;
            AppUrlUtils.routeAndOpen(ownerActivity, referer);
        }

        List<Activity> stack = ZZCApplication.getInstance().getActivityStack();
        if (stack != null && !stack.isEmpty()) {
            for (Activity activity : stack) {
                if (activity instanceof BaseLoginActivity) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * True when no owner is set yet or the owner has reached DESTROYED.
     */
    public boolean isDestroyed() {
        return owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED;
    }

    public final void onAuthCancelled() {
        if (isDestroyed()) {
            return;
        }
        // Clearing the flag keeps the pending resume check from showing a second cancel toast.
        authInProgress = false;
        LifecycleOwner o = owner;
        if (o instanceof BaseAppActivity) {
            ((BaseAppActivity) o).hideProgressDialog();
        }
        ToastUtils.showShortRes(R.string.wechat_auth_cancel);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Unregisters before closing the auth page, so no mini-program event reaches a cleared
        // model.
        EventBus.getDefault().unregister(this);
        dismissAuthPage();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume(final LifecycleOwner owner) {
        // The owner is refreshed on each resume, and uiConfig is released every time the owner
        // comes back to the foreground.
        this.owner = owner;
        if (uiConfig != null) {
            uiConfig.release();
        }
        if (!authInProgress) {
            return;
        }
        // 授权中回到前台，延迟后仍无回调则视为取消
        new Handler().postDelayed(() -> onOwnerResumed(owner), 2000L);
    }

    /**
     * Example: the user returns from WeChat with no callback; two seconds later authInProgress is
     * still true and the owner is still resumed, so the cancel toast is shown.
     */
    public final void onOwnerResumed(LifecycleOwner ownerRef) {
        if (authInProgress && ownerRef.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            onAuthCancelled();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause(LifecycleOwner pausedOwner) {
        // The progress dialog is hidden only while authorization is pending, and on the stored
        // owner rather than the paused one passed in.
        if (authInProgress) {
            LifecycleOwner o = owner;
            if (o instanceof BaseAppActivity) {
                ((BaseAppActivity) o).hideProgressDialog();
            }
        }
    }
}
