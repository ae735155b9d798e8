/*
 * Builds and caches one client per API interface, each pointed at its own base URL from NetConfig.
 * Most clients come from createApiBuilder, which adds only a User-Agent and ab-test headers. The
 * CS and Dralabex clients use their own request adapters, which merge default parameters into the
 * query and the form body; the Dralabex adapter also signs them. Every client passes through
 * configureOkHttpClient, which borrows the cookie jar and event listener factory of the
 * application's shared OkHttpClient and inserts a Sentry interceptor. Getters create each client
 * on first use with double-checked locking.
 */
package com.zentaFen.network.zapi;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.abtest.AbTestHelper;
import com.zentaFen.feature.home.ad.AdvertApi;
import com.zentaFen.feature.homenative.BookApi;
import com.zentaFen.feature.homenative.search.SearchApi;
import com.zentaFen.network.ApiSignUtils;
import com.zentaFen.network.NetConfig;
import com.zentaFen.util.LogUtils;
import com.calneno.common.tool.net.ApiBuilder;
import com.calneno.common.tool.net.ZHttpClient;
import com.calneno.common.tool.net.support.GlobalRequestAdapter;

import io.sentry.okhttp.SentryOkHttpInterceptor;

import java.net.URL;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * @see MineApi
 * @see DralabexApi
 * @see CSApi
 * @see MainApi
 * @see BookApi
 * @see com.zentaFen.feature.homenative.search.SearchApi
 * @see com.zentaFen.feature.home.ad.AdvertApi
 */
public class ApiService {

    /**
     * Cached clients, null until their getter or build method first runs; a build method
     * overwrites its field every time it is called.
     */
    public static MainApi mainApi;
    public static MineApi mineApi;
    public static DralabexApi dralabexApi;
    public static CSApi csApi;

    public static BookApi bookApi;
    public static SearchApi searchApi;
    public static ZjqApi zjqApi;
    public static AdvertApi advertApi;

    public static CSApi getCsApi() {
        if (null == csApi) {
            // Checks, locks on ApiService.class, then checks again, so that threads racing on
            // first use build the client once.
            synchronized (ApiService.class) {
                if (null == csApi) {
                    buildCsApi();
                }
            }
        }
        return csApi;
    }

    public static void buildCsApi() {
        // The CS adapter's customizeRequest replaces the body with a form POST of the default
        // params plus the original form fields, a field of the same name replacing the default;
        // customizeUrl also writes every default param into the query.
        csApi = new ApiBuilder<CSApi>() {
            @Override
            public void configure(ZHttpClient client) {
                client.setRequestAdapter(new GlobalRequestAdapter() {
                    @Override
                    public void customizeRequest(Request originRequest, Request.Builder builder) {
                        ArrayMap<String, String> params = ApiSignUtils.getDefaultParams();

                        final RequestBody requestBody = originRequest.body();
                        // Only a FormBody's fields are carried over; any other body type is
                        // replaced by a form holding just the defaults.
                        if (null != requestBody && requestBody instanceof FormBody) {
                            FormBody formBody = (FormBody) requestBody;
                            final int size = formBody.size();
                            for (int i = 0; i < size; i++) {
                                params.put(formBody.name(i), formBody.value(i));
                            }
                        }

                        FormBody.Builder formBodyBuilder = new FormBody.Builder();
                        for (final Map.Entry<String, String> entry : params.entrySet()) {
                            formBodyBuilder.add(entry.getKey(), entry.getValue());
                        }
                        builder.post(formBodyBuilder.build());
                    }

                    @Override
                    public void customizeHeaders(Request originRequest, Request.Builder builder) {
                        // header() replaces any User-Agent already on the request rather than
                        // adding a second one.
                        builder.header("User-Agent", ZZCApplication.getInstance().getUserAgent());
                        addHeaders(originRequest.url().url(), builder);
                    }

                    @Override
                    public void customizeUrl(Request originRequest, HttpUrl.Builder builder) {
                        // setQueryParameter replaces a parameter of the same name, so a default
                        // overrides a value the caller put in the URL.
                        ArrayMap<String, String> params = ApiSignUtils.getDefaultParams();
                        for (final Map.Entry<String, String> entry : params.entrySet()) {
                            builder.setQueryParameter(entry.getKey(), entry.getValue());
                        }
                    }
                });

                applyClientConfig(client.getClientBuilder());
            }
        }.setBaseUrl(NetConfig.getCsGatewayUrl())
                .setDebug(LogUtils.isDebugEnabled())
                .build();
    }

    public static void applyClientConfig(OkHttpClient.Builder builder) {
        configureOkHttpClient(builder);
    }

    /**
     * Delegates to addAbTestHeaders, the only extra headers each built client adds.
     */
    public static void addHeaders(URL url, Request.Builder builder) {
        addAbTestHeaders(url, builder);
    }

    public static void addAbTestHeaders(URL url, Request.Builder builder) {
        // The bucket is looked up per request URL; when it is empty neither barreTag nor
        // ABTestVersion is sent, so the two headers always travel together.
        String tag = AbTestHelper.getBucketForUrl(url);
        if (!TextUtils.isEmpty(tag)) {
            builder.header("barreTag", tag);
            builder.header("ABTestVersion", AbTestHelper.getVersion());
        }
    }

    public static AdvertApi getAdvertApi() {
        if (null == advertApi) {
            // Locks on AdvertApi.class rather than ApiService.class, so it never waits on the
            // other getters' lock.
            synchronized (AdvertApi.class) {
                if (null == advertApi) {
                    advertApi = createApiBuilder(AdvertApi.class)
                            .setBaseUrl(NetConfig.getWebBaseUrl())
                            .build();
                }
            }
        }
        return advertApi;
    }

    public static MainApi getMainApi() {
        if (null == mainApi) {
            synchronized (ApiService.class) {
                if (null == mainApi) {
                    mainApi = createApiBuilder(MainApi.class)
                            .setBaseUrl(NetConfig.getBaseUrl())
                            .build();
                }
            }
        }
        return mainApi;
    }

    public static BookApi getBookApi() {
        if (null == bookApi) {
            synchronized (ApiService.class) {
                if (null == bookApi) {
                    bookApi = createApiBuilder(BookApi.class)
                            .setBaseUrl(NetConfig.getBookUrl())
                            .build();
                }
            }
        }
        return bookApi;
    }

    public static <T> ApiBuilder<T> createApiBuilder(Class<T> service) {
        // Returns an unbuilt builder so each getter can set its own base URL before build(). The
        // request and URL hooks are empty, so these clients send bodies and queries as given and
        // gain only the User-Agent and ab-test headers.
        final ApiBuilder<T> builder = new ApiBuilder<T>(service) {
            @Override
            public void configure(ZHttpClient client) {
                client.setRequestAdapter(new GlobalRequestAdapter() {
                    @Override
                    public void customizeRequest(Request originRequest, Request.Builder builder) {

                    }

                    @Override
                    public void customizeHeaders(Request originRequest, Request.Builder builder) {
                        builder.header("User-Agent", ZZCApplication.getInstance().getUserAgent());
                        addHeaders(originRequest.url().url(), builder);
                    }

                    @Override
                    public void customizeUrl(Request originRequest, HttpUrl.Builder builder) {

                    }
                });

                applyClientConfig(client.getClientBuilder());
            }
        };
        return builder.setDebug(LogUtils.isDebugEnabled());
    }

    public static void configureOkHttpClient(OkHttpClient.Builder builder) {
        // Reads the application's OkHttpClient on every client build, so ZZCApplication must
        // already hold one; sharing its cookie jar lets all clients see the same cookies.
        final OkHttpClient oldClient = ZZCApplication.getInstance().getOkHttpClient();
        builder.cookieJar(oldClient.cookieJar());
        builder.eventListenerFactory(oldClient.eventListenerFactory());
        // Inserts Sentry's interceptor second when interceptors exist, else first: with none
        // present it goes to index 0, and with three it goes to index 1, after the first.
        final int addIndex = Math.min(1, builder.interceptors().size());
        builder.interceptors().add(addIndex, new SentryOkHttpInterceptor());
    }

    public static MineApi getMineApi() {
        if (null == mineApi) {
            synchronized (ApiService.class) {
                if (null == mineApi) {
                    mineApi = createApiBuilder(MineApi.class)
                            .setBaseUrl(NetConfig.getAccountUrl())
                            .build();
                }
            }
        }
        return mineApi;
    }

    public static SearchApi getSearchApi() {
        if (null == searchApi) {
            synchronized (ApiService.class) {
                if (null == searchApi) {
                    searchApi = createApiBuilder(SearchApi.class)
                            .setBaseUrl(NetConfig.getSesApiUrl())
                            .build();
                }
            }
        }
        return searchApi;
    }

    public static DralabexApi getDralabexApi() {
        if (null == dralabexApi) {
            synchronized (ApiService.class) {
                if (null == dralabexApi) {
                    buildDralabexApi();
                }
            }
        }
        return dralabexApi;
    }

    public static void buildDralabexApi() {
        // Builds the Dralabex client. Both the form body and the query get the default params, the
        // caller's values and a _sign entry from ApiSignUtils.signMap. _sign is computed over
        // everything added before it, so it never signs itself.
        dralabexApi = new ApiBuilder<DralabexApi>() {
            @Override
            public void configure(ZHttpClient client) {
                client.setRequestAdapter(new GlobalRequestAdapter() {
                    @Override
                    public void customizeRequest(Request originRequest, Request.Builder builder) {
                        ArrayMap<String, String> defaultParams = ApiSignUtils.getDefaultParams();
                        // Fields and _sign go into this copy, not into the map that
                        // getDefaultParams returned.
                        ArrayMap<String, String> params = new ArrayMap<>(defaultParams);

                        final RequestBody requestBody = originRequest.body();
                        if (null != requestBody && requestBody instanceof FormBody) {
                            FormBody formBody = (FormBody) requestBody;
                            final int size = formBody.size();
                            for (int i = 0; i < size; i++) {
                                params.put(formBody.name(i), formBody.value(i));
                            }
                        }

                        // Signing follows the merge, so a form field that shadows a default is
                        // signed with the caller's value; any value changed after this line would
                        // no longer match _sign.
                        String signValue = ApiSignUtils.signMap(params);
                        params.put("_sign", signValue);

                        FormBody.Builder formBodyBuilder = new FormBody.Builder();
                        for (final Map.Entry<String, String> entry : params.entrySet()) {
                            formBodyBuilder.add(entry.getKey(), entry.getValue());
                        }
                        builder.post(formBodyBuilder.build());
                    }

                    @Override
                    public void customizeHeaders(Request originRequest, Request.Builder builder) {
                        builder.header("User-Agent", ZZCApplication.getInstance().getUserAgent());
                        addHeaders(originRequest.url().url(), builder);
                    }

                    @Override
                    public void customizeUrl(Request originRequest, HttpUrl.Builder builder) {
                        ArrayMap<String, String> defaultParams = ApiSignUtils.getDefaultParams();
                        ArrayMap<String, String> params = new ArrayMap<>(defaultParams);

                        HttpUrl httpUrl = originRequest.url();
                        Set<String> queryParameterNameSet = httpUrl.queryParameterNames();
                        if (null != queryParameterNameSet) {
                            // Example: a URL ending in ?m=a&id=5 keeps m=a as it is, while id=5
                            // joins the defaults, is signed, and is written back with _sign.
                            for (int i = 0; i < httpUrl.querySize(); i++) {
                                //参数m不参与签名计算
                                if ("m".equals(httpUrl.queryParameterName(i))) {
                                    builder.setQueryParameter(httpUrl.queryParameterName(i), httpUrl.queryParameterValue(i));
                                } else {
                                    params.put(httpUrl.queryParameterName(i), httpUrl.queryParameterValue(i));
                                }
                            }
                        }
                        String signValue = ApiSignUtils.signMap(params);
                        params.put("_sign", signValue);
                        // setQueryParameter replaces same-named parameters already on the builder,
                        // so each signed key appears once in the final URL.
                        for (final Map.Entry<String, String> entry : params.entrySet()) {
                            builder.setQueryParameter(entry.getKey(), entry.getValue());
                        }
                    }
                });

                applyClientConfig(client.getClientBuilder());
            }
        }.setBaseUrl(NetConfig.getDralabexApiUrl())
                .setDebug(LogUtils.isDebugEnabled())
                .build();
    }


    /**
     * Built through createApiBuilder, so its requests go out without default params or a
     * signature.
     */
    public static ZjqApi getZjqApi() {
        if (null == zjqApi) {
            synchronized (ApiService.class) {
                if (null == zjqApi) {
                    zjqApi = createApiBuilder(ZjqApi.class)
                            .setBaseUrl(NetConfig.getZjqUrl())
                            .build();
                }
            }
        }
        return zjqApi;
    }
}
