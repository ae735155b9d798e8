/*
 * Blurs a bitmap for Glide by first drawing it into a smaller ARGB_8888 bitmap and then running
 * RenderScript's ScriptIntrinsicBlur over that copy in place. downsample sets how much smaller the
 * working bitmap is and radius sets the blur strength; both feed the disk cache key, equals and
 * hashCode, so differently configured instances are cached apart.
 */
package com.calneno.common.framework.imageload.glide.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.calneno.common.util.Utils;

import java.security.MessageDigest;

/**
 * Blur transformation.
 */
public class GlideBlurTransformation extends BitmapTransformation {
    public final static int version = 1;
    /**
     * Part of the disk cache key, so changing version changes every key this class produces.
     */
    public static final String keyPrefix = "com.calneno.common.framework.imageload.glide.transform.GlideBlurTransformation." + version;

    public final int radius;
    public final int downsample;

    public GlideBlurTransformation(int radius) {
        this(1, radius);
    }

    public GlideBlurTransformation(int downsample, int radius) {
        this.downsample = downsample;
        // Clamped to 1..25, the range ScriptIntrinsicBlur accepts; for example 0 becomes 1 and 40
        // becomes 25.
        this.radius = Math.min(Math.max(radius, 1), 25);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The two numbers are appended as plain digits, e.g. downsample 2 and radius 10 add "210"
        // after the prefix.
        messageDigest.update((keyPrefix + this.downsample + this.radius).getBytes(Key.CHARSET));
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                            int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Integer division, e.g. a 400x300 source with downsample 4 gives a 100x75 working bitmap;
        // outWidth and outHeight are not used.
        int scaledWidth = width / downsample;
        int scaledHeight = height / downsample;

        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = pool.get(scaledWidth, scaledHeight, config);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, config);
        }

        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/downsample lets the full-size source be drawn at 0,0 and exactly
        // fill the smaller bitmap; FILTER_BITMAP_FLAG smooths the reduction.
        canvas.scale(1 / (float) downsample, 1 / (float) downsample);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);
        return blur(bitmap, radius);
    }

    public final Bitmap blur(Bitmap bitmap, int radius) {
        RenderScript rs = null;
        try {
            rs = RenderScript.create(Utils.getContext());
            Allocation overlayAlloc = Allocation.createFromBitmap(rs, bitmap,
                    Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation blurInput = Allocation.createTyped(rs, overlayAlloc.getType());
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blur.setInput(overlayAlloc);
            blur.setRadius(radius);
            blur.forEach(blurInput);
            // copyTo writes the blurred pixels back into the working bitmap, so the same object is
            // returned on success.
            blurInput.copyTo(bitmap);
            overlayAlloc.destroy();
            blurInput.destroy();
            blur.destroy();
        } catch (Exception e) {
            // On failure the downscaled but unblurred bitmap is still returned.
            e.printStackTrace();
        } finally {
            if (rs != null) rs.destroy();
        }
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GlideBlurTransformation) {
            GlideBlurTransformation other = (GlideBlurTransformation) o;
            return this.downsample == other.downsample && this.radius == other.radius;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (214051867 + downsample) * 31 + radius;
    }
}
