/*
 * Provides empty logging hooks, so calling them has no effect, and a helper that labels a path as
 * video or image by its file extension.
 */
package com.calneno.order.photo.database;

import android.text.TextUtils;

/**
 * 单据图片同步任务 日志
 */
public class OrderPhotoUploadTaskLog {

    public static final String TAG = "OrderPhotoUploadTaskLog";

    public static final boolean DEBUG = false;

    /**
     * 写日志
     */
    public static void logMessage(String message) {
    }

    /**
     * 写日志
     */
    public static void logTaskInfo(OrderPhotoUploadTaskInfo taskInfo, String notes) {
    }

    /**
     * 写日志
     */
    public static void logSegmentInfo(OrderPhotoUploadTaskSegmentInfo taskSegmentInfo, String notes) {
    }

    /**
     * 获取媒体类型（根据扩展名获取）
     * @return 媒体类型标签
     */
    public static String getMediaTypeLabel(String path) {
        // A null or empty path gets the "未知" label.
        if (TextUtils.isEmpty(path)) {
            return "未知";
        }
        // Lowercasing lets ".MP4" match the same way as ".mp4".
        String lowerCaseName = path.toLowerCase();
        // Only these six extensions count as video. Any other path, such as "a.jpg", "a.txt" or a
        // name with no extension, is labelled as an image.
        if (lowerCaseName.endsWith(".mp4") || lowerCaseName.endsWith(".mov") ||
                lowerCaseName.endsWith(".avi") || lowerCaseName.endsWith(".3gp") ||
                lowerCaseName.endsWith(".mkv") || lowerCaseName.endsWith(".webm")) {
            return "视频(VIDEO)";
        } else {
            return "图片(IMAGE)";
        }
    }
}
