/*
 * Takes a frame near the start of a video with MediaMetadataRetriever and saves it as a JPEG in a
 * cache subfolder. generateThumbnail returns the saved path, or null on any failure. clearCache
 * deletes the files in that same subfolder; thumbnailDirName ties the two methods together.
 */
package com.zentaFen.feature.orderphoto.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.cordova.LOG;

/**
 * 视频缩略图生成工具类
 * 用于生成视频缩略图并缓存到本地
 */
public class VideoThumbnailHelper {

    /**
     * Subfolder of the cache dir, shared by generateThumbnail and clearCache.
     */
    public static final String thumbnailDirName = "video_thumbnails";
    public static final String logTag = "VideoThumbnailHelper";

    /**
     * 为视频生成缩略图
     *
     * @param context        Application Context
     * @param videoSourceUri 视频文件 URI（file:// 或 content://）
     * @return 缩略图文件路径，失败返回 null
     */
    public static String generateThumbnail(Context context, String videoSourceUri) {
        if (context == null || TextUtils.isEmpty(videoSourceUri)) {
            LOG.e(logTag, "Invalid parameters");
            return null;
        }

        MediaMetadataRetriever retriever = null;
        try {
            // 创建 MediaMetadataRetriever
            retriever = new MediaMetadataRetriever();

            // 设置数据源
            if (videoSourceUri.startsWith("content://")) {
                Uri contentUri = Uri.parse(videoSourceUri);
                retriever.setDataSource(context, contentUri);
            } else {
                retriever.setDataSource(videoSourceUri);
            }

            // 获取视频第一帧 (OPTION_CLOSEST_SYNC)
            Bitmap thumbnail = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            // Asking for the sync frame closest to time 0 gives the first key frame; null means no
            // frame could be decoded.
            if (thumbnail == null) {
                LOG.e(logTag, "Failed to get frame from video");
                return null;
            }

            // 创建缩略图目录
            File thumbnailDir = new File(context.getCacheDir(), thumbnailDirName);
            if (!thumbnailDir.exists()) {
                // A folder that can't be created ends the call before any write is tried.
                if (!thumbnailDir.mkdirs()) {
                    LOG.e(logTag, "Failed to create thumbnail directory");
                    return null;
                }
            }

            // 生成唯一文件名
            String fileName = "thumb_" + System.currentTimeMillis() + ".jpg";
            // The name comes from the current millisecond, e.g. time 1234 gives thumb_1234.jpg.
            File thumbnailFile = new File(thumbnailDir, fileName);

            // 保存为 JPEG
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(thumbnailFile);
                // 80 is the JPEG quality on the 0–100 scale.
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
                LOG.d(logTag, "Thumbnail generated: " + thumbnailFile.getAbsolutePath());
                // The path is returned before the finally block closes the stream.
                return thumbnailFile.getAbsolutePath();
            } finally {
                if (fos != null) {
                    try {
                        // A close failure is ignored, and the path is still returned.
                        fos.close();
                    } catch (Exception e) {
                        // 忽略关闭异常
                    }
                }
            }

        } catch (Exception e) {
            // Any exception, including an unreadable source in setDataSource, ends with null.
            LOG.e(logTag, "Failed to generate thumbnail", e);
            return null;
        } finally {
            if (retriever != null) {
                try {
                    // Runs on every path after the retriever is created, including the early null
                    // returns.
                    retriever.release();
                } catch (Exception e) {
                    // 忽略释放异常
                }
            }
        }
    }

    /**
     * 清理缩略图缓存
     *
     * @param context Application Context
     */
    public static void clearCache(Context context) {
        if (context == null) {
            return;
        }
        try {
            File thumbnailDir = new File(context.getCacheDir(), thumbnailDirName);
            if (thumbnailDir.exists() && thumbnailDir.isDirectory()) {
                File[] files = thumbnailDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // Delete results are ignored, and the subfolder itself is kept.
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            LOG.e(logTag, "Failed to clear thumbnail cache", e);
        }
    }
}
