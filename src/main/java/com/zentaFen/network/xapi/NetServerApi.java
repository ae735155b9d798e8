package com.zentaFen.network.xapi;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.home.bean.LocalTimeInfo;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.swtich.AppSwitch;
import com.zentaFen.model.LocationPoiInfo;
import com.zentaFen.network.ApiSignUtils;
import com.zentaFen.network.NetConfig;
import com.zentaFen.network.xapi.response.HttpError;
import com.zentaFen.network.xapi.response.NetResponse;
import com.zentaFen.network.xapi.response.NetResponseListener;
import com.zentaFen.network.xapi.response.NetResponseListener2;
import com.zentaFen.network.xapi.response.NetResponseListener3;
import com.zhy.http.okhttp.IOkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;
import com.calneno.common.util.Utils;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's backend calls. Each call sends the common signed parameters (ApiSignUtils) with its
 * own, and hands the answer to its listener parsed into the listener's own type argument
 * (e.g. a NetResponseListener2&lt;Response&lt;Account&gt;&gt; gets a Response&lt;Account&gt;; byte[]
 * and String get the raw body). NetResponseListener2 also hears of the request, progress and
 * HTTP status; NetResponseListener3 gets the whole NetResponse.
 */
public class NetServerApi {

    public static volatile NetServerApi instance;

    /** The page the user is on (web url and screen url), sent with reports. */
    public String pageUrl;
    public String screenUrl;

    public static NetServerApi getInstance() {
        if (instance == null) {
            synchronized (NetServerApi.class) {
                if (instance == null) {
                    instance = new NetServerApi();
                }
            }
        }
        return instance;
    }

    /** Puts the app's OkHttp client (cookies, headers, monitoring) under every call. */
    public void init() {
        XOkHttpUtils.initClient(ZZCApplication.getInstance().getOkHttpClient());
    }

    // ---------- the calls ----------

    public <T> void checkAccount(String account, NetResponseListener<T> listener) {
        post(NetConfig.getAccountUrl() + "/api/account/check", params("account", account), listener);
    }

    public <T> void checkAccountLogin(String account, String password, String code, String captchaType, String loginUrl, NetResponseListener<T> listener) {
        post(NetConfig.getAccountUrl() + "/api/login/account", params("account", account, "password", password, "code", code,
                "captcha_type", captchaType, "login_url", loginUrl), listener);
    }

    public <T> void loginByAccountEncrypt(String account, String password, String loginUrl, NetResponseListener<T> listener, boolean isPhone) {
        post(NetConfig.getAccountUrl() + "/api/login/account", params("account", account, "password", password, "login_url", loginUrl,
                "is_phone", isPhone ? "1" : "0", "encrypt", "1"), listener);
    }

    public <T> void loginByActiveEmail(String email, String password, String code, String captchaType, String loginUrl, NetResponseListener<T> listener) {
        post(NetConfig.getAccountUrl() + "/api/login/email", params("email", email, "password", password, "code", code,
                "captcha_type", captchaType, "login_url", loginUrl), listener);
    }

    public <T> void loginByMobileCode(String mobile, String code, String loginUrl, NetResponseListener<T> listener) {
        post(NetConfig.getAccountUrl() + "/api/login/mobile", params("mobile", mobile, "code", code, "login_url", loginUrl), listener);
    }

    public <T> void loginByStringCode(String wxCode, String clientId, NetResponseListener<T> listener) {
        post(NetConfig.getAccountUrl() + "/api/login/weixin", params("code", wxCode, "client_id", clientId), listener);
    }

    public <T> void loginByOpenId(Map<String, String> accessInfo, String clientId, NetResponseListener<T> listener) {
        ArrayMap<String, String> params = params("client_id", clientId);
        if (accessInfo != null) {
            params.putAll(accessInfo);
        }
        post(NetConfig.getAccountUrl() + "/api/login/openid", params, listener);
    }

    public <T> void loginByAliToken(String token, String phone, String clientId, Object extraParams, NetResponseListener<T> listener) {
        ArrayMap<String, String> params = params("token", token, "phone", phone, "client_id", clientId);
        putAll(params, extraParams);
        post(NetConfig.getAccountUrl() + "/api/login/ali_token", params, listener);
    }

    public <T> void registerByEmail(String email, String password, String loginUrl, NetResponseListener<T> listener) {
        post(NetConfig.getAccountUrl() + "/api/register/email", params("email", email, "password", password, "login_url", loginUrl), listener);
    }

    public <T> void registerByWeixin(String mobile, String code, String captchaType, String loginUrl, Map<String, String> extraInfo, NetResponseListener<T> listener) {
        ArrayMap<String, String> params = params("mobile", mobile, "code", code, "captcha_type", captchaType, "login_url", loginUrl);
        if (extraInfo != null) {
            params.putAll(extraInfo);
        }
        post(NetConfig.getAccountUrl() + "/api/register/weixin", params, listener);
    }

    public <T> void checkVerificationCode(String account, String code, String captchaType, NetResponseListener<T> listener) {
        post(NetConfig.getAccountUrl() + "/api/captcha/check", params("account", account, "code", code, "captcha_type", captchaType), listener);
    }

    public <T> void changePassword(String account, String password, String checkToken, NetResponseListener<T> listener) {
        post(NetConfig.getAccountUrl() + "/api/password/reset", params("account", account, "password", password, "check_token", checkToken), listener);
    }

    public <T> void requestVerifyCode(String riskToken, String sessionId, String account, String sourceType, NetResponseListener<T> listener) {
        post(NetConfig.getAccountUrl() + "/api/captcha/send", params("risk_token", riskToken, "session_id", sessionId,
                "account", account, "source_type", sourceType), listener);
    }

    public <T> void requestLoginCode(String riskToken, String sessionId, String account, String sourceType, Map<String, String> extraParams, NetResponseListener<T> listener) {
        ArrayMap<String, String> params = params("risk_token", riskToken, "session_id", sessionId, "account", account, "source_type", sourceType);
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        post(NetConfig.getAccountUrl() + "/api/captcha/login", params, listener);
    }

    public <T> void sendEmailCode(String account, String riskToken, String sessionId, String captchaType, NetResponseListener<T> listener) {
        post(NetConfig.getAccountUrl() + "/api/captcha/email", params("account", account, "risk_token", riskToken,
                "session_id", sessionId, "captcha_type", captchaType), listener);
    }

    public <T> void sendSignCode(String account, String captcha, boolean phoneMode, NetResponseListener<T> listener) {
        post(NetConfig.getAccountUrl() + "/api/captcha/sign", params("account", account, "captcha", captcha, "mode", phoneMode ? "phone" : "email"), listener);
    }

    public <T> void fetchPhoneCodeRules(String key, NetResponseListener<T> listener) {
        get(NetConfig.getAccountUrl() + "/api/phone/code_rules", params("key", key), listener);
    }

    public <T> void checkSeccode(String bizCode, String code, String captchaToken, NetResponseListener<T> listener) {
        post(NetConfig.getAccountUrl() + "/api/seccode/check", params("biz_code", bizCode, "code", code, "captcha_token", captchaToken), listener);
    }

    public <T> void fetchSeccodeImage(String bizCode, String captchaToken, NetResponseListener<T> listener) {
        get(NetConfig.getAccountUrl() + "/api/seccode/image", params("biz_code", bizCode, "captcha_token", captchaToken), listener);
    }

    public <T> void queryLogoutOrders(String account, String code, String captchaType, NetResponseListener<T> listener) {
        post(NetConfig.getAccountUrl() + "/api/logout/orders", params("account", account, "code", code, "captcha_type", captchaType), listener);
    }

    public <T> void fetchSecuritySwitch(NetResponseListener<T> listener) {
        get(NetConfig.getAccountUrl() + "/api/security/switch", params(), listener);
    }

    public <T> void fetchSecurityInfoSimple(String riskToken, String scene, NetResponseListener<T> listener) {
        get(NetConfig.getAccountUrl() + "/api/security/info", params("risk_token", riskToken, "scene", scene), listener);
    }

    public <T> void deliverCouponNew(String account, String captcha, String smsCode, String password, boolean phoneMode, String type, NetResponseListener<T> listener) {
        post(NetConfig.getBookUrl() + "/api/coupon/deliver", params("account", account, "captcha", captcha, "sms_code", smsCode,
                "password", password, "mode", phoneMode ? "phone" : "email", "type", type), listener);
    }

    /** The first coupon dialog's calls; the same service as deliverCouponNew and sendSignCode. */
    public <T> void pickCoupon(String account, String captcha, String smsCode, String password, boolean phoneMode, String type, NetResponseListener<T> listener) {
        post(NetConfig.getBookUrl() + "/api/coupon/pick", params("account", account, "captcha", captcha, "sms_code", smsCode,
                "password", password, "mode", phoneMode ? "phone" : "email", "type", type), listener);
    }

    public <T> void sendCouponCaptcha(String account, String captcha, boolean phoneMode, NetResponseListener<T> listener) {
        sendSignCode(account, captcha, phoneMode, listener);
    }

    public <T> void fetchCouponPackage(String extraParam, NetResponseListener<T> listener) {
        get(NetConfig.getBookUrl() + "/api/coupon/package", params("extra", extraParam), listener);
    }

    public <T> void fetchHomeTabs(Object oldTabs, NetResponseListener<T> listener) {
        get(NetConfig.getBookUrl() + "/app/v1/home/tabs", params(), listener);
    }

    public <T> void fetchRedPointInfo(Object tag, NetResponseListener<T> listener) {
        request(IOkHttpUtils.get().url(url(NetConfig.getBookUrl() + "/app/v1/home/red_point", signed(params()))).tag(tag).build(), listener);
    }

    public <T> void getAppConfigByIp(NetResponseListener<T> listener) {
        get(NetConfig.getBookUrl() + "/app/v1/basic/config_by_ip", params(), listener);
    }

    public <T> void fetchIpLocation(NetResponseListener<T> listener) {
        get(NetConfig.getBookUrl() + "/car/api/basic/ipRegion", params(), listener);
    }

    public <T> void fetchLocalTime(String cityId, NetResponseListener<T> listener) {
        get(NetConfig.getBookUrl() + "/app/v1/basic/local_time", params("city_id", cityId), listener);
    }

    public <T> void fetchAirportTransferConfig(String cityId, NetResponseListener<T> listener) {
        get(NetConfig.getCarsUrl() + "/zijia/intl/airport/config", params("city_id", cityId), listener);
    }

    public <T> void calculateDistance(Object origin, Object destination, NetResponseListener<T> listener) {
        post(NetConfig.getCarsUrl() + "/zijia/intl/chartered/distance", params("origin", String.valueOf(origin), "destination", String.valueOf(destination)), listener);
    }

    public <T> void fetchShareData(String url, NetResponseListener<T> listener) {
        get(NetConfig.getBaseUrl() + "/api/share/data", params("url", url), listener);
    }

    public <T> void getScreenShotShareData(String url, NetResponseListener<T> listener) {
        fetchShareData(url, listener);
    }

    public <T> void translateText(String text, String lang, NetResponseListener<T> listener) {
        post(NetConfig.getBookUrl() + "/api/translate", params("text", text, "lang", lang), listener);
    }

    // order photos

    public <T> void fetchOrderPhotoHome(String orderId, NetResponseListener<T> listener) {
        get(NetConfig.getBookUrl() + "/api/order_photo/home", params("order_id", orderId), listener);
    }

    public <T> void getOrderPhotoEntryData(String orderId, NetResponseListener<T> listener) {
        fetchOrderPhotoHome(orderId, listener);
    }

    public <T> void getOrderInfo(NetResponseListener<T> listener) {
        get(NetConfig.getBookUrl() + "/api/order_photo/orders", params(), listener);
    }

    public <T> void fetchOrderPhotoDetail(String orderId, String categoryId, String actionId, NetResponseListener<T> listener) {
        get(NetConfig.getBookUrl() + "/api/order_photo/detail", params("order_id", orderId, "category_id", categoryId, "action_id", actionId), listener);
    }

    public <T> void requestOrderPhotoCategory(String orderId, String categoryId, NetResponseListener<T> listener) {
        fetchOrderPhotoDetail(orderId, categoryId, null, listener);
    }

    public <T> void fetchPhotoInstructions(String orderId, String categoryId, String actionId, NetResponseListener<T> listener) {
        get(NetConfig.getBookUrl() + "/api/order_photo/instructions", params("order_id", orderId, "category_id", categoryId, "action_id", actionId), listener);
    }

    public <T> void fetchPictureUploadToken(String orderId, int count, String mediaInfo, NetResponseListener<T> listener) {
        post(NetConfig.getBookUrl() + "/api/order_photo/picture_token", params("order_id", orderId, "num", String.valueOf(count), "media_info", mediaInfo), listener);
    }

    public <T> void fetchVideoUploadToken(String orderId, int count, String mediaInfo, NetResponseListener<T> listener) {
        post(NetConfig.getBookUrl() + "/api/order_photo/video_token", params("order_id", orderId, "num", String.valueOf(count), "media_info", mediaInfo), listener);
    }

    public <T> void getPictureUploadToken(String orderId, int count, String mediaInfo, NetResponseListener<T> listener) {
        fetchPictureUploadToken(orderId, count, mediaInfo, listener);
    }

    public <T> void getVideoUploadToken(String orderId, int count, String mediaInfo, NetResponseListener<T> listener) {
        fetchVideoUploadToken(orderId, count, mediaInfo, listener);
    }

    public <T> void getPhotoUploadTokens(String orderId, int count, String mediaInfo, NetResponseListener<T> listener) {
        fetchPictureUploadToken(orderId, count, mediaInfo, listener);
    }

    public <T> void requestUploadPhotoTokens(String orderId, int count, String mediaInfo, NetResponseListener<T> listener) {
        fetchPictureUploadToken(orderId, count, mediaInfo, listener);
    }

    public <T> void fetchPictureInfo(String tokens, NetResponseListener<T> listener) {
        post(NetConfig.getBookUrl() + "/api/order_photo/picture_info", params("tokens", tokens), listener);
    }

    public <T> void fetchVideoInfo(String tokens, NetResponseListener<T> listener) {
        post(NetConfig.getBookUrl() + "/api/order_photo/video_info", params("tokens", tokens), listener);
    }

    public <T> void checkPhotoTokens(String tokens, NetResponseListener<T> listener) {
        fetchPictureInfo(tokens, listener);
    }

    public <T> void checkUploadPhotoTokens(String tokens, NetResponseListener<T> listener) {
        fetchPictureInfo(tokens, listener);
    }

    public <T> void deletePicture(String id, NetResponseListener<T> listener) {
        post(NetConfig.getBookUrl() + "/api/order_photo/delete_picture", params("id", id), listener);
    }

    public <T> void deleteVideo(String id, NetResponseListener<T> listener) {
        post(NetConfig.getBookUrl() + "/api/order_photo/delete_video", params("id", id), listener);
    }

    public <T> void deleteOrderPhoto(String id, NetResponseListener<T> listener) {
        deletePicture(id, listener);
    }

    // calls whose answer goes elsewhere

    /** Downloads the switch configuration and, when it parses, applies it. */
    public void downloadSwitchConfig() {
        get(NetConfig.getBaseUrl() + "/api/app/switch", params(), new NetResponseListener<String>() {
            @Override
            public void onError(String message, Throwable throwable) {
            }

            @Override
            public void onSuccess(String body) {
                if (!TextUtils.isEmpty(body) && AppSwitch.writeSwitchConfig(body)) {
                    AppSwitch.setSwitch(AppSwitch.getSwitchConfigFile(Utils.getContext()), true);
                }
            }
        });
    }

    /** Places around a point; posted on the EventBus as a LocationPoiInfo of the given type. */
    public void searchPoi(double lat, double lng, String type, String keyword) {
        get(NetConfig.getMapApiUrl() + "/api/poi/search", params("lat", String.valueOf(lat), "lng", String.valueOf(lng), "keyword", keyword),
                poiListener(type));
    }

    public void getNearbyPoi(double lat, double lng, String type) {
        get(NetConfig.getMapApiUrl() + "/api/poi/nearby", params("lat", String.valueOf(lat), "lng", String.valueOf(lng)), poiListener(type));
    }

    public NetResponseListener<LocationPoiInfo> poiListener(String type) {
        return new NetResponseListener<LocationPoiInfo>() {
            @Override
            public void onError(String message, Throwable throwable) {
            }

            @Override
            public void onSuccess(LocationPoiInfo info) {
                if (info != null) {
                    info.setType(type);
                    EventBus.getDefault().post(info);
                }
            }
        };
    }

    public void checkAtAirport(String landmarkId) {
        get(NetConfig.getCarsUrl() + "/zijia/intl/airport/check", params("landmark_id", landmarkId), null);
    }

    public void createCrcSearch() {
        post(NetConfig.getCarsUrl() + "/zijia/book/search/create", params(), null);
    }

    /** The server's local time, kept with ZZCLocalStorage.setLocalTimeInfo; a missing answer or a non-positive local time is ignored. */
    public void syncLocalTime() {
        get(NetConfig.getCarsUrl() + "/zijia/book/local_time", params(), new NetResponseListener<LocalTimeInfo>() {
            @Override
            public void onError(String message, Throwable throwable) {
            }

            @Override
            public void onSuccess(LocalTimeInfo info) {
                if (info != null && info.getLocalTimeMillis() > 0) {
                    ZZCLocalStorage.getInstance().setLocalTimeInfo(info);
                }
            }
        });
    }

    public void requestGaData() {
        get(NetConfig.getBookUrl() + "/app/v1/ga/data", params(), null);
    }

    public void reportTrackUrl(String url, Map<String, String> params) {
        requestUrl(url, params);
    }

    /** A plain GET of url (e.g. a tracking link); the answer is not used. */
    public void requestUrl(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        request(IOkHttpUtils.get().url(url).params(params).build(), null);
    }

    public void setPageUrls(String pageUrl, String screenUrl) {
        this.pageUrl = pageUrl;
        this.screenUrl = screenUrl;
    }

    // ---------- plumbing ----------

    /** A parameter map of name, value pairs; null values are left out. */
    public static ArrayMap<String, String> params(String... pairs) {
        ArrayMap<String, String> params = new ArrayMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                params.put(pairs[i], pairs[i + 1]);
            }
        }
        return params;
    }

    public static void putAll(Map<String, String> params, Object extra) {
        if (extra instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) extra).entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    params.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
        }
    }

    /** The common parameters, then the call's own, then the signature of all of them. */
    public static ArrayMap<String, String> signed(Map<String, String> own) {
        ArrayMap<String, String> params = ApiSignUtils.getParams(false);
        if (own != null) {
            params.putAll(own);
        }
        params.put("_sign", ApiSignUtils.signMap(params));
        return params;
    }

    public static String url(String base, Map<String, String> query) {
        android.net.Uri.Builder builder = android.net.Uri.parse(base).buildUpon();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    public <T> RequestCall get(String url, Map<String, String> params, NetResponseListener<T> listener) {
        return request(IOkHttpUtils.get().url(url).params(signed(params)).build(), listener);
    }

    public <T> RequestCall post(String url, Map<String, String> params, NetResponseListener<T> listener) {
        return request(IOkHttpUtils.post().url(url).params(signed(params)).build(), listener);
    }

    public <T> RequestCall request(RequestCall call, NetResponseListener<T> listener) {
        call.setCallbackInMainThread(true).execute(new ListenerCallback<>(listener));
        return call;
    }

    /**
     * The type the listener wants: the type argument it gives NetResponseListener (directly or
     * through NetResponseListener2/3); JsonElement when it can't be told.
     */
    public static Type resultType(Object listener) {
        Class<?> cls = listener.getClass();
        while (cls != null && cls != Object.class) {
            Type superclass = cls.getGenericSuperclass();
            if (superclass instanceof ParameterizedType
                    && NetResponseListener.class.isAssignableFrom((Class<?>) ((ParameterizedType) superclass).getRawType())) {
                return ((ParameterizedType) superclass).getActualTypeArguments()[0];
            }
            for (Type type : cls.getGenericInterfaces()) {
                if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == NetResponseListener.class) {
                    return ((ParameterizedType) type).getActualTypeArguments()[0];
                }
            }
            cls = cls.getSuperclass();
        }
        return JsonElement.class;
    }

    /** Parses a body into type: raw bytes or text for byte[] and String, else JSON. */
    public static Object parse(byte[] body, Type type) {
        if (type == byte[].class) {
            return body;
        }
        String text = new String(body, java.nio.charset.StandardCharsets.UTF_8);
        if (type == String.class) {
            return text;
        }
        return new Gson().fromJson(text, type);
    }

    /** Turns an OkHttp answer into the listener's calls. */
    public static class ListenerCallback<T> extends Callback<T> {
        public final NetResponseListener<T> listener;
        public int statusCode;
        public String body;

        public ListenerCallback(NetResponseListener<T> listener) {
            this.listener = listener;
        }

        @Override
        public void onBefore(Request request, int id) {
            if (listener instanceof NetResponseListener2) {
                ((NetResponseListener2<T>) listener).onRequest(request, id);
            }
        }

        @Override
        public void onAfter(int id) {
            if (listener instanceof NetResponseListener2) {
                ((NetResponseListener2<T>) listener).onFinish(statusCode);
            }
        }

        @Override
        public void inProgress(float progress, long total, int id) {
            if (listener instanceof NetResponseListener2) {
                ((NetResponseListener2<T>) listener).onProgress(progress, total, id);
            }
        }

        @Override
        public boolean validateReponse(Response response, int id) {
            statusCode = response.code();
            return response.isSuccessful();
        }

        @Override
        public T parseNetworkResponse(Response response, int id) throws Exception {
            byte[] bytes = response.body() == null ? new byte[0] : response.body().bytes();
            body = new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
            return listener == null ? null : (T) parse(bytes, resultType(listener));
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            if (listener == null) {
                return;
            }
            if (listener instanceof NetResponseListener2 && statusCode != 0) {
                ((NetResponseListener2<T>) listener).onStatusCode(statusCode);
            }
            if (listener instanceof NetResponseListener3) {
                NetResponse<T> response = new NetResponse<>();
                response.setCode(statusCode);
                response.setBody(body);
                response.setMessage(e == null ? null : e.getMessage());
                response.setError(new HttpError().setCause(e).setMessage(e == null ? null : e.getMessage()));
                ((NetResponseListener3<T>) listener).onErrorResponse(response);
                return;
            }
            listener.onError(e == null ? null : e.getMessage(), e);
        }

        @Override
        public void onResponse(T result, int id) {
            if (listener == null) {
                return;
            }
            if (listener instanceof NetResponseListener2) {
                ((NetResponseListener2<T>) listener).onStatusCode(statusCode);
            }
            if (listener instanceof NetResponseListener3) {
                NetResponse<T> response = new NetResponse<>();
                response.setCode(statusCode);
                response.setBody(body);
                response.setData(result);
                ((NetResponseListener3<T>) listener).onSuccessResponse(response);
                return;
            }
            listener.onSuccess(result);
        }
    }
}
