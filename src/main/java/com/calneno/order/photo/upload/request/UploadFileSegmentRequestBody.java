/*
 * Streams one byte range of a file as an OkHttp request body and reports upload progress for it.
 * The range starts at offset and is segmentLength bytes long, cut short at the end of the file.
 * contentLength computes the byte count that writeTo then copies to the sink in blocks of up to
 * 8192 bytes. After each block, callBackIfNeeded reports a 0–100 percent, at most once per
 * callBackInterval. A final 100 is always sent, and each stage is logged through
 * OrderPhotoUploadTaskLog.
 */
package com.calneno.order.photo.upload.request;

import com.calneno.order.photo.database.OrderPhotoUploadTaskLog;
import com.calneno.order.photo.database.OrderPhotoUploadTaskSegmentInfo;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class UploadFileSegmentRequestBody extends RequestBody {

    public static final int BUFFER_SIZE = 8192; // 读取缓存大小
    /**
     * Fallback interval used by the constructor when it is given zero or a negative value.
     */
    public static final int MIN_CALLBACK_INTERVAL_MS = 1000; // 默认进度回调间隔(1000 ms=1s)

    public final MediaType mediaType;// 媒体类型
    public final File file; // 要上传的目标文件
    public final int offset; // 当前待分段文件上传的读取字节位置
    public final int segmentLength; // 当前待分段文件上传的读取字节长度
    public final OnUploadFileProgressChangeListener progressListener; // 进度回调监听

    /**
     * Starts at 0, so the first throttled callback always fires. It is only updated when a
     * listener exists.
     */
    public long lastCallBackTime; // 上次进度回调时间
    public final long callBackInterval; // 进度回调间隔

    public final OrderPhotoUploadTaskSegmentInfo segmentInfo;

    public UploadFileSegmentRequestBody(
            OrderPhotoUploadTaskSegmentInfo info,
            MediaType mediaType,
            File file,
            int offset,
            int segmentLength,
            long callBackInterval,
            OnUploadFileProgressChangeListener progressListener) {
        super();
        this.segmentInfo = info;
        this.mediaType = mediaType;
        this.file = file;
        this.offset = offset;
        this.segmentLength = segmentLength;
        // For example, 0 or -5 becomes 1000 ms, so progress is never reported without a throttle.
        this.callBackInterval = callBackInterval <= 0 ? MIN_CALLBACK_INTERVAL_MS : callBackInterval;
        this.progressListener = progressListener;
    }

    @Override
    public long contentLength() {
        // Example: a file of 2,500,000 bytes with offset 2,097,152 and segmentLength 1,048,576 has
        // 402,848 bytes remaining, so the result is 402,848. A negative offset counts as 0.
        if (file == null || !file.exists() || segmentLength <= 0) {
            return 0;
        }
        long safeOffset = Math.max(0, offset);
        long remaining = Math.max(0, file.length() - safeOffset);
        return Math.min(segmentLength, remaining);
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @SuppressWarnings("resource")
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        if (file == null || sink == null) {
            return;
        }
        // Uses contentLength so that the bytes written match the length OkHttp declared for the
        // body.
        long total = contentLength();
        long uploadSegmentTotal = 0; // 当前分片文件累计已上传字节数
        if (total <= 0) {
            // 没有可上传的字节
            return;
        }

        // Ceiling of total / BUFFER_SIZE, used only in the log; 402,848 bytes gives 49 full blocks
        // plus 1,440 bytes, so 50.
        int blockCount = (int) (total / BUFFER_SIZE + (total % BUFFER_SIZE == 0 ? 0 : 1));
        long start = System.currentTimeMillis();
        OrderPhotoUploadTaskLog.logSegmentInfo(segmentInfo, "writeTo-----Start, segmentTotalBytes= " + total + ", BUFFER_SIZE = " + BUFFER_SIZE + ", blockCount = " + blockCount);

        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            // Skips the bytes before the segment so that reading starts at the segment's first
            // byte.
            long skipDone = Math.max(0, offset);
            if (skipDone > 0) {
                source.skip(skipDone);
            }

            while (uploadSegmentTotal < total) {
                // The last pass writes only the remainder. Okio throws EOFException if the file
                // now has fewer bytes than contentLength promised.
                long readCount = Math.min(BUFFER_SIZE, total - uploadSegmentTotal);
                sink.write(source, readCount);
                // Flushing each block makes the reported progress follow bytes already pushed into
                // the sink, not just buffered ones.
                sink.flush();
                uploadSegmentTotal += readCount;
                // The multiplication is done in long before dividing, so there is no overflow;
                // 8192 of 402,848 bytes gives 2.
                int progress = (int) (100 * uploadSegmentTotal / total);
                callBackIfNeeded(progress, true);
                OrderPhotoUploadTaskLog.logSegmentInfo(segmentInfo, "writeTo-----Doing, segmentTotalUploadBytes= " + uploadSegmentTotal + ", segmentTotalBytes = " + total + ", progress = " + progress);
            }
            // Bypasses the throttle, because the in-loop 100 may have been dropped when it came
            // less than callBackInterval after the last report.
            callBackIfNeeded(100, false);
            OrderPhotoUploadTaskLog.logSegmentInfo(segmentInfo, "writeTo-----callBackIfNeeded 100");
        }

        long interval = System.currentTimeMillis() - start;
        OrderPhotoUploadTaskLog.logSegmentInfo(segmentInfo, "writeTo-----Finish, Interval= " + interval);
    }

    /**
     * Synchronized because lastCallBackTime is read and written here. A throttled call returns
     * before logging; without a listener the call is still logged.
     */
    public final synchronized void callBackIfNeeded(int progress, boolean isNeedToReachMinCallBackInterval) {
        long now = System.currentTimeMillis();
        if (isNeedToReachMinCallBackInterval && now - lastCallBackTime < callBackInterval) {
            return;
        }
        if (progressListener != null) {
            lastCallBackTime = now;
            progressListener.onProgressChanged(progress);
        }
        OrderPhotoUploadTaskLog.logSegmentInfo(segmentInfo, "callBackIfNeeded-----, progress = " + progress + ", isNeedToReachMinCallBackInterval = " + isNeedToReachMinCallBackInterval);
    }
    /**
     * Receives a percentage of the current segment only, not of the whole file.
     */
    public interface OnUploadFileProgressChangeListener {

        void onProgressChanged(int progress);
    }
}
