package com.calneno.common.framework.imageload.glide.transform;

import com.calneno.common.util.image.ImageLoader;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/** Rounds the corners that ImageLoader.CornerType names, with radius and margin in pixels. */
public class GlideRoundedCornersTransformation extends RoundedCornersTransformation {

    public GlideRoundedCornersTransformation(int radius, int margin, ImageLoader.CornerType cornerType) {
        super(radius, margin, CornerType.valueOf(cornerType.name()));
    }
}
