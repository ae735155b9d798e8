/*
 * Rounds the corners of a bitmap for Glide by painting it through a BitmapShader into a round
 * rectangle the size of the source. The radius is given in dp and converted to pixels once, at
 * construction.
 */
package com.calneno.common.framework.imageload.glide.transform;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 圆角处理
 */
public class GlideRoundTransform extends BitmapTransformation {

    public final float radius;

    public GlideRoundTransform() {
        this(4);
    }

    public GlideRoundTransform(float radius) {
        // Uses the system display density, e.g. the default 4dp at density 2.5 gives 10px.
        this.radius = Resources.getSystem().getDisplayMetrics().density * radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The pixel radius is rounded for the key, so 10.4 and 9.6 both produce "_10".
        String id = getClass().getName() + "_" + Math.round(radius);
        messageDigest.update(id.getBytes());
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        return cropRound(pool, source);
    }

    public final Bitmap cropRound(BitmapPool pool, Bitmap source) {
        if (source == null)
            return null;

        // The output keeps the source size; outWidth and outHeight are ignored.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        // Using the same radius for x and y gives circular corners, and the rectangle matches the
        // source, so the shader covers it without any clamping.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }
}
