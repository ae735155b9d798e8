/*
 * Builds two shared Retrofit instances over one OkHttp setup and hands out cached API service
 * proxies from them. init must run first: it adds the caller's interceptors followed by
 * ApplicationOkhttpIntercepter, picks one of two base URLs from LibCommonCtx.enabled, and sets
 * initialized last. getService uses the 10-second instance and getFastService the 5-second one.
 * Each keeps its own cache keyed by interface class, so one interface gets one proxy per instance.
 * All three methods are synchronized on the class, which guards the plain HashMaps.
 */
package com.dralabex.module.common.network.retrofit;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.dralabex.module.common.LibCommonCtx;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {

	public static Retrofit retrofit;
	public static Retrofit retrofitShortTimeout;

	public static HashMap<Class, Object> fastServiceCache = new HashMap<>(2);

	public static HashMap<Class, Object> serviceCache = new HashMap<>(2);

	/**
	 * Volatile and written last in init, so a reader that sees true also sees both Retrofit fields
	 * set.
	 */
	public static volatile boolean initialized;

	public static synchronized <T> T getService(Class<T> intf) {
		if (!initialized) {
			throw new RuntimeException("必须先初始化Retrofit");
		}
		Object service = serviceCache.get(intf);

		if (service == null) {
			service = retrofit.create(intf);
			serviceCache.put(intf, service);
		}
		return (T) service;
	}

	public static synchronized <T> T getFastService(Class<T> intf) {
		if (!initialized) {
			throw new RuntimeException("必须先初始化Retrofit");
		}
		Object service = fastServiceCache.get(intf);

		if (service == null) {
			service = retrofitShortTimeout.create(intf);
			fastServiceCache.put(intf, service);
		}
		return (T) service;
	}

	public static synchronized void init(Gson gson, @NonNull Interceptor... interceptors) {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		for (Interceptor interceptor : interceptors) {
			builder.addInterceptor(interceptor);
		}
		builder.addInterceptor(new ApplicationOkhttpIntercepter())
						.connectTimeout(10, TimeUnit.SECONDS)
						.readTimeout(10, TimeUnit.SECONDS)
						.writeTimeout(10, TimeUnit.SECONDS);

		OkHttpClient client = builder.build();

		String url = LibCommonCtx.enabled ? "https://map-api-dev.app.example/" : "https://map-api.app.example/";

		Retrofit.Builder baseBuilder = new Retrofit.Builder()
						.baseUrl(url)
						.client(client)
						.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
						.addConverterFactory(GsonConverterFactory.create(gson));

		retrofit = baseBuilder.build();

		// Reuses the same builder, so the base URL, the RxJava2 call adapter and the Gson
		// converter carry over. newBuilder keeps the interceptors and overrides only the three
		// timeouts, setting them to 5 seconds.
		retrofitShortTimeout = baseBuilder.client(client.newBuilder()
						.connectTimeout(5, TimeUnit.SECONDS)
						.readTimeout(5, TimeUnit.SECONDS)
						.writeTimeout(5, TimeUnit.SECONDS).build())
						.build();

		initialized = true;
	}


}
