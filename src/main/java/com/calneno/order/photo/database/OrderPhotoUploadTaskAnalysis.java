/*
 * Builds a JSON summary of one upload task and passes it as a string to
 * OrderPhotoUploadManager.broadcastResult under the EVENT_PHOTO_UPLOAD event name. reportSuccess
 * and reportFailure first add the same shared fields: the record id, the compressed file size, the
 * compression rate, and the compress, upload and whole-task durations. reportSuccess then adds the
 * upload id, token and URL, while reportFailure adds only a positive error code. Both methods are
 * static and stateless, and they return silently on a null task. A timestamp counts as set only
 * when it is above zero, because the task's time columns default to -1.
 */
package com.calneno.order.photo.database;

import android.text.TextUtils;

import com.calneno.order.photo.aidl.OrderPhotoUploadManager;

import java.io.File;

import org.json.JSONObject;

public final class OrderPhotoUploadTaskAnalysis {
    // 图片上传事件
    public final static String EVENT_PHOTO_UPLOAD = "performance.photo.upload";
    // 上传状态：成功
    public final static String ACTION_SUCCESS = "success";
    // 上传状态：失败
    public final static String ACTION_FAIL = "fail";

    /**
     * 记录任务上传成功
     *
     * @param taskInfo 任务信息
     */
    public static void reportSuccess(OrderPhotoUploadTaskInfo taskInfo) {
        if (taskInfo == null) {
            return;
        }

        // Any exception is printed and dropped, including one from broadcastResult, so a report never
        // reaches the caller.
        try {
            JSONObject obj = new JSONObject();
            obj.putOpt("action", ACTION_SUCCESS);
            // 任务id
            if (!TextUtils.isEmpty(taskInfo.mRecordId)) {
                obj.putOpt("record_id", taskInfo.mRecordId);
            }
            // 压缩后文件大小
            if (!TextUtils.isEmpty(taskInfo.mPhotoCompressPath)) {
                File compressFile = new File(taskInfo.mPhotoCompressPath);
                if (compressFile.exists()) {
                    // The size is the compressed file's byte count written as a string, read from
                    // disk at report time. If the file has already been deleted, the key is left
                    // out.
                    obj.putOpt("compress_length", String.valueOf(compressFile.length()));
                }
            }
            // 压缩率
            if (!TextUtils.isEmpty(taskInfo.mPhotoPath)
                    && !TextUtils.isEmpty(taskInfo.mPhotoCompressPath)) {
                File originalFile = new File(taskInfo.mPhotoPath);
                File compressFile = new File(taskInfo.mPhotoCompressPath);
                if (originalFile.exists() && compressFile.exists()) {
                    // The rate is the fraction saved, printed with two decimals in the default
                    // locale. For example, an original of 2,000,000 bytes and a compressed file of
                    // 500,000 bytes gives 1 - 0.25, so "0.75". A compressed file larger than the
                    // original gives a negative value.
                    obj.putOpt("compress_rate", String.format("%.2f", (1.0 - (double) compressFile.length() / originalFile.length())));
                }
            }
            // 压缩耗时
            if (taskInfo.mPhotoCompressTimeStart > 0 && taskInfo.mPhotoCompressTimeEnd > 0) {
                // Both ends must be above zero, so the -1 default or a 0 skips the key. For
                // example, a start of 1000 and an end of 1350 gives "350", in the unit of the
                // stored timestamps.
                obj.putOpt("compress_interval", String.valueOf(taskInfo.mPhotoCompressTimeEnd - taskInfo.mPhotoCompressTimeStart));
            }
            // 上传耗时
            if (taskInfo.mPhotoUploadTimeStart > 0 && taskInfo.mPhotoUploadTimeEnd > 0) {
                obj.putOpt("upload_interval", String.valueOf(taskInfo.mPhotoUploadTimeEnd - taskInfo.mPhotoUploadTimeStart));
            }
            // 任务耗时
            if (taskInfo.mPhotoCompressTimeStart > 0 && taskInfo.mPhotoUploadTimeEnd > 0) {
                // This duration runs from compression start to upload end, so it covers both
                // phases and any wait between them. It needs only those two stamps and can appear
                // even when compress_interval or upload_interval is missing.
                obj.putOpt("task_interval", String.valueOf(taskInfo.mPhotoUploadTimeEnd - taskInfo.mPhotoCompressTimeStart));
            }
            // 上传成功ID
            if (!TextUtils.isEmpty(taskInfo.mPhotoUploadId)) {
                obj.putOpt("upload_id", taskInfo.mPhotoUploadId);
            }
            // 上传成功token
            if (!TextUtils.isEmpty(taskInfo.mPhotoUploadToken)) {
                obj.putOpt("upload_token", taskInfo.mPhotoUploadToken);
            }
            // 上传成功URL
            if (!TextUtils.isEmpty(taskInfo.mPhotoUploadSuccessUrl)) {
                obj.putOpt("upload_url", taskInfo.mPhotoUploadSuccessUrl);
            }
            // Only the JSON text leaves this method. A failure while building or broadcasting it
            // ends up in the catch below.
            OrderPhotoUploadManager.getInstance().broadcastResult(EVENT_PHOTO_UPLOAD, obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录任务上传失败
     *
     * @param taskInfo 任务信息
     */
    public static void reportFailure(OrderPhotoUploadTaskInfo taskInfo) {
        if (taskInfo == null) {
            return;
        }

        // Exceptions are handled the same way as in reportSuccess.
        try {
            JSONObject obj = new JSONObject();
            obj.putOpt("action", ACTION_FAIL);
            // 任务id
            if (!TextUtils.isEmpty(taskInfo.mRecordId)) {
                obj.putOpt("record_id", taskInfo.mRecordId);
            }
            // 压缩后文件大小
            if (!TextUtils.isEmpty(taskInfo.mPhotoCompressPath)) {
                File compressFile = new File(taskInfo.mPhotoCompressPath);
                if (compressFile.exists()) {
                    obj.putOpt("compress_length", String.valueOf(compressFile.length()));
                }
            }
            // 压缩率
            if (!TextUtils.isEmpty(taskInfo.mPhotoPath)
                    && !TextUtils.isEmpty(taskInfo.mPhotoCompressPath)) {
                File originalFile = new File(taskInfo.mPhotoPath);
                File compressFile = new File(taskInfo.mPhotoCompressPath);
                if (originalFile.exists() && compressFile.exists()) {
                    obj.putOpt("compress_rate", String.format("%.2f", (1.0 - (double) compressFile.length() / originalFile.length())));
                }
            }
            // 压缩耗时
            if (taskInfo.mPhotoCompressTimeStart > 0 && taskInfo.mPhotoCompressTimeEnd > 0) {
                obj.putOpt("compress_interval", String.valueOf(taskInfo.mPhotoCompressTimeEnd - taskInfo.mPhotoCompressTimeStart));
            }
            // 上传耗时
            if (taskInfo.mPhotoUploadTimeStart > 0 && taskInfo.mPhotoUploadTimeEnd > 0) {
                obj.putOpt("upload_interval", String.valueOf(taskInfo.mPhotoUploadTimeEnd - taskInfo.mPhotoUploadTimeStart));
            }
            // 任务耗时
            if (taskInfo.mPhotoCompressTimeStart > 0 && taskInfo.mPhotoUploadTimeEnd > 0) {
                obj.putOpt("task_interval", String.valueOf(taskInfo.mPhotoUploadTimeEnd - taskInfo.mPhotoCompressTimeStart));
            }
            // 错误码
            if (taskInfo.mErrorCode > 0) {
                // The error code is added as a JSON number, unlike the string-valued durations.
                // The -1 "no error" value and 0 are both omitted.
                obj.putOpt("error_code", taskInfo.mErrorCode);
            }
            OrderPhotoUploadManager.getInstance().broadcastResult(EVENT_PHOTO_UPLOAD, obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
