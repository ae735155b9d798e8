/*
 * Lazily builds one shared OkHttp client with 30-second connect, read and write timeouts and hands
 * that instance to each later caller.
 */
package com.dralabex.module.common.network.okhttp;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttp3Utils {
    public static final String TAG = "OkHttp3Utils";
    public static OkHttpClient client = null;

    public static boolean loggingEnabled;

    public static OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.connectTimeout(30, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            builder.writeTimeout(30, TimeUnit.SECONDS);
            // The flag is read only when the client is first built, so setLoggingEnabled takes
            // effect only if called before the first getClient; BODY level logs full request and
            // response bodies.
            if (loggingEnabled) {
                builder.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));
            }
            client = builder.build();
            Log.i(TAG, "create client");
        }
        return client;
    }


    public static void setLoggingEnabled(boolean loggingEnabled) {
        OkHttp3Utils.loggingEnabled = loggingEnabled;
    }

}
