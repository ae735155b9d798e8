/*
 * Fetches the signed-in user's member info with a form POST and publishes each outcome on liveData
 * as an ActionEntity, carrying either the parsed MineLoginData or one of the ACTION_ID_ codes.
 * When a response has status 200 and code 0, its raw JSON is also written to MineCacheManager
 * under the key from buildRequestUrl. loadCachedData reads that same key back. The key joins the
 * URL with user id, language and token, so cached data is found again only for that same
 * combination. Requests carry TAG so that cancelRequests can stop them.
 */
package com.zentaFen.feature.mine.model;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.ViewModel;

import com.zhy.http.okhttp.IOkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.request.RequestCall;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.feature.mine.cache.MineCacheManager;
import com.zentaFen.feature.mine.cache.MineCacheParser;
import com.zentaFen.model.Account;
import com.zentaFen.network.NetConfig;
import com.zentaFen.network.xapi.XOkHttpUtils;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.network.xapi.response.ResponseCallback;
import com.calneno.common.framework.livevw.ActionEntity;
import com.calneno.common.framework.livevw.ActionLiveData;

import okhttp3.Call;

public class MineLoginViewModel extends ViewModel {

    /**
     * Also used as the request tag in requestMemberInfo, as the tag cancelRequests cancels, and as
     * the log tag.
     */
    public static final String TAG = "MineLoginVM";

    public static final String MEMBER_INFO_PATH = "/v2/index.php?m=api/account/member_info_v3";

    /**
     * Outcome codes posted to liveData; a successful load posts the data instead of a code. Code 5
     * covers both a missing account and the status-400 cases in requestMemberInfo.
     */
    public static final int ACTION_ID_RESPONSE_NULL = 1;
    public static final int ACTION_ID_RESPONSE_HTTP_STATUS_CODE_NOT_OK = 2;
    public static final int ACTION_ID_RESPONSE_DATA_PARSE_ERROR = 3;
    public static final int ACTION_ID_RESPONSE_DATA_NULL = 4;
    public static final int ACTION_ID_RESPONSE_REASON_NOT_LOGIN = 5;
    public static final int ACTION_ID_RESPONSE_REASON_OTHER = 6;
    public static final int ACTION_ID_RESPONSE_EXCEPTION = 7;
    public static final int ACTION_ID_REQUEST_ERROR = 8;

    public final ActionLiveData<MineLoginData> liveData = new ActionLiveData<>();

    public ActionLiveData<MineLoginData> getLiveData() {
        return liveData;
    }

    private String getMemberInfoUrl() {
        String baseUrl = NetConfig.getBaseUrl();
        return baseUrl + MEMBER_INFO_PATH;
    }

    /**
     * Returns null when there is no key, no cached JSON, a parse failure, a status other than 200,
     * a code other than 0, or an exception while parsing.
     */
    public MineLoginData loadCachedData() {
        String url = buildRequestUrl();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        MineCacheManager manager = MineCacheManager.getInstance();
        String cachedJson = manager.readFromCache(url);
        if (TextUtils.isEmpty(cachedJson)) {
            return null;
        }
        try {
            // The cached text is the raw body stored by cacheMemberInfo, so it is parsed as the
            // same MineLoginData type as a live response.
            MineCacheParser<MineLoginData> parser = new MineCacheParser<>(MineLoginData.class);
            Response<MineLoginData> response = parser.parse(cachedJson);
            // A cached body has no HTTP exchange, so it is marked successful and keeps its own
            // text as original data; only the parse result and the stored status and code then
            // decide the outcome.
            response.setSuccessful(true);
            response.setOriginalData(cachedJson);
            if (response.isSuccessful() && !response.isParseFailed()) {
                int status = response.getStatus();
                int code = response.getCode();
                if (status == 200 && code == 0) {
                    return response.getData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 请求地址加上用户参数，用作缓存的键
     */
    public final String buildRequestUrl() {
        // Returns null unless the base URL, account, user id, language and token are all present,
        // so loadCachedData and cacheMemberInfo do nothing without a complete key.
        String url = getMemberInfoUrl();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Account account = ZZCApplication.getInstance().getAccount();
        if (account == null) {
            return null;
        }
        String userId = account.getUserId();
        String lang = LanguageUtils.getCurrentLanguage();
        String token = account.getToken();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(lang) || TextUtils.isEmpty(token)) {
            return null;
        }
        // Example: user id 42, language en and token abc give a key ending in
        // ?userId=42&lang=en&app_login_access_token=abc; a new token or language gives a new key,
        // which misses the old entry.
        url += "?userId=" + userId
                + "&lang=" + lang
                + "&app_login_access_token=" + token;
        return url;
    }

    /**
     * Results arrive asynchronously on liveData, never as a return value; with no account, the
     * not-logged-in code is posted at once and nothing is sent.
     */
    public void requestMemberInfo() {
        Account account = ZZCApplication.getInstance().getAccount();
        if (account == null) {
            liveData.postValue(new ActionEntity<>(ACTION_ID_RESPONSE_REASON_NOT_LOGIN, new Object[0]));
            return;
        }
        PostFormBuilder postFormBuilder = IOkHttpUtils.post()
                .url(getMemberInfoUrl())
                .addParams("userId", account.getUserId())
                .addParams("lang", LanguageUtils.getCurrentLanguage());
        // The token parameter is left out when it is empty, while userId and lang are always
        // added.
        String appLoginAccessToken = account.getToken();
        if (!TextUtils.isEmpty(appLoginAccessToken)) {
            postFormBuilder.addParams("app_login_access_token", appLoginAccessToken);
        }

        // The key is captured before sending so the success path can tell whether the account,
        // language or token changed while the request was in flight.
        final String requestCacheKey = buildRequestUrl();

        RequestCall requestCall = postFormBuilder
                .tag(TAG)
                .build();

        // Callbacks are asked to run off the main thread; the handlers below only post to liveData
        // and build cache keys, and touch no views.
        XOkHttpUtils.getInstance().execute(requestCall.setCallbackInMainThread(false), new ResponseCallback<MineLoginData>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                liveData.postValue(new ActionEntity<>(ACTION_ID_REQUEST_ERROR, new Object[0]));
                Log.v(TAG, "requestMemberInfo onError-----postValue ACTION_ID_REQUEST_ERROR");
            }

            @Override
            public void onResponse(Response<MineLoginData> response, int id) {
                super.onResponse(response, id);
                try {
                    // Checks run in the order null, HTTP failure, parse failure, then status and
                    // code; each early return posts exactly one outcome.
                    if (response == null) {
                        liveData.postValue(new ActionEntity<>(ACTION_ID_RESPONSE_NULL, new Object[0]));
                        Log.v(TAG, "requestMemberInfo onResponse-----postValue ACTION_ID_RESPONSE_NULL");
                        return;
                    }
                    if (!response.isSuccessful()) {
                        liveData.postValue(new ActionEntity<>(ACTION_ID_RESPONSE_HTTP_STATUS_CODE_NOT_OK, new Object[0]));
                        Log.v(TAG, "requestMemberInfo onResponse-----postValue ACTION_ID_RESPONSE_HTTP_STATUS_CODE_NOT_OK");
                        return;
                    }
                    if (response.isParseFailed()) {
                        liveData.postValue(new ActionEntity<>(ACTION_ID_RESPONSE_DATA_PARSE_ERROR, new Object[0]));
                        Log.v(TAG, "requestMemberInfo onResponse-----postValue ACTION_ID_RESPONSE_DATA_PARSE_ERROR");
                        return;
                    }
                    int status = response.getStatus();
                    int code = response.getCode();
                    // Only status 200 with code 0 counts as success; for example, status 200 with
                    // code 1 falls through to the last branch and posts code 6.
                    if (status == 200 && code == 0) {
                        MineLoginData mineLoginData = response.getData();
                        if (mineLoginData == null || liveData == null) {
                            liveData.postValue(new ActionEntity<>(ACTION_ID_RESPONSE_DATA_NULL, new Object[0]));
                            Log.v(TAG, "requestMemberInfo onResponse-----postValue ACTION_ID_RESPONSE_DATA_NULL");
                            return;
                        }
                        // The data is posted first; the cache write follows only when the current
                        // key still equals the one captured at request time.
                        liveData.postValue(new ActionEntity<>(mineLoginData));
                        // If both keys are null, TextUtils.equals is true, but cacheMemberInfo
                        // then builds no key and writes nothing.
                        if (TextUtils.equals(requestCacheKey, buildRequestUrl())) {
                            cacheMemberInfo(response);
                        }
                        Log.v(TAG, "requestMemberInfo onResponse-----postValue mineLoginData");
                    } else if ((status == 400 && code == 20100)
                            || (status == 400 && code == 21009)
                            || (status == 400 && code == 21010)
                            || (status == 400 && code == 21011)) {
                        // Status 400 with any of the four listed codes is handled the same way as
                        // having no account.
                        liveData.postValue(new ActionEntity<>(ACTION_ID_RESPONSE_REASON_NOT_LOGIN, new Object[0]));
                        Log.v(TAG, "requestMemberInfo onResponse-----postValue ACTION_ID_RESPONSE_REASON_NOT_LOGIN");
                    } else {
                        // Any other status and code pair posts code 6, with the server message as
                        // the entity's argument.
                        String message = response.getMessage();
                        liveData.postValue(new ActionEntity<>(ACTION_ID_RESPONSE_REASON_OTHER, message));
                        Log.v(TAG, "requestMemberInfo onResponse-----postValue ACTION_ID_RESPONSE_REASON_OTHER");
                    }
                } catch (Exception e) {
                    // An exception anywhere above posts code 7, including one thrown during
                    // caching after the data was already posted, in which case both values are
                    // posted.
                    e.printStackTrace();
                    liveData.postValue(new ActionEntity<>(ACTION_ID_RESPONSE_EXCEPTION, new Object[0]));
                    Log.v(TAG, "requestMemberInfo onResponse-----Exception postValue ACTION_ID_RESPONSE_EXCEPTION");
                }
            }
        });
    }

    /**
     * Stores the raw response body rather than the parsed object, so loadCachedData can put it
     * through the normal parser; a null response, an empty body or a missing key skips the write.
     */
    public final void cacheMemberInfo(Response<MineLoginData> response) {
        if (response == null) {
            return;
        }
        String originalData = response.getOriginalData();
        if (TextUtils.isEmpty(originalData)) {
            return;
        }
        // The key is rebuilt at write time from the current account. requestMemberInfo skips the
        // write if the account changed since the request.
        String url = buildRequestUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        MineCacheManager cacheManager = MineCacheManager.getInstance();
        cacheManager.writeToCache(url, originalData);
    }

    /**
     * Cancels by TAG, the tag every member-info request gets in requestMemberInfo; since TAG is
     * static, the tag does not tell instances apart.
     */
    public void cancelRequests() {
        XOkHttpUtils.getInstance().cancelTag(TAG);
    }
}
