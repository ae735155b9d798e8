/*
 * Writes font bytes to temporary files in a cache directory and deletes them. Deletion and stream
 * opening are supplied through interfaces so they can be swapped out. Before the first write for a
 * directory, prepareCacheDirectory creates it and removes leftover font-*.tmp files. A static set,
 * guarded by the static LOCK and shared by all instances, records which canonical paths have
 * already been handled in this process. deleteFile reports success for null or absent files and
 * turns runtime failures into a false result.
 */
package com.zentaFen.feature.react.module;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

final class FontCacheStore {

    public interface OutputStreamFactory {
        FileOutputStream open(File file) throws IOException;
    }

    public interface FileOperations {
        boolean delete(File file);
    }

    public static final String LOG_TAG = "RNFontHelper";

    public static final Object LOCK = new Object();
    public static final Set<String> scannedDirectories = new HashSet<>();

    public final File cacheDirectory;
    public final OutputStreamFactory outputStreamFactory;
    public final FileOperations fileOperations;

    /**
     * The shortest constructor uses File.delete and a plain FileOutputStream.
     */
    public FontCacheStore(File cacheDirectory) {
        this(cacheDirectory, File::delete, FileOutputStream::new);
    }

    public FontCacheStore(File cacheDirectory, FileOperations fileOperations) {
        this(cacheDirectory, fileOperations, FileOutputStream::new);
    }

    public FontCacheStore(File cacheDirectory, FileOperations fileOperations,
                          OutputStreamFactory outputStreamFactory) {
        this.cacheDirectory = cacheDirectory;
        this.fileOperations = fileOperations;
        this.outputStreamFactory = outputStreamFactory;
    }

    public File writeTempFile(byte[] bytes) throws IOException {
        prepareCacheDirectory();
        // createTempFile names the file font-, then a generated part, then .tmp, which is the same
        // pattern the directory scan treats as stale.
        File tmp = File.createTempFile("font-", ".tmp", cacheDirectory);
        try (FileOutputStream out = outputStreamFactory.open(tmp)) {
            out.write(bytes);
            out.flush();
            return tmp;
        } catch (IOException | RuntimeException e) {
            if (!deleteFile(tmp)) {
                Log.w(LOG_TAG, "Unable to delete incomplete font cache file: " + tmp);
            }
            throw e;
        }
    }

    public boolean deleteFile(File file) {
        try {
            // Null or missing files count as deleted, so true means the file is gone, not that
            // this call removed it.
            return file == null || !file.exists() || fileOperations.delete(file);
        } catch (RuntimeException e) {
            Log.w(LOG_TAG, "Unable to delete font cache file: " + file, e);
            return false;
        }
    }

    // 每个缓存目录在进程内只创建并清理一次残留的临时文件。
    public final void prepareCacheDirectory() throws IOException {
        // The canonical path lets different spellings of one directory share a single scan entry;
        // it is computed outside the lock and can throw IOException.
        String key = cacheDirectory.getCanonicalPath();
        synchronized (LOCK) {
            if (scannedDirectories.contains(key)) {
                return;
            }
            // isDirectory is checked again after a failed mkdirs because another thread or process
            // may have created the directory in between; it throws only if there is still no
            // directory.
            if (!cacheDirectory.isDirectory() && !cacheDirectory.mkdirs() && !cacheDirectory.isDirectory()) {
                throw new IOException("Unable to create font cache directory");
            }
            File[] staleFiles = cacheDirectory.listFiles(file ->
                    file.isFile()
                            && file.getName().startsWith("font-")
                            && file.getName().endsWith(".tmp"));
            // listFiles returns null when the directory cannot be read.
            if (staleFiles == null) {
                throw new IOException("Unable to scan font cache directory");
            }
            for (File staleFile : staleFiles) {
                if (!deleteFile(staleFile)) {
                    Log.w(LOG_TAG, "Unable to delete stale font cache file: " + staleFile);
                }
            }
            // The key is added only after a successful scan, so a thrown IOException lets the next
            // call retry; failed deletes of single files are logged and do not stop the directory
            // being marked done.
            scannedDirectories.add(key);
        }
    }
}
