/*
 * Builds image pages for a looping banner from NetImage data held by a ViewPagerHandler.
 * instantiateItem maps the pager position to a data index, and createImageView makes an ImageView,
 * starts its Glide load through loadImage and attaches the click callback. A fresh load resets
 * retryCount and installs a listener that, on failure, posts another loadImage with that same
 * listener. A successful load turns the handler's auto loop on.
 */
package com.zentaFen.feature.home.index;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zentaFen.model.NetImage;
import com.zentaFen.tool.ViewPagerHandler;
import com.calneno.common.util.Utils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.OnSingleClickListener;

/**
 * 首页Banner 图片 广告数据
 */
public class SimpleImageBannerAdapter<D extends NetImage> extends BannerAdapter<D> {
    /**
     * Read in instantiateItem, so it must be set before pages are built; true wraps each image in
     * a FrameLayout carrying the banner foreground drawable.
     */
    public boolean foregroundEnabled;

    /**
     * Captured when an ImageView is created; pages built while it is null get no click handler.
     */
    public OnBannerClickListener clickListener;

    public interface OnBannerClickListener {
        void onBannerClick(ImageView imageView, NetImage model, int position);
    }

    public SimpleImageBannerAdapter(Context context, ViewPagerHandler<D> viewPagerHandler) {
        super(context, viewPagerHandler);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The handler maps the pager position to a data index, and that index is what later
        // reaches loadImage and the click callback.
        int realPosition = viewPagerHandler.getRealPosition(position);
        NetImage model = viewPagerHandler.getData().get(realPosition);
        if (foregroundEnabled) {
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setForeground(ContextCompat.getDrawable(Utils.getContext(), com.zentaFen.R.drawable.shape_fg_banner_header));
            frameLayout.addView(createImageView(model, realPosition));
            container.addView(frameLayout);
            return frameLayout;
        }

        ImageView imageView = createImageView(model, realPosition);
        container.addView(imageView);
        return imageView;
    }

    /**
     * One counter shared by every page of this adapter and reset by each fresh load. Trace for one
     * image with no other page loading in between: the first failure sets 1 and the retry loads, a
     * second failure sets 2 and the next retry returns at once, so two attempts in all.
     */
    public int retryCount;

    public final ImageView createImageView(final NetImage imageModel, final int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        loadImage(context, imageView, position, null);

        if (clickListener != null) {
            imageView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    clickListener.onBannerClick(imageView, imageModel, position);
                }
            });
        }

        return imageView;
    }

    public void loadImage(final Context context, final ImageView imageView, final int position,
                          RequestListener<Drawable> requestListener) {
        final NetImage imageModel = viewPagerHandler.getData().get(position);

        RequestListener<Drawable> listener = requestListener;
        if (listener == null) {
            // A null listener marks a first attempt, so the counter restarts from zero here.
            retryCount = 0;
            listener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    //在此加载失败处理
                    retryCount++;
                    final RequestListener<Drawable> self = this;
                    imageView.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    retryLoad(context, imageView, position, self);
                                }
                            });
                    // Returning true tells Glide the failure is handled, so the target does not
                    // apply the error drawable for this attempt.
                    return true;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    //图片加载成功
                    viewPagerHandler.setAutoLoop(true);
                    // false lets Glide put the drawable into the ImageView as usual.
                    return false;
                }
            };
        } else {
            // Retry pass: give up without a request once two failures have been counted.
            if (retryCount >= 2)
                return;
        }

        Drawable errorDrawable = ImageLoader.createDefaultRoundedBackground(imageModel.getRadius(), null);
        RequestBuilder<Drawable> requestBuilder = ImageLoader.applyViewAndBuildRequest(imageView, imageModel.getImageUrl(),
                imageModel.getRadius(), null, 0, errorDrawable);
        // A null builder means no request is made, so neither callback fires and no retry or auto
        // loop follows.
        if (requestBuilder != null) {
            requestBuilder
                    .listener(listener)
                    .into(imageView);
        }
    }

    private void retryLoad(final Context context, final ImageView imageView, final int position, RequestListener<Drawable> requestListener) {
        loadImage(context, imageView, position, requestListener);
    }

    public void setForegroundEnabled(boolean foregroundEnabled) {
        this.foregroundEnabled = foregroundEnabled;
    }

    public void setClickListener(OnBannerClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
