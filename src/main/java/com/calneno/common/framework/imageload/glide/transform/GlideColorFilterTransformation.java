/*
 * Tints a bitmap for Glide by redrawing it into a same-size ARGB_8888 bitmap through a PorterDuff
 * color filter. The color is the only setting, and it drives the disk cache key, equals and
 * hashCode alike.
 */
package com.calneno.common.framework.imageload.glide.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 颜色滤镜
 */
public class GlideColorFilterTransformation extends BitmapTransformation {
    public final static int version = 1;
    public static final String keyPrefix = "com.calneno.common.framework.imageload.glide.transform.GlideColorFilterTransformation." + version;
    public final int color;

    public GlideColorFilterTransformation(int color) {
        this.color = color;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The color int is appended in decimal, so opaque red 0xFFFF0000 adds "-65536" after the
        // prefix.
        messageDigest.update((keyPrefix + this.color).getBytes(Key.CHARSET));
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                            int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        // Falls back to a new bitmap when the pool supplies none of this size and config.
        Bitmap bitmap = pool.get(width, height, config);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, config);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // SRC_ATOP keeps the source alpha and applies the color only where the source has pixels,
        // so transparent areas stay transparent and opaque areas take the color.
        PorterDuffColorFilter plyFilter = new PorterDuffColorFilter(this.color, PorterDuff.Mode.SRC_ATOP);
        paint.setColorFilter(plyFilter);
        canvas.drawBitmap(toTransform, 0, 0, paint);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GlideColorFilterTransformation) {
            GlideColorFilterTransformation other = (GlideColorFilterTransformation) o;
            return this.color == other.color;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Depends only on color, in line with equals.
        return 1652835563 + color;
    }
}
