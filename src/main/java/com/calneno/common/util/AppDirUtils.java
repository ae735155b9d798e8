package com.calneno.common.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders. Everything lives in the app's own external files folder (its internal files
 * folder when there is no external storage), which needs no storage permission.
 */
public class AppDirUtils {

    public static final String IMAGE_DIR = File.separator + "image";
    public static final String imageDir = IMAGE_DIR;
    public static final String COMPRESS_DIR_NAME = File.separator + "compress";
    public static final String COMPRESS_IMAGE_DIR = File.separator + "compress_image";
    public static final String LOG_DIR = "log";

    public AppDirUtils() {
    }

    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isSdCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The root of the shared external storage. */
    public static String getExternalStorageRoot() {
        return getSdCardPath();
    }

    public static String getStorageRootPath() { return getExternalStorageRoot(); }

    /** A public media folder such as DCIM, made when missing. */
    public static File getExternalPublicDir(String type) {
        File dir = Environment.getExternalStoragePublicDirectory(type);
        mkdirs(dir);
        return dir;
    }

    /** The app's files root. */
    public static File getRootDir() {
        Context context = Utils.getContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        mkdirs(dir);
        return dir;
    }

    public static String getRootPath() { return getRootDir().getAbsolutePath(); }

    public static String getStorageRootDir() { return getRootPath(); }

    public static String getFilesRootDir() { return Utils.getContext().getFilesDir().getAbsolutePath(); }

    public static String getAppDir() { return getRootPath(); }

    public static String getAppDirPath() { return getRootPath(); }

    /** The app's own folder of a media type (e.g. Environment.DIRECTORY_DCIM). */
    public static File getAppDir(String type) {
        Context context = Utils.getContext();
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            dir = new File(context.getFilesDir(), type);
        }
        mkdirs(dir);
        return dir;
    }

    public static String getImageDirPath() {
        File dir = new File(getRootPath() + IMAGE_DIR);
        mkdirs(dir);
        return dir.getAbsolutePath();
    }

    public static File getLogDir() {
        File dir = new File(getRootDir(), LOG_DIR);
        mkdirs(dir);
        return dir;
    }

    /** A file of that name in the app's cache folder. */
    public static File getCacheFile(String name) {
        Context context = Utils.getContext();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        mkdirs(dir);
        return new File(dir, name);
    }

    /** A file of that name in the app's files root. */
    public static File getFile(String name) {
        return new File(getRootDir(), name);
    }

    public static void mkdirs(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }
}
