/*
 * Full-screen variant of the share dialog that shows a bitmap above a grid of share targets, with
 * a blurred copy of a second bitmap as an optional background. The constructor starts the
 * background load and initViews later builds the grid, so the two can finish in either order and
 * whichever finishes second applies the background. Choosing a target reports it to the listener
 * and dismisses the dialog, while a tap anywhere else on the root or the grid cancels it.
 */
package com.zentaFen.feature.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zentaFen.R;
import com.calneno.common.framework.imageload.glide.transform.GlideBlurTransformation;
import com.calneno.common.framework.imageload.glide.transform.GlideColorFilterTransformation;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageUtils;

import java.util.List;

public class ShareBitmapDialog extends ShareDialog {
    public final Bitmap bitmap;
    public ImageView imageView;
    public ViewGroup rootView;
    public final Bitmap blurBitmap;
    public Drawable backgroundDrawable;

    public ShareBitmapDialog(Activity activity, List<SharePluginInfo> pluginInfos, Bitmap bitmap, final Bitmap blurBitmap) {
        // Passes the full-screen style and false for cancelOnTouchOutside; taps are instead caught
        // by the listeners set in initViews.
        super(activity, R.style.ZDialog_FullScreen_NonFloating, false, pluginInfos);
        getWindow().setWindowAnimations(R.style.DialogAnim_Default);
        this.bitmap = bitmap;
        this.blurBitmap = blurBitmap;
        if (blurBitmap != null) {
            MultiTransformation<Bitmap> multiTransformation = new MultiTransformation<>(
                    new GlideBlurTransformation(1, SizeUtils.dp2px(8)),
                    new GlideColorFilterTransformation(0x80000000)
            );
            // The blur source is compressed to JPEG bytes and loaded through Glide with a blur
            // followed by a color filter; disk caching is off, so the transformed result is not
            // written to Glide's disk cache.
            Glide.with(activity)
                    .load(ImageUtils.bitmapToBytes(blurBitmap, Bitmap.CompressFormat.JPEG))
                    .apply(RequestOptions.bitmapTransform(multiTransformation)
                    .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(new SimpleTarget<Drawable>() {

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // the root view may not exist yet; keep the drawable until initViews()
                            if (rootView != null)
                                rootView.setBackground(resource);
                            else
                                backgroundDrawable = resource;
                        }
                    });
        }
    }

    /**
     * Mirrors the base handler: the listener gets the plugin at the clicked position, then the
     * dialog is dismissed even when no listener is set.
     */
    private void onItemClick(View view, int position, Object[] args) {
        if (itemClickListener != null)
            itemClickListener.onPluginClick(this, position, pluginInfos.get(position));
        dismiss();
    }

    @Override
    public View createContentView(ViewGroup container) {
        return View.inflate(getContext(), R.layout.dialog_share_bitmap, null);
    }

    @Override
    public ShareBitmapDialog setShareTitle(String title) {
        this.title = null;
        return this;
    }

    @Override
    public void initViews() {
        rootView = findViewById(R.id.vg_root);
        rootView.setOnClickListener(this);
        shareRecyclerView = findViewById(R.id.rv_share);
        shareRecyclerView.setOnClickListener(this);
        imageView = findViewById(R.id.iv_img);
        imageView.setImageBitmap(bitmap);
        if (backgroundDrawable != null)
            rootView.setBackground(backgroundDrawable);

        // Only the column count is used; the row count would feed resizeWindow, which this dialog
        // does not call.
        int[] iArr = computeGridSize();
        // The anonymous subclass swaps in the item_share_plugin2 row layout and leaves binding
        // unchanged.
        pluginAdapter = new SharePluginAdapter(activity) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_share_plugin2;
            }
        };
        pluginAdapter.setOnItemClickListener((view, position, args) -> onItemClick(view, position, args));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, iArr[1]);
        shareRecyclerView.setLayoutManager(gridLayoutManager);
        shareRecyclerView.setAdapter(pluginAdapter);
        pluginAdapter.setData(pluginInfos);
    }

    @Override
    public void onClick(View v) {
        cancel();
    }
}
