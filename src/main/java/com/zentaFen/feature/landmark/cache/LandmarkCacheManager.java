/*
 * Stores string values as files in a subdirectory of the app's cache directory, one file per key,
 * with the file named by the key's lowercase hex MD5. One lazily created instance keeps the
 * application context it receives at construction. putCache, getCache and removeCache find the
 * directory through getCacheFile, and putCache also creates the directory through ensureCacheDir.
 * The Async variants wrap the blocking calls in a scheduled Task and return at once; getCacheAsync
 * hands the value it reads, or null, to a CacheCallback. Writes and single-entry deletes lock on
 * the instance, while reads and whole-directory clears do not lock.
 */
package com.zentaFen.feature.landmark.cache;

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
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class LandmarkCacheManager {
    public static final String TAG = "LandmarkCacheManager";

    /**
     * Name of the subdirectory under context.getCacheDir() that holds every entry. clearDiskCache
     * removes this whole directory.
     */
    public static final String CACHE_DIR_NAME = "LandmarkResponses";

    //app context
    public final Context appContext;

    /**
     * Declared volatile so that double-checked locking in getInstance gives other threads a fully
     * built instance.
     */
    public static volatile LandmarkCacheManager instance;


    public LandmarkCacheManager() {
        // If this returns null, appContext stays null for the life of the singleton. putCache and
        // removeCache then do nothing, and getCache returns null, because the directory lookups
        // reject a null context.
        appContext = ZZCApplication.getInstance();

        // Creates the directory early. Whether mkdirs succeeded is only logged.
        if (appContext != null && ensureCacheDir(appContext) != null) {
            Log.d(TAG, "CacheDir Exist");
        }
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * constructing an instance.
     */
    public static LandmarkCacheManager getInstance() {
        if (instance == null) {
            synchronized (LandmarkCacheManager.class) {
                if (instance == null) {
                    instance = new LandmarkCacheManager();
                }
            }
        }
        return instance;
    }


    /**
     * 确保缓存目录存在
     * @param context 上下文
     * @return 缓存目录
     */
    public final File ensureCacheDir(Context context) {
        if (context == null) {
            return null;
        }
        // 设置CacheDir路径
        final File diskCacheDir = getCacheFile(context, CACHE_DIR_NAME);
        if (diskCacheDir == null) {
            return null;
        }
        // The File is returned even when mkdirs fails. A later write into it then fails inside
        // putCache's try, where the error is printed instead of thrown.
        if (!diskCacheDir.exists()) {
            boolean mkdirRet = diskCacheDir.mkdirs();
            Log.d(TAG, "!diskCacheDir.exists() --- diskCacheDir.mkdirs()=" + mkdirRet);
        }
        return diskCacheDir;
    }

    /**
     * 清除磁盘缓存
     *
     * @return 是否清除成功,如果cacheDir不存在将返回false
     */
    public boolean clearDiskCache(Context context) {
        if (context == null) {
            return false;
        }

        final File diskCacheDir = getCacheFile(context, CACHE_DIR_NAME);
        if (diskCacheDir == null) {
            return false;
        }

        // Returns false when the directory is absent. Otherwise it returns whatever
        // FileUtils.deleteDir reports.
        if (diskCacheDir.exists()) {
            boolean deleteRet = FileUtils.deleteDir(diskCacheDir);
            Log.d(TAG, "diskCacheDir.exists() --- diskCacheDir.delete()=" + deleteRet);
            return deleteRet;
        }
        return false;
    }


    /**
     * Fire-and-forget: the boolean result of clearDiskCache is dropped, and a null context
     * schedules nothing.
     */
    public void clearDiskCacheAsync(Context context) {
        if (context == null) {
            return;
        }

        Task.fromRunnable(new Runnable() {
            @Override
            public void run() {
                clearDiskCache(context);
            }
        }).schedule();
    }


    /**
     * Produces the on-disk file name for a key. It returns null on any exception, including a null
     * str, and callers treat that as a miss through TextUtils.isEmpty.
     */
    public final String md5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(array.length * 2);
            for (byte item : array) {
                // Each byte is masked to an unsigned 0..255. Values below 0x10 get a leading "0"
                // so every byte gives exactly two hex characters, and the 16-byte digest gives 32
                // characters. For example, 0x0A gives "0a" and -1 gives 0xFF, which is "ff".
                if ((item & 0xFF) < 0x10) {
                    //用字符0表示
                    sb.append("0");
                }
                sb.append(Integer.toHexString(item & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Only builds the path cacheDir + separator + uniqueName; it neither checks nor creates it. It
     * returns null for a null context, an empty name or an empty cache-dir path.
     */
    public final File getCacheFile(Context context, String uniqueName) {
        File cacheFile = null;

        if (context != null && !TextUtils.isEmpty(uniqueName)) {
            File cacheDir = context.getCacheDir();
            if (cacheDir == null) {
                return null;
            }

            String cacheDirStr = cacheDir.getPath();
            if (TextUtils.isEmpty(cacheDirStr)) {
                return null;
            }

            cacheFile = new File(cacheDirStr + File.separator + uniqueName);
        }

        return cacheFile;
    }

    /**
     * 获取版本号
     * @return 版本号 int
     */
    public final int getVersionCode(Context context) {
        // Returns 0 for a null context, package manager or package info, and for any exception
        // such as the package not being found.
        if (context == null) {
            return 0;
        }

        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return 0;
        }

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo == null) {
                return 0;
            }

            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 写入磁盘缓存
     * @param key 通过key关联相应的值
     * @param value 需要缓存的值
     */
    public void putCache(final String key, final String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // Empty values are never written, so an empty string cannot be stored as a cached value.
        if (TextUtils.isEmpty(value)) {
            return;
        }

        //config cacheDir
        final File diskCacheDir = ensureCacheDir(appContext);
        if (diskCacheDir == null) {
            return;
        }

        // Hashing turns any key, including one with path separators, into a flat file name inside
        // the cache directory.
        String cacheFileName = md5(key);
        if (TextUtils.isEmpty(cacheFileName)) {
            return;
        }

        //缓存
        BufferedWriter bufferedWriter = null;
        Writer writer = null;

        try {
            synchronized (this) {
                // FileWriter replaces any existing file for this key. Locking on the instance
                // orders this write against other writes and against removeCache's delete.
                writer = new FileWriter(new File(diskCacheDir, cacheFileName));
                bufferedWriter = new BufferedWriter(writer);
                bufferedWriter.write(value);
                bufferedWriter.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The value is flushed inside the lock. Closing the BufferedWriter also closes writer,
            // so the second close has no effect.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 异步写入磁盘缓存
     * @param key 通过key关联相应的值
     * @param value 需要缓存的值
     */
    public void putCacheAsync(final String key, final String value) {
        // These checks run before scheduling so that empty input never creates a task; putCache
        // repeats them.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (TextUtils.isEmpty(value)) {
            return;
        }

        Task.fromRunnable(new Runnable() {
            @Override
            public void run() {
                putCache(key, value);
            }
        }).schedule();
    }

    /**
     * 读取磁盘缓存
     * @param key 通过key关联
     * @return key关联的 value
     */
    public String getCache(final String key) {
        // 读硬盘缓存
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        // Uses getCacheFile rather than ensureCacheDir, so a read never creates the directory. A
        // missing directory just means the file below does not exist, and the method returns null.
        File diskCacheDir = getCacheFile(appContext, CACHE_DIR_NAME);
        if (diskCacheDir == null) {
            return null;
        }

        String cacheFileName = md5(key);
        if (TextUtils.isEmpty(cacheFileName)) {
            return null;
        }

        File cacheFile = new File(diskCacheDir, cacheFileName);
        if (!cacheFile.exists()) {
            return null;
        }
        //缓存
        BufferedReader bufferedReader = null;
        Reader reader = null;
        String returnValue = null;
        try {
            reader = new FileReader(cacheFile);
            bufferedReader = new BufferedReader(reader);
            StringBuffer buffer = new StringBuffer();
            int n;
            char[] cBuff = new char[1024];
            // Reads in 1024-char chunks until read returns -1, so the whole file comes back. An
            // empty file yields "".
            while ((n = bufferedReader.read(cBuff)) != -1) {
                buffer.append(String.valueOf(cBuff, 0, n));
            }
            returnValue = buffer.toString();
            return returnValue;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 异步读取磁盘缓存
     * @param key 通过key关联
     * @param callback 回调函数
     */
    public void getCacheAsync(final String key, CacheCallback callback) {
        // 读硬盘缓存
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // With no callback nothing is scheduled, so the read only happens when there is a
        // receiver.
        if (callback == null) {
            return;
        }

        Task.fromRunnable(new Runnable() {
            @Override
            public void run() {
                String result = getCache(key);
                // result is null when the key is empty-hashed, the file is missing or the read
                // fails.
                callback.onResult(result);
            }
        }).schedule();
    }


    /**
     * 移除掉相应key为关联的缓存
     * @param key key对应的值
     */
    public boolean removeCache(final String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        File diskCacheDir = getCacheFile(appContext, CACHE_DIR_NAME);
        if (diskCacheDir == null) {
            return false;
        }

        String diskCachePathStr = md5(key);
        if (TextUtils.isEmpty(diskCachePathStr)) {
            return false;
        }

        File diskCachePath = new File(diskCacheDir, diskCachePathStr);
        // An absent entry reports false, just like a failed delete.
        if (!diskCachePath.exists()) {
            return false;
        }

        try {
            synchronized (this) {
                // Deleting under the same lock as putCache keeps the delete from interleaving with
                // a write to this instance's files.
                boolean deleteRet = diskCachePath.delete();
                return deleteRet;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 结果回调
     */
    public interface CacheCallback {
        /**
         * value is null on a cache miss or a read error.
         */
        void onResult(String value);
    }
}
