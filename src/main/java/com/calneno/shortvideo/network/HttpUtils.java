package com.calneno.shortvideo.network;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.Map;

/**
 * The video module's requests. The tag of each call is the first argument, so
 * OkHttpUtils.getInstance().cancelTag(tag) cancels it.
 */
public class HttpUtils {

    /**
     * An absolute url is kept. A path is put behind UrlUtils.host.
     */
    public static String fullUrl(String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String base = UrlUtils.host;
        return base.endsWith("/") ? base + url : base + "/" + url;
    }

    /**
     * GET with the parameters in the query.
     */
    public static void request(Object tag, String url, Map<String, String> params, Callback callback) {
        OkHttpUtils.get().url(fullUrl(url)).params(params).tag(tag).build().execute(callback);
    }

    /**
     * POST with the parameters as a form.
     */
    public static void post(Object tag, String url, Map<String, String> params, Callback callback) {
        OkHttpUtils.post().url(fullUrl(url)).params(params).tag(tag).build().execute(callback);
    }

    /**
     * Same as post: used for actions such as like and unlike.
     */
    public static void submit(Object tag, String url, Map<String, String> params, Callback callback) {
        post(tag, url, params, callback);
    }

    /**
     * Multipart POST of one file under the form field name.
     */
    public static void uploadFile(Object tag, String url, String name, String filePath, Callback callback) {
        File file = new File(filePath == null ? "" : filePath);
        OkHttpUtils.post().url(fullUrl(url)).addFile(name, file.getName(), file).tag(tag).build().execute(callback);
    }

    public static void downloadFile(Object tag, String url, FileCallBack callback) {
        OkHttpUtils.get().url(fullUrl(url)).tag(tag).build().execute(callback);
    }
}
