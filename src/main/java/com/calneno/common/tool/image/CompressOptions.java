/*
 * Per-image compression settings read by ImageCompressRunnable: target width and height (screen
 * size by default), quality, byte cap and output format. The setters clamp quality and turn a
 * non-positive byte cap into no limit. The fields are public, so direct writes bypass both rules.
 */
package com.calneno.common.tool.image;

import android.graphics.Bitmap;

import com.calneno.common.util.ScreenUtils;

/**
 * <p>
 * 压缩图片参数
 */

public class CompressOptions {

    /**
     * 压缩图片的宽
     */
    public int        width = ScreenUtils.getScreenSize().x;
    /**
     * 压缩图片的高
     */
    public int        height = ScreenUtils.getScreenSize().y;
    public String     label;
    /**
     * 图片质量，取值在[0,100]，0表示将图片压到maxBytes以内的最大图片质量
     */
    public int        quality;
    /**
     * 最大字节大小，默认250000，小于等于0表示不限制
     */
    public long       maxBytes = 250 * 1000;
    /**
     * 要压缩的目标格式，默认为原图格式
     */
    public Bitmap.CompressFormat format;

    public int getQuality() {
        return quality;
    }

    public long getMaxBytes() {
        return maxBytes;
    }

    public Bitmap.CompressFormat getFormat() {
        // A null format makes ImageCompressRunnable choose PNG or JPEG from the source path's
        // extension.
        return format;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * 设置图片质量
     *
     * @param quality [0,100]，0表示将图片压到maxBytes以内的最大图片质量
     */

    public void setQuality(int quality) {
        // Clamps into [0,100]: -5 becomes 0, which selects the byte-capped search, and 150 becomes
        // 100.
        if (quality < 0) {
            quality = 0;
        } else if (quality > 100) {
            quality = 100;
        }
        this.quality = quality;
    }

    /**
     * 设置最大值字节值
     *
     * @param maxBytes 单位Byte
     */
    public void setMaxBytes(long maxBytes) {
        // A cap of 0 or -1 becomes Long.MAX_VALUE. ImageCompressRunnable then takes min(cap, file
        // length), so the file's own size acts as the cap.
        this.maxBytes = maxBytes <= 0 ? Long.MAX_VALUE : maxBytes;
    }

    public void setFormat(Bitmap.CompressFormat format) {
        this.format = format;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
