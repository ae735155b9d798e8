/*
 * Turns a loader description (source, placeholder, size, target view) into Glide requests.
 * loadImage is requestImage with no listener. requestImage builds a Drawable request with the
 * placeholder and an optional fixed size, bridges Glide's callbacks to the listener when one is
 * given, and loads into the loader's ImageView. downloadImage decodes the source to a Bitmap and
 * passes it to the listener, with no view involved.
 */
package com.zentaFen.util.Image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.calneno.shortvideo.imageloader.BaseImageLoaderProvider;
import com.calneno.shortvideo.imageloader.OnDownloadListener;
import com.calneno.shortvideo.imageloader.OnRequestListener;

public class GlideImageLoaderProvider implements BaseImageLoaderProvider {

    @Override
    public void loadImage(Context context, com.calneno.shortvideo.imageloader.ImageLoader loader) {
        requestImage(context, loader, null);
    }

    @Override
    public void downloadImage(Context context, com.calneno.shortvideo.imageloader.ImageLoader loader,  OnDownloadListener listener) {
        // Only success reaches the listener; a failed load produces no callback here.
        Glide.with(context)
                .asBitmap()
                .load(loader.getSource())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        listener.onDownloaded(bitmap);
                    }
                });
    }

    @Override
    public void requestImage(Context context, com.calneno.shortvideo.imageloader.ImageLoader loader,  OnRequestListener listener) {
        RequestBuilder<Drawable> builder = Glide.with(context).load(loader.getSource());
        BaseRequestOptions<?> options = RequestOptions.placeholderOf(loader.getPlaceholderRes());
        int w = loader.getWidth();
        int h = loader.getHeight();
        // A fixed size is applied only when both sides are positive; zero or a negative value on
        // either side leaves Glide's default sizing, which follows the target view.
        if (w > 0 && h > 0) {
            options.override(w, h);
        }

        builder.apply(options);

        if (listener != null) {
            builder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                 Target<Drawable> target, boolean isFirstResource) {
                    // A failed load is reported through isCancelled; there is no separate failure
                    // callback.
                    listener.isCancelled();
                    // Returning false lets Glide go on with its normal handling, so the target
                    // view is still updated after the listener runs.
                    return false;
                }

                @Override
                public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                    listener.isReady();
                    return false;
                }
            });
        }

        // into starts the request, so options and the listener must be set before this call.
        builder.into(loader.getImageView());
    }
}
