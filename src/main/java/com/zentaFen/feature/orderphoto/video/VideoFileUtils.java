/*
 * Creates a recording file in the app's own Movies folder and returns its descriptor. It keeps the
 * file's path, name and open stream in shared static fields, so there is one current recording at
 * a time. Call createVideoFileDescriptor first and let the caller write through the descriptor.
 * Then finishRecording(context) closes the stream and copies the file into the device's shared
 * video collection through MediaStore. reset closes the stream without copying and clears the path
 * and name.
 */
package com.zentaFen.feature.orderphoto.video;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.cordova.LOG;

/**
 * 视频文件工具类
 * 用于创建视频文件，录制完成后复制到相册
 */
public class VideoFileUtils {

    public static final String logTag = "VideoFileUtils";
    /**
     * Set by createVideoFileDescriptor and read by finishRecording and getFilePath; null before a
     * file is created and after reset.
     */
    public static String filePath = null;
    public static String fileName = null;
    /**
     * Holding the stream keeps the returned descriptor open until finishRecording closes it.
     */
    public static java.io.FileOutputStream outputStream = null;

    /**
     * 重置文件路径和输出流
     */
    public static void reset() {
        // Passing null closes the stream but skips the gallery copy, because finishRecording
        // copies only when it has a context.
        finishRecording(null);
        filePath = null;
        fileName = null;
    }

    /**
     * 复制文件到相册（录制完成后自动调用）
     */
    public static void copyToGallery(Context context, String sourceFilePath, String fileName) {
        if (context == null || sourceFilePath == null) {
            return;
        }

        File sourceFile = new File(sourceFilePath);
        if (!sourceFile.exists()) {
            return;
        }

        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            // MediaStore stores these times in seconds, so the milliseconds are divided by 1000
            // with integer division, e.g. 5500 becomes 5.
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);

            // Android 10+ 使用相对路径
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/ZentaFen");
                // IS_PENDING set to 1 hides the new entry from other apps until the copy is done
                // and the flag is cleared below.
                values.put(MediaStore.Video.Media.IS_PENDING, 1);
            }

            Uri collection = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q
                    ? MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            // insert returns null when the row can't be created; then nothing is copied and
            // nothing is logged.
            Uri videoUri = context.getContentResolver().insert(collection, values);
            if (videoUri != null) {
                try (OutputStream out = context.getContentResolver().openOutputStream(videoUri);
                     FileInputStream in = new FileInputStream(sourceFile)) {
                    if (out != null) {
                        byte[] buffer = new byte[8192];
                        int length;
                        // Copies in 8 KB chunks until read returns -1; the last chunk may be
                        // shorter, so only length bytes are written.
                        while ((length = in.read(buffer)) != -1) {
                            out.write(buffer, 0, length);
                        }
                        out.flush();
                    }
                }

                // Runs after try-with-resources has closed both streams, so clearing IS_PENDING
                // publishes a fully written video.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    values.clear();
                    values.put(MediaStore.Video.Media.IS_PENDING, 0);
                    context.getContentResolver().update(videoUri, values, null, null);
                }
            }
        } catch (Exception e) {
            // Every failure ends here and is only logged, so callers get no signal of success or
            // failure.
            LOG.e(logTag, "Failed to copy video to gallery", e);
        }
    }

    /**
     * 创建视频文件的FileDescriptor（优先应用外部私有目录，不可用时使用内部存储）
     */
    public static FileDescriptor createVideoFileDescriptor(Context context, String videoFileName) {
        try {
            // 使用应用私有目录，不需要存储权限
            File moviesDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            // getExternalFilesDir returns null when shared storage is unavailable, so a Movies
            // folder under internal files is used instead.
            if (moviesDir == null) {
                // 如果外部存储不可用，使用应用私有内部存储
                moviesDir = new File(context.getFilesDir(), "Movies");
            }
            
            // 确保目录存在
            if (!moviesDir.exists()) {
                // The mkdirs result is ignored; if the folder is still missing, opening the stream
                // throws and the method returns null.
                moviesDir.mkdirs();
            }
            
            // 创建视频文件
            File videoFile = new File(moviesDir, videoFileName);
            // Path and name are stored before the stream is opened, so they stay set even when
            // opening fails.
            filePath = videoFile.getAbsolutePath();
            fileName = videoFileName;
            
            // Opening the stream truncates any existing file with the same name.
            outputStream = new java.io.FileOutputStream(videoFile);
            return outputStream.getFD();
        } catch (IOException e) {
            LOG.e(logTag, "Failed to create video file descriptor", e);
            return null;
        }
    }

    /**
     * 完成录制，关闭文件并复制到相册
     */
    public static void finishRecording(Context context) {
        try {
            if (outputStream != null) {
                outputStream.close();
                // Clearing the field makes a repeated call skip the close.
                outputStream = null;
            }
            // 录制完成后，复制到相册
            if (context != null && filePath != null) {
                // Copying after the close means every written byte is already in the source file.
                copyToGallery(context, filePath, fileName);
            }
        } catch (IOException e) {
            // A close failure skips the gallery copy and leaves the stream field unchanged.
            LOG.e(logTag, "Failed to close file output stream", e);
        }
    }

    /**
     * 获取文件路径
     */
    public static String getFilePath(Context context) {
        // 返回保存的 filePath，如果还没有创建文件则返回 null
        return filePath;
    }

    /**
     * 获取 Movies 目录路径
     */
    public static String getMoviesDirPath(Context context) {
        // Uses the same fallback as createVideoFileDescriptor, so the path returned is the folder
        // where recordings are created.
        File moviesDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (moviesDir == null) {
            moviesDir = new File(context.getFilesDir(), "Movies");
        }
        if (!moviesDir.exists()) {
            moviesDir.mkdirs();
        }
        return moviesDir.getAbsolutePath();
    }
}
