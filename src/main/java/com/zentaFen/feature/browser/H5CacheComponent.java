/*
 * Sets up the H5 web cache from a server config. When its switch is open, fetchCacheConfig
 * downloads the config, checks the size and the list, and passes both to initCache. initCache
 * builds the cache client with a folder under the files directory, the app's cookie jar and a URL
 * prefix filter. isClientReady only checks whether the library holds a client instance.
 */
package com.zentaFen.feature.browser;

import com.google.gson.Gson;
import com.ralsavex.h5cache.CacheFilter;
import com.ralsavex.h5cache.H5CacheClient;
import com.zhy.http.okhttp.IOkHttpUtils;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.swtich.AppSwitch;
import com.zentaFen.network.NetConfig;
import com.zentaFen.network.xapi.response.BaseCallback;
import com.zentaFen.util.LogUtils;
import com.calneno.common.util.Utils;

import java.io.File;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class H5CacheComponent {

    /**
     * Passes its arguments straight to initCache.
     */
    public static void configureCache(int maxCacheSize, List<String> h5List) {
        initCache(maxCacheSize, h5List);
    }


    /**
     * Fetches the H5 cache config and applies it. Gated by {@code 20190409027}.
     */
    public static void fetchCacheConfig() {
        // With the switch closed, nothing is fetched and no cache is built here.
        if (!AppSwitch.isOpen("20190409027")) {
            return;
        }

        String url = NetConfig.getBaseUrl() + "/w/book/api/other/appCacheConfig.php";

        // The callback is set not to run on the main thread, so parsing and building the cache
        // happen off the UI thread.
        IOkHttpUtils.get()
                .url(url)
                .build()
                .setCallbackInMainThread(false)
                .execute(new BaseCallback<H5ConfigBean>() {
                    @Override
                    public String getCachePolicy() {
                        return "network_else_cache";
                    }

                    @Override
                    public boolean usesCacheFallback(H5ConfigBean result) {
                        // Accepts only a present list and a size strictly between 1 and 1000. So 1
                        // and 1000 are rejected, and 2 through 999 pass.
                        return result != null
                                && result.cacheLists != null
                                && result.maxFileSize > 1
                                && result.maxFileSize < 1000;
                    }

                    @Override
                    public void onResponse(H5ConfigBean result, int id) {
                        // A rejected or null config builds nothing.
                        if (usesCacheFallback(result)) {
                            H5CacheComponent.configureCache(result.maxFileSize, result.cacheLists);
                        }
                    }

                    @Override
                    public H5ConfigBean parseNetworkResponse(Response response, int id)
                            throws Exception {
                        // A response without a body gives null, which usesCacheFallback then
                        // rejects.
                        if (response.body() == null) {
                            return null;
                        }
                        // An OkHttp body string can be read only once, so the raw text is stored
                        // and then parsed from that copy.
                        setRawResponse(response.body().string());
                        H5ConfigBean parsedResult = parseBody(rawResponse, id);
                        setParsedResult(parsedResult);
                        return parsedResult;
                    }

                    @Override
                    public H5ConfigBean parseBody(String response, int id) throws Exception {
                        // A new Gson is made on each call; malformed JSON throws out of parseBody.
                        return new Gson().fromJson(response, H5ConfigBean.class);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                    }
                });
    }

    public static boolean isClientReady() {
        return H5CacheClient.getInstance() != null;
    }

    /**
     * Builds a new cache client every time it is called. Library logging follows the app's debug
     * flag.
     */
    public static void initCache(int maxSize, List<String> h5List) {
        H5CacheClient.setLogEnabled(LogUtils.isDebugEnabled());
        // maxSize is in megabytes: 50 becomes 50 * 1024 * 1024 = 52,428,800 bytes. At the fetch
        // limit of 999 the product is 1,047,527,424, which still fits in an int.
        H5CacheClient.builder(Utils.getContext())
                .setCacheDir(Utils.getContext().getFilesDir() + File.separator + "fastWebviewCache")
                .setCookieJar(ZZCApplication.getInstance().getOkHttpClient().cookieJar())
                .setCacheSize(maxSize * 1024 * 1024) // Cache size: maxSize MB
                .setCacheFilter(new CacheFilter() {
                    @Override
                    public int getMode() {
                        return 0;
                    }

                    @Override
                    public List<String> createPrefixList() {
                        // URLs are matched against the prefixes that came from the config.
                        return h5List;
                    }

                    @Override
                    public List<String> createExtensionList() {
                        // No extension list is given; the prefix list from the config is the only
                        // filter input.
                        return null;
                    }
                }).build();
    }
}
