package com.zentaFen.feature.landmark.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Draws a shop logo on a white rounded card with a thin border, so map symbols made from logos
 * stand out from the map.
 */
public class SymbolImageBackgroundTransformation extends BitmapTransformation {

    private static final String ID = "com.zentaFen.feature.landmark.marker.SymbolImageBackgroundTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private final float density;

    public SymbolImageBackgroundTransformation(Context context) {
        this.density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int padding = Math.round(3 * density);
        int width = toTransform.getWidth() + padding * 2;
        int height = toTransform.getHeight() + padding * 2;
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float radius = 4 * density;
        RectF card = new RectF(0, 0, width, height);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(card, radius, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(0xFFDDDDDD);
        canvas.drawRoundRect(card, radius, radius, paint);
        canvas.drawBitmap(toTransform, padding, padding, null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SymbolImageBackgroundTransformation
                && ((SymbolImageBackgroundTransformation) o).density == density;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + Float.floatToIntBits(density);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
