package com.calneno.common.framework.imageload;

import android.widget.ImageView;

/**
 * 图片加载
 */
public interface ImageLoad {

    /**
     * 执行加载
     * @param url 加载的图片地址
     * @param option 加载的请求参数
     * @param listener 回调
     */
    void load(String url, ImageLoadOption option, ImageLoadListener listener);

    /**
     * 执行加载, 加载之后展示在{@link ImageView }中
     * @param url 加载的图片地址
     * @param option 加载的请求参数
     * @param imageView 加载图片后要展示的 {@link ImageView }
     * @param listener 回调
     */
    void loadIntoView(String url, ImageLoadOption option, ImageView imageView, ImageLoadListener listener);

    /**
     * 清理内存缓存
     */
    void clearMemoryCache();

    /**
     * 清理所有缓存, 默认调取 {@link #clearMemoryCache()} 和 {@link #clearDiskCache}
     */
    void clearAllCache();

    /**
     * 清理硬盘缓存
     */
    void clearDiskCache();

    /**
     * 预加载资源, 默认调用{@link #load(String, ImageLoadOption, ImageLoadListener)}
     * @param url 加载的图片地址
     * @param option 加载的请求参数
     */
    void preload(String url, ImageLoadOption option);

    /**
     * 执行图片加载, 默认调用 {@link #loadIntoView(String, ImageLoadOption, ImageView, ImageLoadListener)}
     * @param url 加载的图片地址
     * @param option 加载的请求参数
     * @param imageView 加载图片后要展示的 {@link ImageView }
     */
    void display(String url, ImageLoadOption option, ImageView imageView);
}
