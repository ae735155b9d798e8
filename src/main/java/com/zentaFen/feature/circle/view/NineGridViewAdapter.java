package com.zentaFen.feature.circle.view;

import android.content.Context;

import java.util.List;

/** The images a NineGridView shows, and what a tap on one of them does. */
public class NineGridViewAdapter {

    public final Context context;
    public final List<ImageInfo> imageInfo;

    public NineGridViewAdapter(Context context, List<ImageInfo> imageInfo) {
        this.context = context;
        this.imageInfo = imageInfo;
    }

    public List<ImageInfo> getImageInfo() {
        return imageInfo;
    }

    public NineGridViewWrapper generateImageView(Context context) {
        return new NineGridViewWrapper(context);
    }

    public void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
    }
}
