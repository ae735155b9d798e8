/*
 * When a request has no Accept-Encoding header, intercept sets it to "br,gzip", proceeds, and
 * passes the response to decompress. A request that already names an encoding proceeds unchanged,
 * and its response is returned as is. decompress picks a Brotli or gzip decoding source from the
 * Content-Encoding value and rebuilds the response around the decoded stream. A missing body, an
 * empty or other encoding, or an exception while creating the decoder returns the original
 * response.
 */
package com.calneno.common.tool.net.support;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

import org.brotli.dec.BrotliInputStream;
import org.jetbrains.annotations.NotNull;

/**
 * 请求未指定 Accept-Encoding 时声明支持 br/gzip，并对响应体解压
 */
public class BrotliInterceptor implements Interceptor {

    @NotNull
    public final static BrotliInterceptor instance = new BrotliInterceptor();

    @Override
    @NonNull
    public Response intercept(@NotNull Chain chain) throws IOException {
        // A caller that sets Accept-Encoding itself gets the raw encoded body back and has to
        // decode it.
        if (chain.request().header("Accept-Encoding") == null) {
            Response compressedResponse = chain.proceed(chain.request().newBuilder()
                    .header("Accept-Encoding", "br,gzip")
                    .build());
            return decompress(compressedResponse);
        }
        return chain.proceed(chain.request());
    }

    @NotNull
    public static Response decompress(@NotNull Response response) {
        if (!HttpHeaders.hasBody(response)) {
            return response;
        }

        ResponseBody body = response.body();
        if (body == null) {
            return response;
        }

        // The value is matched whole and without regard to case, so a chained value such as "gzip,
        // br" matches neither branch and stays encoded.
        String contentEncoding = response.header("Content-Encoding");
        if (TextUtils.isEmpty(contentEncoding)) {
            return response;
        }

        BufferedSource bufferedSource;
        try {
            if ("br".equalsIgnoreCase(contentEncoding)) {
                bufferedSource = Okio.buffer(Okio.source(new BrotliInputStream(body.source().inputStream())));
            } else if ("gzip".equalsIgnoreCase(contentEncoding)) {
                bufferedSource = Okio.buffer(new GzipSource(body.source()));
            } else {
                return response;
            }
        } catch (Exception e) {
            return response;
        }

        // Content-Length described the encoded bytes, so it is dropped, and -1 marks the decoded
        // length as unknown.
        return response.newBuilder()
                .removeHeader("Content-Encoding")
                .removeHeader("Content-Length")
                .body(ResponseBody.create(body.contentType(), -1L, bufferedSource))
                .build();
    }
}
