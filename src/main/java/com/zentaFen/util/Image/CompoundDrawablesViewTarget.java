package com.zentaFen.util.Image;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * A Glide target that puts the loaded image (or the placeholder, or the error image) among a
 * TextView's compound drawables; subclasses decide where, in setDrawable.
 */
public abstract class CompoundDrawablesViewTarget<T extends TextView> extends CustomViewTarget<T, Drawable> {

    public CompoundDrawablesViewTarget(@NonNull T view) {
        super(view);
    }

    public abstract void setDrawable(Drawable drawable);

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        setDrawable(resource);
    }

    @Override
    public void onResourceLoading(@Nullable Drawable placeholder) {
        setDrawable(placeholder);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        setDrawable(errorDrawable);
    }

    @Override
    public void onResourceCleared(@Nullable Drawable placeholder) {
        setDrawable(placeholder);
    }
}
