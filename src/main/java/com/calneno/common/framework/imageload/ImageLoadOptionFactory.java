/*
 * Builds fixed ImageLoadOption presets that differ only in disk cache strategy, scaling mode and
 * an optional transform. ALL, SOURCE and RESULT presets exist for both fitCenter and centerCrop,
 * while the circle and round presets use RESULT with centerCrop and put one transform in the
 * transforms array. Every preset calls setDiskCacheStrategy, so isDiskStrategySet is always true,
 * and none sets errorId, so it stays 0.
 */
package com.calneno.common.framework.imageload;

import androidx.annotation.NonNull;

import com.calneno.common.framework.imageload.glide.transform.GlideCircleTransform;
import com.calneno.common.framework.imageload.glide.transform.GlideRoundTransform;

/**
 * 图片加载构建工厂
 */
public final class ImageLoadOptionFactory {

    /**
     * Every preset caches in memory, decodes RGB_565, and passes its argument as the fallback id
     * and as the placeholder id. Width and height keep the Builder default of -1.
     */
    public static ImageLoadOption createAllCacheFitCenter(int placeholderId) {
        return new ImageLoadOption.Builder()
                .setMemoryCache(true)
                .setDiskCacheStrategy(ImageLoadOption.DiskCacheStrategy.ALL)
                .setDecodeFormat(ImageLoadOption.DecodeFormat.RGB_565)
                .setFitCenter(true)
                .setFallbackId(placeholderId)
                .setPlaceholderId(placeholderId)
                .build();
    }

    /**
     * centerCrop is already the builder default; calling setCenterCrop(true) also writes fitCenter
     * false explicitly, matching the explicit call in the fitCenter presets.
     */
    public static ImageLoadOption createAllCacheCenterCrop(int placeholderId) {
        return new ImageLoadOption.Builder()
                .setMemoryCache(true)
                .setDiskCacheStrategy(ImageLoadOption.DiskCacheStrategy.ALL)
                .setDecodeFormat(ImageLoadOption.DecodeFormat.RGB_565)
                .setCenterCrop(true)
                .setFallbackId(placeholderId)
                .setPlaceholderId(placeholderId)
                .build();
    }

    /**
     * Same as createAllCacheFitCenter except the disk strategy is SOURCE.
     */
    public static ImageLoadOption createSourceFitCenter(int placeholderId) {
        return new ImageLoadOption.Builder()
                .setMemoryCache(true)
                .setDiskCacheStrategy(ImageLoadOption.DiskCacheStrategy.SOURCE)
                .setDecodeFormat(ImageLoadOption.DecodeFormat.RGB_565)
                .setFitCenter(true)
                .setFallbackId(placeholderId)
                .setPlaceholderId(placeholderId)
                .build();
    }

    /**
     * SOURCE strategy with centerCrop scaling.
     */
    public static ImageLoadOption createSourceCenterCrop(int placeholderId) {
        return new ImageLoadOption.Builder()
                .setMemoryCache(true)
                .setDiskCacheStrategy(ImageLoadOption.DiskCacheStrategy.SOURCE)
                .setDecodeFormat(ImageLoadOption.DecodeFormat.RGB_565)
                .setCenterCrop(true)
                .setFallbackId(placeholderId)
                .setPlaceholderId(placeholderId)
                .build();
    }

    /**
     * color and width go unchanged to the GlideCircleTransform constructor, whose instance becomes
     * the single element of transforms.
     */
    public static ImageLoadOption createCircleTransform(int placeholderId, @NonNull String color, float width) {
        return new ImageLoadOption.Builder()
                .setMemoryCache(true)
                .setDiskCacheStrategy(ImageLoadOption.DiskCacheStrategy.RESULT)
                .setDecodeFormat(ImageLoadOption.DecodeFormat.RGB_565)
                .setCenterCrop(true)
                .setFallbackId(placeholderId)
                .setPlaceholderId(placeholderId)
                .setTransforms(new Object[]{new GlideCircleTransform(color, width)})
                .build();
    }

    /**
     * Like createCircleTransform but uses the no-argument GlideCircleTransform constructor.
     */
    public static ImageLoadOption createCircleDefault(int placeholderId) {
        return new ImageLoadOption.Builder()
                .setMemoryCache(true)
                .setDiskCacheStrategy(ImageLoadOption.DiskCacheStrategy.RESULT)
                .setDecodeFormat(ImageLoadOption.DecodeFormat.RGB_565)
                .setCenterCrop(true)
                .setFallbackId(placeholderId)
                .setPlaceholderId(placeholderId)
                .setTransforms(new Object[]{new GlideCircleTransform()})
                .build();
    }

    /**
     * RESULT is also the builder default, but setting it here still marks the strategy as set.
     */
    public static ImageLoadOption createResultFitCenter(int placeholderId) {
        return new ImageLoadOption.Builder()
                .setMemoryCache(true)
                .setDiskCacheStrategy(ImageLoadOption.DiskCacheStrategy.RESULT)
                .setDecodeFormat(ImageLoadOption.DecodeFormat.RGB_565)
                .setFitCenter(true)
                .setFallbackId(placeholderId)
                .setPlaceholderId(placeholderId)
                .build();
    }

    /**
     * Same settings as createCircleDefault without any transform.
     */
    public static ImageLoadOption createResultCenterCrop(int placeholderId) {
        return new ImageLoadOption.Builder()
                .setMemoryCache(true)
                .setDiskCacheStrategy(ImageLoadOption.DiskCacheStrategy.RESULT)
                .setDecodeFormat(ImageLoadOption.DecodeFormat.RGB_565)
                .setCenterCrop(true)
                .setFallbackId(placeholderId)
                .setPlaceholderId(placeholderId)
                .build();
    }

    /**
     * radius is passed unchanged to GlideRoundTransform, the only transform in the array.
     */
    public static ImageLoadOption createRoundTransform(int placeholderId, float radius) {
        return new ImageLoadOption.Builder()
                .setMemoryCache(true)
                .setDiskCacheStrategy(ImageLoadOption.DiskCacheStrategy.RESULT)
                .setDecodeFormat(ImageLoadOption.DecodeFormat.RGB_565)
                .setCenterCrop(true)
                .setFallbackId(placeholderId)
                .setPlaceholderId(placeholderId)
                .setTransforms(new Object[]{new GlideRoundTransform(radius)})
                .build();
    }
}
