/*
 * Crops a bitmap to its centered square and redraws it as an anti-aliased circle, then strokes a
 * ring of fixed width and color over its edge, as a Glide bitmap transformation. The constructor
 * prepares the border paint once for every transform call. The disk cache key and hashCode both
 * come from the class name alone.
 */
package com.zentaFen.util.Image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class GlideCircleBorderTransform extends BitmapTransformation {

    public final float borderWidth;
    public final int borderColor;
    public final Paint borderPaint;
    public final String classId;

    public GlideCircleBorderTransform(float width, int color) {
        classId = this.getClass().getName();
        borderWidth = width;
        borderColor = color;
        borderPaint = new Paint();
        borderPaint.setColor(color);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(width);
        borderPaint.setDither(true);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key holds only the class name, so instances with different widths or colors write
        // the same key.
        messageDigest.update(classId.getBytes(Key.CHARSET));
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored; the result's side always equals the shorter side of
        // the source.
        return createCircleBitmap(pool, toTransform);
    }

    public final Bitmap createCircleBitmap(BitmapPool pool, Bitmap source) {
        int minSize = Math.min(source.getWidth(), source.getHeight());
        // Example: a 300x200 source gives minSize 200, x 50 and y 0, so the middle 200x200 block
        // is kept.
        int x = (source.getWidth() - minSize) / 2;
        int y = (source.getHeight() - minSize) / 2;
        Bitmap squared = Bitmap.createBitmap(source, x, y, minSize, minSize);
        Bitmap result = pool.get(minSize, minSize, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = minSize / 2f;
        canvas.drawCircle(r, r, r, paint);

        // draw border
        canvas.drawCircle(r, r, r - borderWidth / 2f, borderPaint);

        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances are equal whatever their width or color.
        return o instanceof GlideCircleBorderTransform;
    }

    @Override
    public int hashCode() {
        return classId.hashCode();
    }
}
