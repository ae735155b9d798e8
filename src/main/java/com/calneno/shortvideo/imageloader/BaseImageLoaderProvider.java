/*
 * Image backend contract: ImageLoaderUtil forwards its load, download and request calls here, each
 * configured by an ImageLoader.
 */
package com.calneno.shortvideo.imageloader;

import android.content.Context;

public interface BaseImageLoaderProvider {

    void loadImage(Context context, ImageLoader imageLoader);

    void downloadImage(Context context, ImageLoader imageLoader, OnDownloadListener listener);

    void requestImage(Context context, ImageLoader imageLoader, OnRequestListener listener);

}
