/*
 * Loads one nine-grid cell image with Glide, choosing between two paths by the showShadow flag.
 * With showShadow set, it loads a plain bitmap straight into the ImageView, and on failure shows a
 * default background built with radius 0. Otherwise it gets a request from
 * ImageLoader.applyViewAndBuildRequest, passing the 2dp radius and the shared rounded background.
 * That request is sized to the view's current width and height before the drawable is set.
 * getCacheImage never supplies a cached bitmap.
 */
package com.zentaFen.feature.circle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;

/**
 * 九宫格图片加载器
 */

public class NineGridViewImageLoader implements NineGridView.ImageLoader {

    /**
     * Corner radius in pixels, converted once per loader instance from 2dp.
     */
    private final int radius = SizeUtils.dp2px(2.0F);
    /**
     * Declared after radius so the initializer sees the converted value rather than 0.
     */
    private final Drawable bg = ImageLoader.createDefaultRoundedBackground(radius, null);

    @Override
    public void onDisplayImage(Context context, final ImageView imageView, String url, boolean showShadow) {
        if (showShadow) {// 阴影

            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // Failure shows a square default background (radius 0), not the
                            // rounded bg field.
                            imageView.setImageDrawable(ImageLoader.createDefaultRoundedBackground(0, null));
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            imageView.setImageBitmap(resource);
                        }
                    });
        } else {
            // 图片加载
            RequestBuilder<Drawable> selectedRequest = ImageLoader.applyViewAndBuildRequest(imageView, url, radius,
                    null, 0, bg);

            // A null request means nothing is loaded and the view is left as the helper set it.
            if (selectedRequest != null) {
                selectedRequest
                        .apply(RequestOptions.overrideOf(imageView.getWidth(), imageView.getHeight()))
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                imageView.setImageDrawable(resource);
                            }
                        });
            }
        }
    }

    @Override
    public Bitmap getCacheImage(String url) {
        // Returns null for every url, so no cached bitmap is ever offered.
        return null;
    }
}
