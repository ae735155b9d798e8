package com.calneno.common.framework.imageload;

import android.widget.ImageView;

/**
 * 图片加载源
 */
public abstract class ImageLoader implements ImageLoad {
    /**
     * 清理所有缓存, 默认调取 {@link #clearMemoryCache()} 和 {@link #clearDiskCache}
     */
    @Override
    public void clearAllCache() {
        // Memory first, then disk. Subclasses overriding either method get both through this call.
        clearMemoryCache();
        clearDiskCache();
    }

    /**
     * 预加载资源, 默认调用{@link #load(String, ImageLoadOption, ImageLoadListener)}
     * @param url 加载的图片地址
     * @param option 加载的请求参数
     */
    @Override
    public void preload(String url, ImageLoadOption option) {
        // Passes a null listener, so every load() implementation must accept null.
        load(url, option, null);
    }

    /**
     * 执行图片加载, 默认调用 {@link #loadIntoView(String, ImageLoadOption, ImageView, ImageLoadListener)}
     * @param url 加载的图片地址
     * @param option 加载的请求参数
     * @param imageView 加载图片后要展示的 {@link ImageView }
     */
    @Override
    public void display(String url, ImageLoadOption option, ImageView imageView) {
        // Passes a null listener, so every loadIntoView() implementation must accept null.
        loadIntoView(url, option, imageView, null);
    }
}
