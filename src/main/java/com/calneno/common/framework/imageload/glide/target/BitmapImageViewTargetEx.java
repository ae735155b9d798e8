/*
 * Shows a loaded Bitmap in an ImageView through Glide's BitmapImageViewTarget and reports start,
 * success and clearing to an optional ImageLoadListener. Each callback first lets the base class
 * update the view, then passes the listener the key and option given at construction, so the
 * listener sees the view already in its new state.
 */
package com.calneno.common.framework.imageload.glide.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calneno.common.framework.imageload.ImageLoadListener;
import com.calneno.common.framework.imageload.ImageLoadOption;

public class BitmapImageViewTargetEx extends BitmapImageViewTarget {
    /**
     * Passed back unchanged with every listener callback so the caller can match events to its
     * request; the target itself never reads it.
     */
    public final String key;
    public final ImageLoadOption option;
    public final ImageLoadListener listener;

    public BitmapImageViewTargetEx(ImageView view, String key, ImageLoadOption option, ImageLoadListener listener) {
        super(view);
        this.key = key;
        this.option = option;
        this.listener = listener;
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        super.onLoadCleared(placeholder);
        // A null listener is allowed; the target then only updates the view.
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
    public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        super.onResourceReady(resource, transition);
        if (listener != null) {
            listener.onSuccess(key, option, resource);
        }
    }
}
