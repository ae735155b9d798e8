/*
 * Singleton facade for image loading that forwards each load, download and request call to the
 * BaseImageLoaderProvider set through setProvider or setLoaderProvider. The display helpers build
 * an ImageLoader from a view and a source and load it with the application context. A provider
 * must be set before any of these calls, since none is created here.
 */
package com.calneno.shortvideo.imageloader;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.calneno.shortvideo.base.BaseApp;

public class ImageLoaderUtil {

    private ImageLoaderUtil() {
        //禁止外部引用 new
    }

    /**
     * Holder class; INSTANCE is built when this class is first initialised, which getInstance
     * triggers on first use.
     */
    public static class SingleInstance {
        public static ImageLoaderUtil INSTANCE = new ImageLoaderUtil();

        public static ImageLoaderUtil getInstance() {
            return INSTANCE;
        }
    }

    public static ImageLoaderUtil getInstance() {
        return SingleInstance.getInstance();
    }


    public void downloadImage(Context context, ImageLoader imageLoader, OnDownloadListener loadListener) {
        provider.downloadImage(context, imageLoader, loadListener);
    }

    public void loadImage(Context context, ImageLoader imageLoader) {
        provider.loadImage(context, imageLoader);
    }

    public void requestImage(Context context, ImageLoader imageLoader, OnRequestListener requestListener) {
        provider.requestImage(context, imageLoader, requestListener);

    }

    public <T> void displayImage(ImageView imageView, T resource, int placeHolder) {
        // Only String and Uri sources are loaded; anything else, such as an Integer resource id,
        // returns without touching the view.
        if (!(resource instanceof String) && !(resource instanceof Uri)) {
            return;
        }
        ImageLoader<T> imageLoader = new ImageLoader
                .Builder<T>()
                .setImageView(imageView)
                .setSource(resource)
                .setPlaceholderRes(placeHolder)
                .build();
        loadImage(BaseApp.application, imageLoader);
    }

    /**
     * Skips the type check and sets no placeholder, so placeholderRes stays 0.
     */
    public void displayUrl(ImageView imageView, String resource) {
        ImageLoader<String> imageLoader = new ImageLoader
                .Builder<String>()
                .setImageView(imageView)
                .setSource(resource)
                .build();
        loadImage(BaseApp.application, imageLoader);
    }

    public BaseImageLoaderProvider provider;   //加载图片的提供者

    public void setProvider(BaseImageLoaderProvider provider) {
        this.provider = provider;
    }

    public void setLoaderProvider(BaseImageLoaderProvider provider) {
        this.provider = provider;
    }

    /**
     * The TYPE_ values are the options for ImageLoader.cacheMode.
     */
    public static final int TYPE_NORMAL = 0;

    public static final int TYPE_GIF = 1;

    public static final int TYPE_CIRCLE = 2;

    public static final int MODE_DEFAULT = 0;

    public static final int MODE_FAST = 1;

}
