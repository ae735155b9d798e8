/*
 * Stores string responses as one file per key in a "MineResponses" folder inside the app's cache
 * directory; each file is named with the lowercase hex MD5 of its key. writeToCache creates the
 * folder if needed and overwrites the file. readFromCache and removeFromCache only look for the
 * file, and they return null or false when any step along the way is missing. The async variants
 * wrap the synchronous methods in a scheduled Task. One lazily created instance holds the
 * application context; writes and deletions lock on that instance, while reads do not.
 */
package com.zentaFen.feature.mine.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.zentaFen.common.ZZCApplication;
import com.calneno.common.framework.concurrent.Task;
import com.calneno.common.util.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 个人中心接口缓存管理
 */
public class MineCacheManager {

    public static final String TAG = "MineCacheManager";

    /**
     * Volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * instance.
     */
    public static volatile MineCacheManager INSTANCE;

    public final Context appContext;

    /**
     * Creates the cache folder up front; the returned File only affects logging here.
     */
    public MineCacheManager() {
        appContext = ZZCApplication.getInstance();
        File file = ensureCacheDir(appContext);
        if (file != null) {
            Log.d(TAG, "CacheDir Exist");
        }
    }

    /**
     * The unsynchronized check keeps later calls lock-free, and the second check inside the lock
     * stops two racing threads from each building an instance.
     */
    public static MineCacheManager getInstance() {
        if (INSTANCE == null) {
            synchronized (MineCacheManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MineCacheManager();
                }
            }
        }
        return INSTANCE;
    }

    public static final String CACHE_DIR_NAME = "MineResponses";

    /**
     * 确保kv缓存对应文件夹存在并返回该文件夹
     */
    public final File ensureCacheDir(Context context) {
        // Returns the folder path even when mkdirs fails, so callers can receive a File that does
        // not exist on disk.
        if (context == null) return null;
        File diskCacheDir = getCacheFile(context, CACHE_DIR_NAME);
        if (diskCacheDir == null) return null;
        if (!diskCacheDir.exists()) {
            // mkdirs runs while the log message is being built, so this log call is also what
            // creates the folder.
            Log.d(TAG, "!diskCacheDir.exists() --- diskCacheDir.mkdirs()=" + diskCacheDir.mkdirs());
        }
        return diskCacheDir;
    }

    /**
     * 清理kv缓存缓存文件
     */
    public boolean clearDiskCache(Context context) {
        if (context == null) return false;
        File diskCacheDir = getCacheFile(context, CACHE_DIR_NAME);
        if (diskCacheDir == null) return false;
        if (diskCacheDir.exists()) {
            // Removes the whole folder, not just its files; the next writeToCache recreates it
            // through ensureCacheDir.
            boolean del = FileUtils.deleteDir(diskCacheDir);
            Log.d(TAG, "diskCacheDir.exists() --- diskCacheDir.delete()=" + del);
            return del;
        }
        // Also returns false when the folder never existed, so false does not always mean a failed
        // delete.
        return false;
    }

    /**
     * 异步清理kv缓存文件
     */
    public void clearDiskCacheAsync(Context context) {
        if (context == null) return;
        Task.fromRunnable(new Runnable() {
            @Override
            public void run() {
                clearDiskCache(context);
            }
        }).schedule();
    }

    /**
     * Produces 32 lowercase hex characters from the UTF-8 bytes, for example byte 0x0a becomes "0"
     * + "a" = "0a" through the padding below. On any exception it returns null, and callers treat
     * that as a missing entry.
     */
    public final String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xff turns a negative byte such as -1 into 255 ("ff") instead of a
                // sign-extended negative int.
                int num = b & 0xff;
                if (num < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(num));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 0 for a null context, a missing PackageManager or PackageInfo, or a failed lookup.
     */
    public final int getVersionCode(Context context) {
        if (context == null) return 0;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) return 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo == null) {
                return 0;
            } else {
                return packageInfo.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 同步从kv缓存文件中根据key获取value
     */
    public String readFromCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        // Uses getCacheFile rather than ensureCacheDir, so a read never creates the folder.
        File cacheFile = getCacheFile(appContext, CACHE_DIR_NAME);
        if (cacheFile == null) {
            return null;
        }

        String fileName = md5(key);
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        File cache = new File(cacheFile, fileName);
        if (!cache.exists()) {
            return null;
        }

        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(cache);
            bufferedReader = new BufferedReader(fileReader);
            StringBuffer sb = new StringBuffer();
            char[] buf = new char[1024];
            int cnt;
            // read returns -1 at end of file; cnt limits each append to the characters actually
            // filled on that pass.
            while ((cnt = bufferedReader.read(buf)) != -1) {
                sb.append(String.valueOf(buf, 0, cnt));
            }
            return sb.toString();
        } catch (Exception e) {
            // A read error falls through to the null return below, so callers cannot tell a
            // failure from a missing entry.
            e.printStackTrace();
        } finally {
            // Each close has its own try, so a failure closing one reader does not skip the other.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Receives the cached string, or null when there is no entry or the read failed.
     */
    public interface CacheCallback {
        void onResult(String value);
    }

    /**
     * 异步从kv缓存文件中根据key获取value
     */
    public void getCacheAsync(final String key, final CacheCallback callback) {
        // With an empty key or null callback nothing is scheduled, and the callback is never
        // invoked.
        if (TextUtils.isEmpty(key) || callback == null) return;
        Task.fromRunnable(new Runnable() {
            @Override
            public void run() {
                String rs = readFromCache(key);
                // Called from within the scheduled task, after the synchronous read has finished.
                callback.onResult(rs);
            }
        }).schedule();
    }

    /**
     * Builds the path <cacheDir>/<dirName> without touching the disk; returns null if the context,
     * the name or the cache directory path is missing.
     */
    public final File getCacheFile(Context context, String dirName) {
        if (context == null) return null;
        if (TextUtils.isEmpty(dirName)) return null;
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) return null;
        String cache = cacheDir.getPath();
        if (TextUtils.isEmpty(cache)) return null;
        return new File(cache + File.separator + dirName);
    }

    /**
     * 往kv缓存文件中写入value
     */
    public void writeToCache(String key, String value) {
        // Empty values are never stored, so removeFromCache is the only way to clear an entry.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }

        File cacheFile = ensureCacheDir(appContext);
        if (cacheFile == null) {
            return;
        }

        String fileName = md5(key);
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            // The lock covers opening, writing and flushing, so two writes through this instance
            // do not interleave. FileWriter truncates an existing file, so each write replaces the
            // previous value.
            synchronized (this) {
                File f = new File(cacheFile, fileName);
                fileWriter = new FileWriter(f);
                bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(value);
                bufferedWriter.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 异步往kv缓存文件中写入value
     */
    public void writeToCacheAsync(final String key, final String value) {
        // Checks the input before scheduling, so no task is queued for input that writeToCache
        // would ignore anyway.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }

        Task.fromRunnable(new Runnable() {
            @Override
            public void run() {
                writeToCache(key, value);
            }
        }).schedule();
    }


    /**
     * 同步将kv缓存文件中根据key移除
     */
    public boolean removeFromCache(String key) {
        // Returns false for an empty key, an unresolved path, a failed hash, an absent file or a
        // failed delete.
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        File cacheFile = getCacheFile(appContext, CACHE_DIR_NAME);
        if (cacheFile == null) {
            return false;
        }

        String fileName = md5(key);
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        File cache = new File(cacheFile, fileName);
        if (!cache.exists()) {
            return false;
        }

        // Shares the instance lock with writeToCache, so a delete cannot run while a write through
        // this instance holds the lock.
        synchronized (this) {
            try {
                return cache.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

}
