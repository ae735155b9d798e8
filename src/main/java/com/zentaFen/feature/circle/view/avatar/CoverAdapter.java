/*
 * Base for cover adapters: subclasses draw an item of type T into an ImageView, which defaults to
 * a plain one.
 */
package com.zentaFen.feature.circle.view.avatar;

import android.content.Context;
import android.widget.ImageView;

public abstract class CoverAdapter<T> {

    public ImageView generateImageView(Context context) {
        return new ImageView(context);
    }

    /**
     * Called with the view from generateImageView and one item; the subclass decides how the image
     * is loaded and shown.
     */
    public abstract void onDisplayImage(Context context, ImageView content, T t);

}
