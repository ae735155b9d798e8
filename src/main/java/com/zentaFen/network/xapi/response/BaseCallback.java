/*
 * Abstract okhttputils callback base that holds one request's raw body string, its parsed result
 * and a cache-policy string, and leaves JSON parsing to parseBody in subclasses. Subclasses fill
 * the raw text and the result from their parseNetworkResponse, so both getters return null until a
 * response has been parsed. onError and onResponse do nothing here.
 */
package com.zentaFen.network.xapi.response;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.network.XCookieJarImpl;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 基础回调
 */
public abstract class BaseCallback<T> extends Callback<T> {
    /**
     * 原始的响应字符串
     */
    public String rawResponse;
    /**
     * 解析后的结果
     */
    public T parsedResult;
    /**
     * 缓存策略
     */
    public String cachePolicy = "network";

    /**
     * 清除该请求 url 对应的 cookie
     *
     * @param request
     * @param id
     * @return 返回true表示清除
     */
    public boolean clearCookies(Request request, int id) {
        // The cast needs the shared client's cookie jar to be an XCookieJarImpl, or it throws; id
        // is not used and the result is always true.
        XCookieJarImpl cookieJar = (XCookieJarImpl)ZZCApplication.getInstance().getOkHttpClient().cookieJar();
        cookieJar.getCookieStore().get(request.url()).clear();
        return true;
    }

    public String getCachePolicy() {
        return cachePolicy;
    }

    public String getCacheKey(RequestCall requestCall){
        return OkHttpUtils.getInstance().getRequestCacheKey(requestCall);
    }

    public T getParsedResult() {
        return parsedResult;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    /**
     * 是否使用缓存
     * @param response 请求后的结果
     * @return
     */
    public boolean usesCacheFallback(T response){
        // Only these two policy strings turn the fallback on; the default "network" gives false,
        // and the response argument is never read.
        boolean failfast = "network_else_cache".equals(getCachePolicy())
                || "cache_else_network".equals(getCachePolicy());
        return failfast;
    }

    /**
     * 设置缓存策略
     * @param cachePolicy
     * @return
     */
    public <E extends BaseCallback> E setCachePolicy(String cachePolicy) {
        this.cachePolicy = cachePolicy;
        // The unchecked cast lets chained calls keep the caller's subclass type; the assignment
        // target must match the real class, or a ClassCastException follows.
        return (E) this;
    }

    public void setParsedResult(T parsedResult) {
        this.parsedResult = parsedResult;
    }

    public void setRawResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    @Override
    public void onError(Call call, Exception e, int i) {

    }

    @Override
    public void onResponse(T t, int i) {

    }

    /**
     * 子类具体实现json字符串解析的地方
     *
     * @param jsonString
     * @param id
     * @return
     * @throws Exception
     */
    public abstract T parseBody(String jsonString, int id) throws Exception;
}
