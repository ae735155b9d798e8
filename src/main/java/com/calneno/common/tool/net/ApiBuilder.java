/*
 * Builds a Retrofit service of type T on top of a ZHttpClient. The fluent setters record the base
 * URL, debug, certificate-check and timeout options. build() pushes those options into the client,
 * lets the subclass adjust it through configure, then creates the Retrofit instance. Service
 * methods that return Observable are wrapped so they subscribe on the io scheduler and deliver
 * results on the Android main thread.
 */
package com.calneno.common.tool.net;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit api 构建
 */
public abstract class ApiBuilder<T> {
    public final ZHttpClient httpClient = new ZHttpClient();

    /**
     * Hook that build() runs after initClient and before buildClient, so a subclass can still
     * change the client builder or set a request adapter.
     */
    public abstract void configure(ZHttpClient httpClient);

    public final Class<T> serviceType;

    public String baseUrl;

    public boolean debug;

    public boolean checkCertificate;

    public ApiBuilder() {
        this(null);
    }

    /**
     * 设置接口api
     *
     * @param baseUrl 请求Url
     * @return 构造器
     */
    public ApiBuilder<T> setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    /**
     * 是否为调试模式
     *
     * @param debug true 则为调试模式
     * @return 构造器
     */
    public ApiBuilder<T> setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * 是否检查证书
     *
     * @param checkCertificate true 则检查证书
     * @return 构造器
     */
    public ApiBuilder<T> setCheckCertificate(boolean checkCertificate) {
        this.checkCertificate = checkCertificate;
        return this;
    }

    /**
     * 设置超时时间
     *
     * @param time 超时时间（秒）
     * @return 构造器
     */
    public ApiBuilder<T> setTimeout(long time) {
        // Stored on the client at once, but it takes effect only if called before build(); values
        // of zero or less are ignored.
        httpClient.setTimeout(time);
        return this;
    }

    /**
     * 构造 ApiService
     *
     * @return ApiService
     */
    public T build() {
        // Order matters: initClient reads debug, checkCertificate and timeout, so they are copied
        // first, and buildClient must follow configure.
        httpClient.setDebug(debug);
        httpClient.setCheckCertificate(checkCertificate);
        httpClient.initClient();
        configure(httpClient);
        httpClient.buildClient();
        Scheduler observeOnScheduler = AndroidSchedulers.mainThread();
        // Retrofit asks the factories in the order they were added, so the main-thread factory
        // sees Observable return types first and wraps the io-scheduled adapter.
        return new Retrofit.Builder()
                .client(getClient())
                .addCallAdapterFactory(new ObserveOnMainCallAdapterFactory(observeOnScheduler))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .build()
                .create(serviceType);
    }

    public OkHttpClient getClient() {
        return httpClient.getClient();
    }

    @SuppressWarnings("unchecked")
    public ApiBuilder(Class<T> serviceType) {
        if (serviceType == null) {
            // 未指定时取子类声明的泛型参数
            serviceType = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        }
        this.serviceType = serviceType;
    }

    public static final class ObserveOnMainCallAdapterFactory extends CallAdapter.Factory {
        public final Scheduler scheduler;

        public ObserveOnMainCallAdapterFactory(Scheduler scheduler) {
            this.scheduler = scheduler;
        }

        @Override
        @SuppressWarnings("unchecked")
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Returning null lets Retrofit fall through to the next factory for methods that do
            // not return Observable.
            if (CallAdapter.Factory.getRawType(returnType) != Observable.class) {
                return null;
            }
            // nextCallAdapter skips this factory, so the delegate here is the RxJava2 adapter
            // registered after it.
            CallAdapter<Object, Object> delegate =
                    (CallAdapter<Object, Object>) retrofit.nextCallAdapter(this, returnType, annotations);

            return new CallAdapter<Object, Object>() {
                @Override
                public Type responseType() {
                    return delegate.responseType();
                }

                @Override
                public Object adapt(Call<Object> call) {
                    return ((Observable) delegate.adapt(call)).observeOn(scheduler);
                }
            };
        }
    }

}
