/*
 * Static helpers that forward to the common ImageLoader, always adding this module's
 * zzc_placeholder_src drawable as an extra argument. display and displayRounded pass a null
 * cornerType to displayWithCorner and displayRoundedWithCorner; the rounded pair also passes the
 * common default background color.
 */
package com.zentaFen.util.Image;

import android.widget.ImageView;

public final class ImageLoader extends com.calneno.common.util.image.ImageLoader {

    public static void display(ImageView view, Object model, int placeHolderRes) {
        displayWithCorner(view, model, placeHolderRes, null);
    }

    public static void displayWithCorner(ImageView view, Object model, int placeHolderRes, com.calneno.common.util.image.ImageLoader.CornerType cornerType) {
        com.calneno.common.util.image.ImageLoader.loadWithPlaceholder(view, model, placeHolderRes, cornerType, com.zentaFen.R.drawable.zzc_placeholder_src);
    }

    public static void displayRounded(ImageView view, Object resource, int placeholderResId) {
        displayRoundedWithCorner(view, resource, placeholderResId, null);
    }

    public static void displayRoundedWithCorner(ImageView view, Object resource, int placeholderResId, com.calneno.common.util.image.ImageLoader.CornerType cornerType) {
        com.calneno.common.util.image.ImageLoader.loadWithPlaceholderAndBackgroundColor(view, resource, placeholderResId, cornerType, com.zentaFen.R.drawable.zzc_placeholder_src,
                com.calneno.common.util.image.ImageLoader.getDefaultBackgroundColor());
    }

}
