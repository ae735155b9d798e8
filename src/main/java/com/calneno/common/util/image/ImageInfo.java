package com.calneno.common.util.image;

import android.graphics.Bitmap;

import com.calneno.common.tool.image.CompressOptions;

import java.io.Serializable;

/**
 * One image to compress: where it comes from, the name and options of its compressed copy, and
 * what the compression gives back (the copy's path, size and pixel size, and on request its
 * Base64 text or bitmap).
 */
public class ImageInfo implements Serializable {

    public String srcPath;
    public String destPath;
    public String name;
    public CompressOptions compressOptions;
    public boolean needBase64;
    public boolean needBitmap;
    public long size;
    public String base64String;
    public int width;
    public int height;
    public transient Bitmap bitmap;

    public String getSrcPath() { return srcPath; }

    public void setSrcPath(String srcPath) { this.srcPath = srcPath; }

    public String getDestPath() { return destPath; }

    public void setDestPath(String destPath) { this.destPath = destPath; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public CompressOptions getCompressOptions() { return compressOptions; }

    public void setCompressOptions(CompressOptions compressOptions) { this.compressOptions = compressOptions; }

    public boolean isNeedBase64() { return needBase64; }

    public void setNeedBase64(boolean needBase64) { this.needBase64 = needBase64; }

    public boolean isNeedBitmap() { return needBitmap; }

    public void setNeedBitmap(boolean needBitmap) { this.needBitmap = needBitmap; }

    public long getSize() { return size; }

    public void setSize(long size) { this.size = size; }

    public String getBase64String() { return base64String; }

    public void setBase64String(String base64String) { this.base64String = base64String; }

    public int getWidth() { return width; }

    public void setWidth(int width) { this.width = width; }

    public int getHeight() { return height; }

    public void setHeight(int height) { this.height = height; }

    public Bitmap getBitmap() { return bitmap; }

    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
}
