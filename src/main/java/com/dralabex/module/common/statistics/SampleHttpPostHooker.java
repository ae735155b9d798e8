/*
 * Sends analytics batches for the Sensors SDK over OkHttp. post gzip-compresses the JSON payload,
 * Base64-encodes it, URL-encodes it and posts it as a form field next to gzip=1. It throws when
 * the server does not answer 200, so the SDK sees the failure.
 */
package com.dralabex.module.common.statistics;

import android.text.TextUtils;
import android.util.Base64;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.dralabex.module.common.network.UrlConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SampleHttpPostHooker implements SensorsDataAPI.HttpPostHooker {

    @Override
    public String getUserAgent() {
        return UrlConstants.Config.userAgent;
    }

    @Override
    public void post(String serverUrl, String data) throws Exception {
        String gzip = compressForGzip(data);
        // Base64 text may contain '+', '/' and '=', which must be escaped inside a form body.
        // Empty data makes compressForGzip return null, which URLEncoder.encode rejects with a
        // NullPointerException.
        gzip = URLEncoder.encode(gzip, "utf-8");
        String params = "gzip=1&data_list=" + gzip;
        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        RequestBody requestBody = RequestBody.create(mediaType, params);
        Request.Builder requestBuild = new Request.Builder().url(serverUrl)
                .addHeader("Accept-Encoding", "gzip")
                .addHeader("User-Agent", getUserAgent())
                .post(requestBody);
        Request request = requestBuild.build();
        OkHttpClient client = new OkHttpClient();
        Response response = client.newCall(request).execute();
        try {
            if (response.code() != 200) {
                throw new Exception("response error " + response.message());
            }
        } finally {
            // The body is closed on both the success path and the error path, so the connection is
            // released either way.
            response.body().close();
        }
    }

    // gzip压缩
    public static String compressForGzip(String unGzipStr) {
        if (TextUtils.isEmpty(unGzipStr)) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzips = null;
        try {
            gzips = new GZIPOutputStream(baos);
            gzips.write(unGzipStr.getBytes());
            // Closing the gzip stream before toByteArray writes the gzip trailer; reading the
            // bytes earlier would give a truncated stream.
            gzips.close();
            byte[] encode = baos.toByteArray();
            baos.flush();
            baos.close();

            // NO_WRAP keeps the Base64 text on one line, with no newlines to escape later.
            return new String(Base64.encode(encode, Base64.NO_WRAP));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
