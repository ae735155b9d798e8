/*
 * Receives a loaded Bitmap without any view and hands it to an optional ImageLoadListener,
 * together with the key and option given at construction. Start and clearing are reported as
 * onStart and onCancel after the base class has handled them, while a finished load goes straight
 * to onSuccess.
 */
package com.calneno.common.framework.imageload.glide.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calneno.common.framework.imageload.ImageLoadListener;
import com.calneno.common.framework.imageload.ImageLoadOption;

public class BitmapSimpleTarget extends SimpleTarget<Bitmap> {
    public final String key;
    public final ImageLoadOption option;
    public final ImageLoadListener listener;

    public BitmapSimpleTarget(String key, ImageLoadOption option, ImageLoadListener listener) {
        super();
        this.key = key;
        this.option = option;
        this.listener = listener;
    }

    /**
     * Asks Glide to load the image at overrideX by overrideY pixels; the shorter constructor
     * leaves the size to the base class default.
     */
    public BitmapSimpleTarget(int overrideX, int overrideY,
                              String key, ImageLoadOption option, ImageLoadListener listener) {
        super(overrideX, overrideY);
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
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        if (listener != null) {
            listener.onSuccess(key, option, resource);
        }
    }
}
