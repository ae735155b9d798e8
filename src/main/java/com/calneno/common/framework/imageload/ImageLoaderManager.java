/*
 * Holds one process-wide ImageLoader, created together with the manager and returned by
 * getDefaultImageLoader(); createImageLoader() picks the implementation and always returns a
 * GlideImageLoader.
 */
package com.calneno.common.framework.imageload;

import com.calneno.common.framework.imageload.glide.GlideImageLoader;

/**
 * 图片加载管理
 */
public class ImageLoaderManager {
    public final ImageLoader imageLoader;

    public ImageLoaderManager() {
        imageLoader = createImageLoader();
    }

    public static ImageLoaderManager getInstance() {
        // Double-checked locking on the volatile field: concurrent first calls create at most one
        // manager through this method.
        if (ImageLoaderManager.instance == null) {
            synchronized (ImageLoaderManager.class) {
                if (ImageLoaderManager.instance == null) {
                    ImageLoaderManager.instance = new ImageLoaderManager();
                }
            }
        }
        return ImageLoaderManager.instance;
    }

    public static ImageLoader getDefaultImageLoader() {
        return getInstance().getImageLoader();
    }

    public static volatile ImageLoaderManager instance;


    /**
     * 这里可以选择不同的图片加载库，这里默认是使用 Glide
     *
     * @return ImageLoader
     */
    public final ImageLoader createImageLoader() {
        return new GlideImageLoader();
    }

    public final ImageLoader getImageLoader() {
        return imageLoader;
    }
}
