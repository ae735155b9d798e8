/*
 * Wraps another ResponseBody, passing its content type and length straight through while counting
 * the bytes read. The first source() call wraps the inner source in a counting ForwardingSource,
 * buffers it and caches it, so later calls share one stream and one running total. Each read
 * reports the running total, the inner contentLength (which may be -1) and whether the end was
 * reached.
 */
package com.calneno.common.tool.net.support;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 *
 *Description: 文件下载的话 进度条监听
 */
public class ProgressResponseBody extends ResponseBody {
    public final ResponseBody responseBody;
    /**
     * Stays null until the first source() call.
     */
    public BufferedSource bufferedSource;
    public final ProgressListener progressListener;

    public interface ProgressListener {
        /**
         * done is true only on the read that returns -1, which repeats the final total.
         */
        void onProgress(long progress, long total, boolean done);
    }

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    public final Source source(Source source) {
        return new ForwardingSource(source) {
            public long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // The -1 end marker is not added: reads of 8192, 8192, 100 and then -1 report
                // 8192, 16384, 16484 and 16484 with done.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                progressListener.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }
}
