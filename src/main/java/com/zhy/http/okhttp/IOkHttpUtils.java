/*
 * Base for an OkHttp wrapper: static factories create request builders, and execute runs a built
 * RequestCall asynchronously, routing the result through a Callback with hooks for cache fallback.
 * Responses are validated, parsed and delivered on the OkHttp thread or through the Platform
 * executor. Each onError or onResponse sent from here is followed by onAfter. Subclasses supply
 * the client, the Platform and the two cache hooks.
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.HeadBuilder;
import com.zhy.http.okhttp.builder.OtherRequestBuilder;
import com.zhy.http.okhttp.builder.PostFileBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;
import com.zhy.http.okhttp.utils.Platform;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class IOkHttpUtils
{
    /**
     * Executor that delivers callbacks; it must be non-null before any result is sent.
     */
    protected Platform mPlatform;
    protected OkHttpClient mOkHttpClient;
    protected OkHttpClient mOnceOkHttpClient;

    public static final long DEFAULT_MILLISECONDS = 10_000L;

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static PostFileBuilder postFile() {
        return new PostFileBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static HeadBuilder head() {
        return new HeadBuilder();
    }

    public static OtherRequestBuilder put() {
        return new OtherRequestBuilder(METHOD.PUT);
    }

    public static OtherRequestBuilder patch() {
        return new OtherRequestBuilder(METHOD.PATCH);
    }

    public static OtherRequestBuilder delete() {
        return new OtherRequestBuilder(METHOD.DELETE);
    }

    public static class METHOD {

        public static final String HEAD   = "HEAD";
        public static final String DELETE = "DELETE";
        public static final String PUT    = "PUT";
        public static final String PATCH  = "PATCH";
    }

    /**
     * tag must not be null, because equals is called on it. Matching calls are cancelled whether
     * they are still queued or already running.
     */
    public void cancelTag(Object tag)
    {
        for (Call call : mOkHttpClient.dispatcher().queuedCalls())
        {
            if (tag.equals(call.request().tag()))
            {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls())
        {
            if (tag.equals(call.request().tag()))
            {
                call.cancel();
            }
        }
    }

    public void execute(final RequestCall requestCall) throws IOException {
        requestCall.execute();
    }

    /**
     * The OkHttp call is built only once per RequestCall, and onBefore runs only on that first
     * build with a non-null callback. A null callback is replaced by the default one, so later
     * steps can call it without checks.
     */
    public void execute(final RequestCall requestCall, Callback callback) {
        final int id = requestCall.getOkHttpRequest().getId();
        if (requestCall.getCall() == null)
        {
            requestCall.buildCall(callback);
            if (callback != null)
            {
                callback.onBefore(requestCall.getRequest(), id);
            } else
            {
                callback = Callback.CALLBACK_DEFAULT;
            }
        } else if (callback == null)
        {
            callback = Callback.CALLBACK_DEFAULT;
        }
        executeInternal(requestCall, callback);
    }

    /**
     * Returning true means the failure was answered from cache, and the error callback is
     * suppressed.
     */
    public abstract boolean obtainCacheIfNeeded(Callback callback, RequestCall call, int id , boolean mCallbackMainThread);

    public abstract boolean saveCacheIfNeeded(Callback callback, RequestCall call);

    /**
     * The cache key is the full request URL, query included; it is null when there is no call or
     * request.
     */
    public String getRequestCacheKey (RequestCall call){
        if(call == null){
            return null;
        }
        Request request=call.getRequest();
        if(request == null){
            return null;
        }
        return request.url().url().toString();
    }

    public void executeInternal(final RequestCall requestCall, Callback callback) {
        okhttp3.Callback okCallback;
        final int id=requestCall.getOkHttpRequest().getId();
        final boolean mCallbackMainThread=requestCall.isCallbackInMainThread();
        okCallback=new okhttp3.Callback() {
            @Override
            public void onFailure(Call call,final IOException e) {
                if (obtainCacheIfNeeded(callback, requestCall, id, mCallbackMainThread)) {
                    return;
                }
                sendFailResultCallback(call, e, callback, id , mCallbackMainThread);
            }

            @Override
            public void onResponse(Call call,final Response response) {
                // Runs on an OkHttp thread in this order: a cancelled call fails, then
                // validateReponse decides whether the response counts as success, then parsing
                // runs. An exception in any of these steps becomes an error callback.
                try {
                    if(call.isCanceled()){
                        sendFailResultCallback(call, new IOException("Canceled!"), callback, id , mCallbackMainThread);
                        return;
                    }
                    if (!callback.validateReponse(response, id) ) {
                        sendFailResultCallback(call, new IOException("request failed , reponse's code is : " + response.code()), callback, id , mCallbackMainThread);
                        return;
                    }
                    Object o = callback.parseNetworkResponse(response, id);
                    sendSuccessResultCallback(o, callback, id, mCallbackMainThread);
                    // The cache is saved only after the success callback has been sent. If saving
                    // throws, an error callback follows the success one.
                    saveCacheIfNeeded(callback,requestCall);
                } catch (Exception e) {
                    sendFailResultCallback(call, e, callback, id , mCallbackMainThread);
                } finally {
                    // The response body is closed on every path, including validation failure and
                    // exceptions.
                    ResponseBody body = response.body();
                    if (body != null){
                        body.close();
                    }
                }
            }
        };
        requestCall.getCall().enqueue(okCallback);
    }

    public Executor getDelivery() {
        return mPlatform.defaultCallbackExecutor();
    }

    /**
     * With isMainThread set, both onError and onAfter run through the Platform executor. Otherwise
     * onError runs at once on the calling thread, and only onAfter is posted.
     */
    public void sendFailResultCallback(final Call call, final Exception e, final Callback callback, final int id, boolean isMainThread) {
        if (callback == null) return;
        Runnable runnable=new Runnable() {
            @Override
            public void run() {
                callback.onError(call , e, id);
                callback.onAfter(id);
            }
        };
        if(isMainThread){
            mPlatform.execute(runnable);
            return;
        }
        callback.onError(call , e, id);
        runnable=new Runnable() {
            @Override
            public void run() {
                callback.onAfter(id);
            }
        };
        mPlatform.execute(runnable);

    }

    /**
     * Works like sendFailResultCallback, with onResponse in place of onError.
     */
    public void sendSuccessResultCallback(final Object object, final Callback callback, final int id, boolean isMainThread) {
        if (callback == null) return;
        Runnable runnable=new Runnable() {
            @Override
            public void run() {
                callback.onResponse(object, id);
                callback.onAfter(id);
            }
        };
        if(isMainThread){
            mPlatform.execute(runnable);
            return;
        }
        callback.onResponse(object , id );
        runnable=new Runnable() {
            @Override
            public void run() {
                callback.onAfter(id);
            }
        };
        mPlatform.execute(runnable);
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Built lazily from the main client and shares its settings, but its pool keeps no idle
     * connections, so connections are not kept for reuse after a request.
     */
    public OkHttpClient getOnceOkHttpClient() {
        if (mOnceOkHttpClient == null) {
            mOnceOkHttpClient = getOkHttpClient().newBuilder().connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS)).build();
        }
        return mOnceOkHttpClient;
    }
}
