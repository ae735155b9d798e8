/*
 * Receives a loaded Drawable without any view and passes it to an optional ImageLoadListener as a
 * Bitmap, along with the key and option set at construction. Start and clearing are forwarded as
 * onStart and onCancel after the base class runs; success converts the drawable with
 * ImageUtil.drawableToBitmap and calls onSuccess, in the same way as DrawableImageViewTargetEx but
 * with no view involved.
 */
package com.calneno.common.framework.imageload.glide.target;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calneno.common.framework.imageload.ImageLoadListener;
import com.calneno.common.framework.imageload.ImageLoadOption;
import com.calneno.common.framework.imageload.ImageUtil;

public class DrawableSimpleTarget extends SimpleTarget<Drawable> {
    public final String key;
    public final ImageLoadOption option;
    public final ImageLoadListener listener;

    public DrawableSimpleTarget(String key, ImageLoadOption option, ImageLoadListener listener) {
        super();
        this.key = key;
        this.option = option;
        this.listener = listener;
    }

    /**
     * overrideX and overrideY fix the pixel size Glide loads for this target; the shorter
     * constructor keeps the base class default size.
     */
    public DrawableSimpleTarget(int overrideX, int overrideY,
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
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        if (listener != null) {
            listener.onSuccess(key, option, ImageUtil.drawableToBitmap(resource));
        }
    }
}
