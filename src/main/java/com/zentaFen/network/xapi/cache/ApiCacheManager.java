/*
 * Disk cache for API response strings, backed by a DiskLruCache in an "ApiResponses" folder under
 * the app's cache directory and capped at 10 MiB. A lazily created singleton opens the cache once.
 * If the context is missing, the folder can't be resolved, usable space is not above the cap, or
 * opening fails, diskCache stays null and every read, write and remove does nothing and returns
 * null or false. Keys are hashed to MD5 hex before use, and each entry holds one value at index 0.
 * The async methods run the sync ones on a new thread.
 */
package com.zentaFen.network.xapi.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.zentaFen.common.ZZCApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class ApiCacheManager {

    public interface CacheCallback {
        void onResult(String result);
    }

    public static final String LOG_TAG = "ApiCacheManager";
    public final Context context;

    /**
     * Null whenever the cache could not be opened; every public method checks it first.
     */
    public DiskLruCache diskCache;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile ApiCacheManager instance;
    //默认10M
    public static final long MAX_CACHE_SIZE = 1024 * 1024 * 10;
    public static final int DEFAULT_VERSION = 0;
    public static final String CACHE_DIR_NAME = "ApiResponses";

    public static ApiCacheManager getInstance() {
        if (instance == null) {
            synchronized (ApiCacheManager.class) {
                if (instance == null) {
                    instance = new ApiCacheManager();
                }
            }
        }
        return instance;
    }

    public ApiCacheManager() {
        context = ZZCApplication.getInstance();
        if (context == null) {
            return;
        }

        final File diskCacheDir = resolveDiskCacheDir(context);
        // Needs strictly more than 10,485,760 usable bytes; exactly that much also leaves the
        // cache disabled.
        if (diskCacheDir == null || diskCacheDir.getUsableSpace() <= MAX_CACHE_SIZE) {
            return;
        }

        try {
            // The app's versionCode is passed as the cache version, and a value count of 1 means
            // one stream per key at index 0.
            diskCache = DiskLruCache.open(diskCacheDir, getAppVersionCode(context), 1, MAX_CACHE_SIZE);
            Log.d(LOG_TAG, "mDiskLruCache created");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final File resolveDiskCacheDir(Context context) {
        if (context == null) {
            return null;
        }
        File diskCacheDir = getCacheSubDir(context, CACHE_DIR_NAME);
        if (diskCacheDir == null) {
            return null;
        }

        // The mkdirs result is only logged; the File is returned even if creation failed.
        if (!diskCacheDir.exists()) {
            boolean status = diskCacheDir.mkdirs();
            Log.d(LOG_TAG, "!diskCacheDir.exists() --- diskCacheDir.mkdirs()=" + status);
        }
        return diskCacheDir;
    }

    public final File getCacheSubDir(Context context, String dirName) {
        if (context == null || TextUtils.isEmpty(dirName)) {
            return null;
        }
        File cacheRoot = context.getCacheDir();
        if (cacheRoot == null) {
            return null;
        }
        String path = cacheRoot.getPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Gives <cacheDir>/ApiResponses.
        File root = new File(path + File.separator + dirName);
        return root;
    }

    /**
     * Returns 32 lowercase hex characters for the UTF-8 bytes of the input, or null if hashing
     * throws.
     */
    public final String md5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(array.length * 2);
            for (byte b : array) {
                // Masking maps signed bytes to 0–255, e.g. -1 becomes 255, which is written "ff",
                // and 10 is padded to "0a".
                int i = (b & 0xFF);
                if (i < 0x10) sb.append("0");
                sb.append(Integer.toHexString(i));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final int getAppVersionCode(Context context) {
        if (context == null) {
            return DEFAULT_VERSION;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return DEFAULT_VERSION;
        }
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo == null) {
                return DEFAULT_VERSION;
            }
            // Any exception falls through to DEFAULT_VERSION (0).
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_VERSION;
    }

    /**
     * 读缓存
     *
     * @param key key
     * @return 缓存值
     */
    public String readCache(String key) {
        if (diskCache == null || TextUtils.isEmpty(key)) {
            return null;
        }

        // The stored key is the MD5 hex of the raw key, so writeCache and removeCache hash the
        // same way to match it.
        key = md5(key);
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        ByteArrayOutputStream baos = null;
        FileInputStream fis = null;
        String result = null;
        try {
            DiskLruCache.Snapshot snapShot = diskCache.get(key);
            if (snapShot != null) {
                fis = (FileInputStream) snapShot.getInputStream(0);
                baos = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int n;
                while ((n = fis.read(buff)) != -1) {
                    baos.write(buff, 0, n);
                }
                // Decodes with the platform default charset, the same one writeCache's getBytes()
                // encodes with. result stays null on a miss or any read error.
                result = baos.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 异步读缓存
     *
     * @param key    key
     * @param callback 回调做为返回值
     */
    public void readCacheAsync(final String key, final CacheCallback callback) {
        // In these cases the callback is never invoked, so callers get no result at all.
        if (diskCache == null || TextUtils.isEmpty(key) || callback == null) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                String result = readCache(key);
                // The callback runs on the worker thread, not the caller's thread.
                callback.onResult(result);
            }

        }.start();
    }

    /**
     * 写缓存
     *
     * @param key   key
     * @param value 缓存值
     */
    public void writeCache(String key, String value) {
        // Empty values are not stored.
        if (diskCache == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }

        // Re-resolving recreates the folder if it was deleted after the cache was opened.
        File cacheDir = resolveDiskCacheDir(context);
        if (cacheDir == null) {
            return;
        }

        key = md5(key);
        if (TextUtils.isEmpty(key)) {
            return;
        }

        OutputStream os = null;
        try {
            // The value is written to stream 0, then commit and a cache flush follow; any
            // exception is printed and the write is dropped.
            DiskLruCache.Editor editor = diskCache.edit(key);
            os = editor.newOutputStream(0);
            os.write(value.getBytes());
            os.flush();
            editor.commit();
            diskCache.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 异步写缓存
     *
     * @param key   key
     * @param value 缓存值
     */
    public void writeCacheAsync(final String key, final String value) {
        if (diskCache == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }

        // Fire-and-forget: the caller gets no completion or error signal.
        new Thread() {
            @Override
            public void run() {
                writeCache(key, value);
            }
        }.start();
    }

    /**
     * 删除缓存
     *
     * @param key key
     * @return 是否删除成功
     */
    public boolean removeCache(String key) {
        if (diskCache == null || TextUtils.isEmpty(key)) {
            return false;
        }

        key = md5(key);
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        try {
            // Returns the cache's own result; false if the cache is unavailable, the key is empty,
            // hashing fails or remove throws.
            return diskCache.remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
