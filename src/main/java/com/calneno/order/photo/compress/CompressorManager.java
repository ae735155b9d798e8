/*
 * Lazily builds one process-wide holder for the image compressor and for the directory path where
 * compressed files go; both are fixed at construction. The path is the app's files directory plus
 * DIR_NAME, taken from Utils.getContext(), so the first getInstance call needs that context to be
 * ready. getDefaultCompressor is a static shortcut to the singleton's compressor.
 */
package com.calneno.order.photo.compress;

import com.calneno.common.util.Utils;
import com.calneno.order.photo.compress.core.ICompressor;
import com.calneno.order.photo.compress.core.LubanTurboCompressor;

import java.io.File;

/**
 * 压缩管理器（单例）：持有压缩器实例和压缩文件的存放目录。
 */
public class CompressorManager {
    public static final String DIR_NAME = "OrderPhotoUploadCompress";
    public final String cacheDir;

    public final ICompressor compressor;

    public static volatile CompressorManager instance;

    /**
     * Double-checked locking: instance is volatile, so a thread that reads it outside the lock
     * sees a fully built object.
     */
    public static CompressorManager getInstance() {
        if (instance == null) {
            synchronized (CompressorManager.class) {
                if (instance == null) {
                    instance = new CompressorManager();
                }
            }
        }
        return instance;
    }

    public CompressorManager() {
        // Only the path string is built here; the directory itself is not created.
        cacheDir = Utils.getContext().getFilesDir() + File.separator + DIR_NAME;
        compressor = createCompressor();
    }

    /**
     * 获取压缩目录(用于存储压缩后的图片等)
     *
     * @return 目录路径
     */
    public String getCacheDir() {
        return cacheDir;
    }

    public static ICompressor getDefaultCompressor() {
        return getInstance().getCompressor();
    }

    public final ICompressor getCompressor() {
        return compressor;
    }

    public final ICompressor createCompressor() {
        return new LubanTurboCompressor();
    }
}
