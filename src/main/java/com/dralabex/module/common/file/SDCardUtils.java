/*
 * Chooses and remembers storage locations: the working directory saved in AppSp, the removable SD
 * card, the primary external storage and the app's internal files directory. getDralabexDir reuses
 * the saved directory while its MAJIA_TYPE subfolder exists; otherwise it derives one with
 * getStorageVolumePath and saves it through setDralabexDir. Volume lookup uses reflection before
 * Android R and the public StorageVolume API from R on. A path that cannot be found or used comes
 * back as an empty string.
 */
package com.dralabex.module.common.file;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.other.CommonConstants;
import com.dralabex.module.common.sharepreference.AppSp;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.List;

@SuppressWarnings("JavadocReference")
public class SDCardUtils {
    /**
     * Plain holder pairing a storage path with a free-space value.
     */
    public static class SDCard {
        public long freeSpace;
        public String path;

        public long getFreeSpace() {
            return freeSpace;
        }

        public String getPath() {
            return path;
        }

        public void setFreeSpace(long freeSpace) {
            this.freeSpace = freeSpace;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

    public static final String TAG = "SDCardUtils";

    // sdcard工作路径
    public static final String SP_KEY_DRALABEX_DIR = "sp_key_dralabex_dir";
    /**
     * AppSp key that holds the directory scheduled for deletion.
     */
    public static String keyDeleteDralabexDir = "sp_key_delete_dralabex_dir";

    public static String getDralabexDir(Context context) {
        String dir = AppSp.getString(SP_KEY_DRALABEX_DIR, "");
        // The saved directory is reused only while its MAJIA_TYPE subfolder still exists; once
        // that check fails, a new directory is chosen and saved.
        if (!TextUtils.isEmpty(dir) && FileUtils.isFileExists(StrUtil.joinPaths(dir, CommonConstants.MAJIA_TYPE))) {
            return dir;
        }
        String internal = Environment.getExternalStorageDirectory().getAbsolutePath();
        // When primary external storage is the removable volume itself, the app-specific
        // Android/data/<package> folder under it is used instead of the volume root.
        if (TextUtils.equals(internal, getStorageVolumePath(context, true))) {
            internal = StrUtil.joinPaths(internal, "Android/data", context.getPackageName());
        }
        // The chosen path is saved, so later calls return early through the check above.
        setDralabexDir(context, internal);
        return internal;
    }


    /**
     * 获取私有目录树
     */
    public static String getDralabexDataDir(Context context) {
        return StrUtil.joinPaths(getRemovableSdPath(context), "Android/data", context.getPackageName());
    }

    /**
     * 获取 SDCard 根路径
     */
    public static String getWritableExternalPath(Context context) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!TextUtils.isEmpty(path)) {
            File sd = new File(path);
            if (sd.exists() && sd.canWrite() && getFreeSpace(path) > 0) {
                return path;
            }
        }
        return "";
    }

    /**
     * 获取 SDCard 剩余可用容量
     *
     * @return MB为单位
     */
    public static String getFreeSpaceMb(Context context) {
        // Measures the app's internal files directory, not the SD card, and truncates to whole
        // megabytes: 1610612736 bytes give "1536MB".
        return (int) (getFreeSpace(getFilesDirPath(context)) / (1024 * 1024)) + "MB";
    }

    /**
     * 获取SD卡(或者手机内存)的路径
     *
     * @param sdCard 参数为true表示可移除的sdcard
     * @return
     */
    public static String getStorageVolumePath(Context context, boolean sdCard) {
        if (context == null) {
            return "";
        }
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        try {
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method isRemoved = storageVolumeClazz.getMethod("isRemovable");
            // Below Android R, getVolumeList and StorageVolume.getPath are reached by reflection;
            // from R on, getStorageVolumes and getDirectory are public.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                Method getVolumeListMethod = sm.getClass().getMethod("getVolumeList");
                Method getPath = storageVolumeClazz.getMethod("getPath");
                Object result = getVolumeListMethod.invoke(sm);

                final int length = Array.getLength(result);
                for (int i = 0; i < length; i++) {
                    Object storageVolumeElement = Array.get(result, i);
                    String path = (String) getPath.invoke(storageVolumeElement);
                    boolean removable = (Boolean) isRemoved.invoke(storageVolumeElement);
                    // Returns the first volume whose removable flag equals sdCard, in the order
                    // the system lists them.
                    if (sdCard == removable) {
                        return path;
                    }
                }
            } else {
                List<StorageVolume> storageVolumes = sm.getStorageVolumes();
                for (StorageVolume volume : storageVolumes) {
                    boolean removable = volume.isRemovable();
                    String path = volume.getDirectory().getAbsolutePath();
                    if (sdCard == removable) {
                        return path;
                    }
                }
            }
        } catch (Exception e) {
            // Any lookup or reflection failure is logged and falls through to the empty result.
            LogUtils.logWarning(TAG, e.toString());
        }

        return "";
    }

    public static long getFreeSpace(String path) {
        long freespace = 0;
        if (!TextUtils.isEmpty(path)) {
            File sd = new File(path);
            if (sd.exists()) {
                // File.getFreeSpace reports bytes; an empty or missing path gives 0.
                freespace = sd.getFreeSpace();
            }
        }
        return freespace;
    }

    /**
     * 获取 SDCard 根路径,（具体的由Android手机决定）
     *
     * @param context
     */
    public static String getRemovableSdPath(Context context) {
        String removablePath = getStorageVolumePath(context, true);
        String emulatedPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // If the removable volume found is the same path as primary external storage, the
        // non-removable volume is taken instead.
        if (TextUtils.equals(removablePath, emulatedPath)) {
            removablePath = getStorageVolumePath(context, false);
        }
        if (!TextUtils.isEmpty(removablePath)) {
            File sd = new File(removablePath);
            if (sd.exists() && getFreeSpace(removablePath) > 0) {
                String path = StrUtil.joinPaths(removablePath, "Android/data", context.getPackageName());
                // The volume counts only if Android/data/<package>/test exists or can be created,
                // yet the method returns the volume root, not that folder.
                if (ensureWritableDir(path)) {
                    return removablePath;
                } else {
                    LogUtils.logWarning(TAG, "外置sd卡写入失败");
                }
            }
        }
        return "";
    }

    /**
     * 获得导出文件的目录
     *
     * @param context
     */
    public static String getDralabexFilesPath(Context context) {
        // The folder lies in internal storage, under the directory returned by getFilesDirPath.
        File file = new File(getFilesDirPath(context), CommonConstants.MAJIA_TYPE);
        return file.getAbsolutePath();
    }

    /**
     * context.getFilesDir()，直接返回String
     *
     * @param context
     * @return
     */
    public static String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * SDCard要删除的majia父目录
     *
     * @param context
     */
    public static String getDeleteDralabexDir(Context context) {
        return AppSp.getString(keyDeleteDralabexDir, "");
    }

    /**
     * 保证目录可写, 必要时创建目录下的 test 目录
     *
     * @param dir 目录
     * @return 失败返回false, 否则返回true
     */
    public static boolean ensureWritableDir(String dir) {
        // If the test folder already exists the result is true; otherwise it is whether mkdirs
        // created it along with any missing parents.
        File file = new File(dir + "/test");
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }

    /**
     * 设置要删除的Tantu文件夹
     *
     * @param context
     * @param deleteDir
     */
    public static void setDeleteDralabexDir(Context context, String deleteDir) {
        AppSp.putString(keyDeleteDralabexDir, deleteDir);
    }

    /**
     * 设置图源文件的父目录
     *
     * @param context
     * @param dir     父目录
     */
    public static void setDralabexDir(Context context, String dir) {
        // Unlike setDeleteDralabexDir, this calls commit on the value putString returns.
        AppSp.putString(SP_KEY_DRALABEX_DIR, dir).commit();
    }
}
