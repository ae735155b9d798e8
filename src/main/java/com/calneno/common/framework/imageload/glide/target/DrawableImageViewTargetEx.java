/*
 * Shows a loaded Drawable in an ImageView through Glide's DrawableImageViewTarget and reports
 * start, success and clearing to an optional ImageLoadListener. The listener is given a Bitmap
 * rather than the Drawable, so on success the Drawable is converted with
 * ImageUtil.drawableToBitmap after the view has been updated.
 */
package com.calneno.common.framework.imageload.glide.target;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calneno.common.framework.imageload.ImageLoadListener;
import com.calneno.common.framework.imageload.ImageLoadOption;
import com.calneno.common.framework.imageload.ImageUtil;

public class DrawableImageViewTargetEx extends DrawableImageViewTarget {
    public final String key;
    public final ImageLoadOption option;
    public final ImageLoadListener listener;

    public DrawableImageViewTargetEx(ImageView view, String key, ImageLoadOption option, ImageLoadListener listener) {
        super(view);
        this.key = key;
        this.option = option;
        this.listener = listener;
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        super.onLoadCleared(placeholder);
        if (listener != null) {
            listener.onCancel(key, option);
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        super.onLoadStarted(placeholder);
        if (listener != null) {
            listener.onStart(key, option);
        }
    }

    @Override
    public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
        // The view is updated first, so the conversion for the listener runs after the drawable
        // has already been set on the view.
        super.onResourceReady(resource, transition);
        if (listener != null) {
            // The conversion runs only when a listener is present, so without one no extra bitmap
            // work is done.
            listener.onSuccess(key, option, ImageUtil.drawableToBitmap(resource));
        }
    }
}
