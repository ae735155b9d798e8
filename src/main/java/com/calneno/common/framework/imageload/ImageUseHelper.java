/*
 * Preloads the fixed DEFAULT_URL with each factory preset; every method pairs one
 * ImageLoadOptionFactory preset with DEFAULT_PLACEHOLDER and passes it to the default loader's
 * preload. Nothing is shown on screen.
 */
package com.calneno.common.framework.imageload;

import com.calneno.common.R;

/**
 * 快速使用
 */
final class ImageUseHelper {
    /**
     * A drawable resource id that every preset here uses as both placeholder and fallback.
     */
    public static final int DEFAULT_PLACEHOLDER = R.drawable.icon_back;
    /**
     * The literal string url is passed as the address for every preload.
     */
    public static final String DEFAULT_URL = "url";

    public ImageUseHelper() {
    }

    //AllCache FitCenter
    public static void loadAllCacheFitCenter() {
        ImageLoaderManager.getDefaultImageLoader()
                .preload(DEFAULT_URL, ImageLoadOptionFactory.createAllCacheFitCenter(DEFAULT_PLACEHOLDER));
    }

    //AllCache CenterCrop
    public static void loadAllCacheCenterCrop() {
        ImageLoaderManager.getDefaultImageLoader()
                .preload(DEFAULT_URL, ImageLoadOptionFactory.createAllCacheCenterCrop(DEFAULT_PLACEHOLDER));
    }

    //Source FitCenter
    public static void loadSourceFitCenter() {
        ImageLoaderManager.getDefaultImageLoader()
                .preload(DEFAULT_URL, ImageLoadOptionFactory.createSourceFitCenter(DEFAULT_PLACEHOLDER));
    }

    //Source CenterCrop
    public static void loadSourceCenterCrop() {
        ImageLoaderManager.getDefaultImageLoader()
                .preload(DEFAULT_URL, ImageLoadOptionFactory.createSourceCenterCrop(DEFAULT_PLACEHOLDER));
    }

    //Circle Default
    public static void loadCircleDefault() {
        // Only the default circle preset is used; no method here passes a border color or width.
        ImageLoaderManager.getDefaultImageLoader()
                .preload(DEFAULT_URL, ImageLoadOptionFactory.createCircleDefault(DEFAULT_PLACEHOLDER));
    }

    //Result FitCenter
    public static void loadResultFitCenter() {
        ImageLoaderManager.getDefaultImageLoader()
                .preload(DEFAULT_URL, ImageLoadOptionFactory.createResultFitCenter(DEFAULT_PLACEHOLDER));
    }

    //Result CenterCrop
    public static void loadResultCenterCrop() {
        ImageLoaderManager.getDefaultImageLoader()
                .preload(DEFAULT_URL, ImageLoadOptionFactory.createResultCenterCrop(DEFAULT_PLACEHOLDER));
    }

    //Round
    public static void loadRound() {
        ImageLoaderManager.getDefaultImageLoader()
                .preload(DEFAULT_URL, ImageLoadOptionFactory.createRoundTransform(DEFAULT_PLACEHOLDER, 10));
    }
}
