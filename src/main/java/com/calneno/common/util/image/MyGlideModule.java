/*
 * Configures Glide for the whole app. @GlideModule lets Glide's annotation processor find this
 * module, and @Keep stops it from being stripped. applyOptions sizes the memory cache, bitmap pool
 * and disk cache, and registerComponents sends URL loads through OkHttp.
 */
package com.calneno.common.util.image;

import android.content.Context;

import androidx.annotation.Keep;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.calneno.common.framework.imageload.glide.network.OkHttpUrlLoader;

import java.io.InputStream;

import okhttp3.OkHttpClient;

@Keep
@GlideModule
public class MyGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
        //可用内存
        int maxMemory = calculator.getMemoryCacheSize();
        //bitmap内存
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        // A factor of 1.0 keeps the calculator's defaults; changing the factor grows or shrinks
        // each store.
        int customMemoryCacheSize = (int) (1.0 * maxMemory);
        int customBitmapPoolSize = (int) (1.0 * defaultBitmapPoolSize);

        //设置内存缓存
        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));

        //设置bitmap库
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));

        //设置磁盘缓存250m
        int diskCacheSizeBytes = 1024 * 1024 * 250;
        // 1024 * 1024 * 250 = 262,144,000 bytes, kept in the app's internal cache directory.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheSizeBytes));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        // replace drops the default GlideUrl-to-InputStream loader, so URL loads go through this
        // OkHttpClient with default settings.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient));
        super.registerComponents(context, glide, registry);
    }
}
