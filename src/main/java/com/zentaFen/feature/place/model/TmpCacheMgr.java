/*
 * Keeps strings in an on-disk LRU cache under the app cache directory, reached through a lazily
 * created singleton. The constructor opens the cache only when the directory has more than
 * MAX_CACHE_SIZE bytes usable; otherwise diskCache stays null and every read, write and remove
 * returns null, false or nothing. Keys are MD5-hashed to 32 hex characters the same way in
 * readCache, writeCache and removeCache, so one caller key maps to one entry. The async variants
 * start a new Thread per call and run the synchronous method on it.
 */
package com.zentaFen.feature.place.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.zentaFen.common.ZZCApplication;
import com.zentaFen.network.xapi.cache.ApiCacheManager;
import com.zentaFen.network.xapi.cache.DiskLruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class TmpCacheMgr {

    public interface CacheCallback {
        void onResult(String cache);
    }

    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * other threads.
     */
    public static volatile TmpCacheMgr instance;
    public final Context context;
    public static final String CACHE_DIR_NAME = "pickup_citys_cache";    // 缓存存放路径
    public DiskLruCache diskCache;
    /**
     * 104,857,600 bytes, which is also the free-space threshold the constructor requires before
     * opening the cache.
     */
    public static final long MAX_CACHE_SIZE = 100 * 1024 * 1024;    // 缓存大小,100M
    public static final int DEFAULT_VERSION_CODE = 0;
    public static final String LOG_TAG = "ApiCacheManager";

    public TmpCacheMgr() {
        context = ZZCApplication.getInstance();
        if (null == context) {
            return;
        }
        File diskCacheDir = getCacheFile(context, CACHE_DIR_NAME);
        if (null == diskCacheDir) {
            return;
        }
        if (!diskCacheDir.exists()) {
            Log.d(LOG_TAG, "!diskCacheDir.exists() --- diskCacheDir.mkdirs()=" + diskCacheDir.mkdirs());
        }
        long usableSpace = diskCacheDir.getUsableSpace();
        // Strictly greater: with exactly 104,857,600 bytes usable, the cache is not opened.
        if (usableSpace > MAX_CACHE_SIZE) {
            try {
                int versionCode = getVersionCode(context);
                diskCache = DiskLruCache.T(diskCacheDir, versionCode, 1, MAX_CACHE_SIZE);
                Log.d(LOG_TAG, "mDiskLruCache created");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static TmpCacheMgr getInstance() {
        if (instance == null) {
            synchronized (ApiCacheManager.class) {
                if (instance == null) {
                    instance = new TmpCacheMgr();
                }
            }
        }
        return instance;
    }

    /**
     * Hashes the UTF-8 bytes and writes each byte as two lowercase hex digits, e.g. 0x0A becomes
     * 0a through the zero pad, and 0xFF (signed -1, masked to 255) becomes ff. Returns null if
     * hashing throws, which callers treat like an empty key.
     */
    public final String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                int i = (b & 0xFF);
                if (i < 0x10) out.append('0');
                out.append(Integer.toHexString(i));
            }
            return out.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Falls back to 0 when the context, package manager or package info is missing or the lookup
     * throws.
     */
    public final int getVersionCode(Context context) {
        if (null == context) {
            return DEFAULT_VERSION_CODE;
        }

        PackageManager pm = context.getPackageManager();
        if (null == pm) {
            return DEFAULT_VERSION_CODE;
        }

        int versionCode = DEFAULT_VERSION_CODE;
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (null == pi) {
                return DEFAULT_VERSION_CODE;
            }
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Reads the entry's first value into memory in 1 KB chunks and decodes it with the platform
     * default charset. Returns null for a disabled cache, an empty key, a missing entry or any
     * exception, so null does not tell a miss from a failure.
     */
    public String readCache(String key) {
        if (null == diskCache || TextUtils.isEmpty(key)) {
            return null;
        }

        key = md5(key);
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        FileInputStream is = null;
        ByteArrayOutputStream bos = null;
        String result = null;

        try {
            DiskLruCache.Snapshot snapshot = diskCache.M(key);
            if (snapshot != null) {
                is = (FileInputStream) snapshot.d(0);
                bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                result = bos.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (null != is) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (null != bos) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns without calling back when the cache is disabled, the key is empty or the callback is
     * null. Otherwise the callback runs on the new background thread, not the caller's, and may
     * receive null.
     */
    public void readCacheAsync(String key, final ApiCacheManager.CacheCallback callback) {
        if (null == diskCache || TextUtils.isEmpty(key) || null == callback) {
            return;
        }

        final String finalKey = key;
        new Thread() {
            @Override
            public void run() {
                String result = readCache(finalKey);
                callback.onCacheResult(result);
            }
        }.start();
    }

    /**
     * Joins the cache directory path and the name with File.separator without creating the
     * directory; returns null if any piece is missing.
     */
    public final File getCacheFile(Context context, String uniqueName) {
        if (null == context || TextUtils.isEmpty(uniqueName)) {
            return null;
        }
        File cacheDir = context.getCacheDir();
        if (null == cacheDir) {
            return null;
        }
        String cachePath = cacheDir.getPath();
        if (TextUtils.isEmpty(cachePath)) {
            return null;
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * Empty data is ignored, so an empty string cannot be stored. Data is encoded with the
     * platform default charset, matching the default-charset decode in readCache.
     */
    public void writeCache(String key, String data) {
        if (null == diskCache || TextUtils.isEmpty(key) || TextUtils.isEmpty(data)) {
            return;
        }
        key = md5(key);
        if (TextUtils.isEmpty(key)) {
            return;
        }

        DiskLruCache.Editor edt = null;
        OutputStream os = null;
        try {
            // Only the output stream is closed in finally; failures are caught and printed, so the
            // caller gets no signal whether anything was stored.
            edt = diskCache.J(key);
            os = edt.g(0);
            os.write(data.getBytes());
            os.flush();
            edt.d();
            diskCache.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The same guards run first on the calling thread, then writeCache runs on a new thread with
     * no completion signal.
     */
    public void writeCacheAsync(String key, String data) {
        if (null == diskCache || TextUtils.isEmpty(key) || TextUtils.isEmpty(data)) {
            return;
        }
        final String finalKey = key;
        final String finalData = data;
        new Thread() {
            @Override
            public void run() {
                writeCache(finalKey, finalData);
            }
        }.start();
    }

    /**
     * Returns false for a disabled cache, an empty key or an exception; otherwise returns the
     * result of the cache's g0 call.
     */
    public boolean removeCache(String key) {
        if (null == diskCache || TextUtils.isEmpty(key)) {
            return false;
        }
        key = md5(key);
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        boolean isSuccess = false;
        try {
            isSuccess = diskCache.g0(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }
}
