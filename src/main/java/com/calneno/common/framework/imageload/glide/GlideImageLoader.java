package com.calneno.common.framework.imageload.glide;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.calneno.common.framework.imageload.ImageLoadListener;
import com.calneno.common.framework.imageload.ImageLoadOption;
import com.calneno.common.framework.imageload.ImageLoader;
import com.calneno.common.framework.imageload.glide.target.DrawableImageViewTargetEx;
import com.calneno.common.framework.imageload.glide.target.DrawableSimpleTarget;
import com.calneno.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

/** The image loader on Glide: ImageLoadOption becomes Glide's request options. */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void load(String url, ImageLoadOption option, ImageLoadListener listener) {
        RequestBuilder<Drawable> request = buildRequest(url, option);
        if (option != null && option.getWidth() > 0 && option.getHeight() > 0) {
            request.into(new DrawableSimpleTarget(option.getWidth(), option.getHeight(), url, option, listener));
        } else {
            request.into(new DrawableSimpleTarget(url, option, listener));
        }
    }

    @Override
    public void loadIntoView(String url, ImageLoadOption option, ImageView imageView, ImageLoadListener listener) {
        buildRequest(url, option).into(new DrawableImageViewTargetEx(imageView, url, option, listener));
    }

    @Override
    public void clearMemoryCache() {
        Glide.get(Utils.getContext()).clearMemory();
    }

    /** Glide clears its disk cache only off the main thread. */
    @Override
    public void clearDiskCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(Utils.getContext()).clearDiskCache();
            }
        }).start();
    }

    public RequestBuilder<Drawable> buildRequest(String url, ImageLoadOption option) {
        return Glide.with(Utils.getContext()).load(url).apply(toRequestOptions(option));
    }

    @SuppressWarnings("unchecked")
    public static RequestOptions toRequestOptions(ImageLoadOption option) {
        RequestOptions options = new RequestOptions();
        if (option == null) {
            return options;
        }
        if (option.getPlaceholderId() != 0) {
            options = options.placeholder(option.getPlaceholderId());
        }
        if (option.getErrorId() != 0) {
            options = options.error(option.getErrorId());
        }
        if (option.getFallbackId() > 0) {
            options = options.fallback(option.getFallbackId());
        }
        options = options.skipMemoryCache(!option.isMemoryCache())
                .diskCacheStrategy(toDiskCacheStrategy(option.getDiskCacheStrategy()))
                .priority(toPriority(option.getPriority()))
                .format(option.getDecodeFormat() == ImageLoadOption.DecodeFormat.ARGB_8888
                        ? DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565);
        if (option.isCenterCrop()) {
            options = options.centerCrop();
        } else if (option.isFitCenter()) {
            options = options.fitCenter();
        }
        if (option.getWidth() > 0 && option.getHeight() > 0) {
            options = options.override(option.getWidth(), option.getHeight());
        }
        Object[] transforms = option.getTransforms();
        if (transforms != null && transforms.length > 0) {
            List<Transformation<android.graphics.Bitmap>> list = new ArrayList<>();
            for (Object transform : transforms) {
                if (transform instanceof Transformation) {
                    list.add((Transformation<android.graphics.Bitmap>) transform);
                }
            }
            if (!list.isEmpty()) {
                if (option.isCenterCrop()) {
                    list.add(0, new CenterCrop());
                } else if (option.isFitCenter()) {
                    list.add(0, new FitCenter());
                }
                options = options.transform(list.toArray(new Transformation[0]));
            }
        }
        return options;
    }

    public static DiskCacheStrategy toDiskCacheStrategy(ImageLoadOption.DiskCacheStrategy strategy) {
        if (strategy == null) {
            return DiskCacheStrategy.AUTOMATIC;
        }
        switch (strategy) {
            case NONE:
                return DiskCacheStrategy.NONE;
            case SOURCE:
                return DiskCacheStrategy.DATA;
            case ALL:
                return DiskCacheStrategy.ALL;
            case RESULT:
            default:
                return DiskCacheStrategy.RESOURCE;
        }
    }

    public static Priority toPriority(ImageLoadOption.Priority priority) {
        if (priority == ImageLoadOption.Priority.HIGH) {
            return Priority.HIGH;
        }
        if (priority == ImageLoadOption.Priority.LOW) {
            return Priority.LOW;
        }
        return Priority.NORMAL;
    }
}
