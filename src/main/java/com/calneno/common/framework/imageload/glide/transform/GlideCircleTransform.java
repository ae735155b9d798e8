/*
 * Crops a bitmap to a centered circle for Glide and can draw a colored ring around it. The
 * constructors decide once whether there is a border: a non-empty color string builds borderPaint,
 * and later steps check borderPaint to choose the radii and the cache key.
 */
package com.calneno.common.framework.imageload.glide.transform;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 图片圆形裁剪，可带边框
 */
public class GlideCircleTransform extends BitmapTransformation {

    public Paint borderPaint;
    public float borderWidth;
    public String borderColor;

    public GlideCircleTransform() {
        this(null);
    }

    public GlideCircleTransform(String color) {
        this(color, 2);
    }

    public GlideCircleTransform(String color, float borderDp) {
        // With a null or empty color no paint is built, borderWidth stays 0 and the result is a
        // plain circle.
        if (TextUtils.isEmpty(color)) {
            return;
        }
        // Converts dp to pixels with the system display density, e.g. 2dp at density 3 gives 6px.
        borderWidth = Resources.getSystem().getDisplayMetrics().density * borderDp;
        this.borderColor = color;
        initPaint();
    }

    public final void initPaint() {
        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // color fails at construction.
        borderPaint.setColor(Color.parseColor(borderColor));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    private Bitmap cropCircle(BitmapPool pool, Bitmap source) {
        if (source == null)
            return null;

        int size = Math.min(source.getWidth(), source.getHeight());
        // Centers the square crop, e.g. a 400x300 source gives size 300, x 50 and y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float center = size / 2f;
        float r = center;
        float borderRadius = r;
        if (borderPaint != null) {
            // The image circle shrinks by the full border width while the stroke, which is
            // centered on its path, sits half a width further out; with size 300 and a 6px border
            // the image radius is 144 and the ring spans 144 to 150.
            r = size / 2f - borderWidth;
            borderRadius = size / 2f - borderWidth / 2;
        }
        canvas.drawCircle(center, center, r, paint);
        if (borderPaint != null) {
            canvas.drawCircle(center, center, borderRadius, borderPaint);
        }
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        String id = getClass().getName();
        // Borderless instances share one key; bordered ones add color and width so different rings
        // are cached apart.
        if (borderPaint == null) {
            messageDigest.update(id.getBytes());
        } else {
            String cacheKey = id + "_" + borderColor + "_" + borderWidth;
            messageDigest.update(cacheKey.getBytes());
        }
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        return cropCircle(pool, source);
    }
}
