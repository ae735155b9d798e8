/*
 * Callback through which a provider's downloadImage hands back a Bitmap.
 */
package com.calneno.shortvideo.imageloader;

import android.graphics.Bitmap;

/**
 * 监听图片下载的接口
 */
public interface OnDownloadListener {
    void onDownloaded(Bitmap bitmap);
}
