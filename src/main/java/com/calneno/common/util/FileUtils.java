package com.calneno.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/** File checks, creation and removal. */
public class FileUtils {

    public FileUtils() {
    }

    public static File getFileByPath(String path) {
        return path == null || path.trim().isEmpty() ? null : new File(path);
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    public static boolean isFileExists(String path) {
        return isFileExists(getFileByPath(path));
    }

    /** Whether the path names an existing plain file. */
    public static boolean isExistingFile(String path) {
        File file = getFileByPath(path);
        return file != null && file.isFile();
    }

    public static boolean createOrExistsDir(File dir) {
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    public static boolean createOrExistsFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        if (!createOrExistsDir(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes a file, or a folder with what it holds. A missing file counts as deleted. */
    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return true;
        }
        return file.isDirectory() ? deleteDir(file) : file.delete();
    }

    public static boolean deleteFile(String path) {
        return deleteFile(getFileByPath(path));
    }

    public static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        if (!dir.exists()) {
            return true;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!(file.isDirectory() ? deleteDir(file) : file.delete())) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public static boolean canConvertToFile(Uri uri) {
        return uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null;
    }

    /** The file of a file: uri, else null. */
    public static File uriToFile(Context context, Uri uri) {
        return canConvertToFile(uri) ? new File(uri.getPath()) : null;
    }

    /** A content uri for the file through the app's file provider (package + ".fileprovider"). */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** A new, empty file for a video recording in the app's movies folder. */
    public static File createVideoFile() {
        File dir = AppDirUtils.getAppDir(Environment.DIRECTORY_MOVIES);
        File file = new File(dir, "VID_" + DateUtils.formatMillis(DateUtils.currentTimeMillis(), "yyyyMMdd_HHmmss") + ".mp4");
        createOrExistsFile(file);
        return file;
    }
}
