package com.dralabex.module.common.network.okhttp;

import android.text.TextUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP helpers over okhttputils.
 */
public class HttpUtils {

    /**
     * Posts the file as a multipart form ("file") with its group and description. Nothing is sent
     * when the url is empty.
     */
    public static void uploadFile(String url, String group, String description, File file, Callback callback) {
        if (TextUtils.isEmpty(url) || file == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("group", group);
        params.put("description", description);
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .addFile("file", file.getName(), file)
                .build()
                .execute(callback);
    }
}
