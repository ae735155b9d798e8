package com.calneno.common.framework.imageload;

import android.graphics.Bitmap;

/**
 * 图片加载回调
 */
public interface ImageLoadListener {
    /**
     * 开始加载图片时回调
     * @param url 加载的图片地址
     * @param option 加载的请求参数
     */
    void onStart(String url, ImageLoadOption option);

    /**
     * 开始取消加载图片时回调
     * @param url 加载的图片地址
     * @param option 加载的请求参数
     */
    void onCancel(String url, ImageLoadOption option);

    /**
     * 开始加载图片成功时回调
     * @param url 加载的图片地址
     * @param option 加载的请求参数
     * @param bitmap 加载到的图片
     */
    void onSuccess(String url, ImageLoadOption option, Bitmap bitmap);

    /**
     * 开始加载图片失败时回调
     * @param url 加载的图片地址
     * @param option 加载的请求参数
     * @param e 加载的错误信息
     */
    void onFailure(String url, ImageLoadOption option, Exception e);
}
