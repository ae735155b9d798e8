/*
 * Builds the app's storage paths on top of the inherited root-directory helpers, creating the
 * directory part on first access so callers can write into the result straight away. Directory
 * getters check exists and then call mkdir or mkdirs before returning the path. File-path getters
 * such as the login-token and phone-code paths create only the parent directory, never the file
 * itself.
 */
package com.zentaFen.util;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;

import com.zentaFen.common.Constants;

import java.io.File;

/**
 * 文件目录相关类
 */
@SuppressWarnings({"unused","WeakerAccess"})
public class AppDirUtils extends com.calneno.common.util.AppDirUtils {
    // Always throws, so the class is used only through its static methods.
    public AppDirUtils() {
        /* cannot be instantiated **/
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    // Dev environments get a separate folder name, which keeps dev and production adverts apart
    // under the same storage root; mkdirs also creates any missing parent directories.
    public static String getAdvertDir() {
        String dir = getStorageRootDir() +
                File.separator +
                (AppUtils.isDevEnv() ? "advert-dev" :"advert" );

        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }

        return dir;
    }

    public static String getConfigsDir() {
        String dir = getFilesRootDir() + File.separator + "configs";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    /**
     * 获取网页tab自定义图标的保存目录
     */
    public static String getTabIconDir(Context context) {
        // mkdir creates one level only, which is enough because getFilesDir() is the app's own
        // internal directory.
        File file = new File(context.getFilesDir(), "tabIcon");
        if (!file.exists()) {
            file.mkdir();
        }
        return file.getAbsolutePath();
    }

    /**
     * 获取登录相关code, id的文件保存路径
     */
    public static String getLoginTokenPath() {
        return getAppDataDir() + File.separator + "logintoken";
    }

    /**
     * 电话区号信息的文件路径
     */
    public static String getPhoneCodePath() {
        return getConfigsDir() + File.separator + "phone_code.json";
    }

    /**
     * 订单回执保存路径
     */
    @NonNull
    public static String getReceiptDir(Context context) {
        File file = new File(context.getFilesDir(), "receipt");
        if (!file.exists()) {
            file.mkdir();
        }
        return file.getAbsolutePath();
    }

    /**
     * 获取应用的数据目录
     */
    public static String getAppDataDir() {
        String dataDir = "";
        if (isSdCardEnable()) {
            // Both branches append Constants.DRALABEX_DIR; mkdir below creates only that last level.
            dataDir = getSdCardPath() + Constants.DRALABEX_DIR;
        } else {
            dataDir = Environment.getDataDirectory().getAbsolutePath() + Constants.DRALABEX_DIR;
        }

        File file = new File(dataDir);
        if (!file.exists()) {
            file.mkdir();
        }

        return dataDir;
    }

}
