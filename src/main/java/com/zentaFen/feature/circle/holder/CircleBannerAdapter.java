/*
 * Builds the pages of the discovery header banner carousel. ViewPagerHandler owns the banner list
 * and maps pager positions to data indexes. For each page, the adapter inflates a layout and loads
 * the background image through Glide. It hides an empty title or description and passes clicks to
 * an optional listener. A failed image load is retried once, and a successful load is reported
 * back to the handler.
 */
package com.zentaFen.feature.circle.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zentaFen.R;
import com.zentaFen.feature.circle.bean.DLabelHeadBean;
import com.zentaFen.feature.home.index.BannerAdapter;
import com.zentaFen.tool.ViewPagerHandler;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.OnSingleClickListener;

/**
 * 圈子(发现)头部的banner
 */
public class CircleBannerAdapter extends BannerAdapter<DLabelHeadBean.DBannerBean> {

    public OnBannerClickListener clickListener;

    public CircleBannerAdapter(Context context, ViewPagerHandler<DLabelHeadBean.DBannerBean> viewPagerHandler) {
        super(context, viewPagerHandler);
    }

    public void setClickListener(OnBannerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The handler turns the pager position into a data index. The click listener still
        // receives the raw pager position.
        int index = viewPagerHandler.getRealPosition(position);
        final DLabelHeadBean.DBannerBean bannerBean = viewPagerHandler.getData().get(index);
        // Inflated with a null parent, so the layout's root layout_* attributes are ignored.
        // addView then attaches the page with the container's default params.
        final View inflate = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_circle_banner, null);
        final ImageView bgImage = (ImageView) inflate.findViewById(R.id.iv_banner_bg);
        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Attempt 0 of the image load.
        loadBannerImage(bgImage, 0, bannerBean);
        // The listener is read when each page is built. setClickListener must therefore be called
        // before pages are created, or those pages get no click handling.
        if (clickListener != null) {
            bgImage.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    clickListener.onBannerClick(bgImage, bannerBean, position);
                }
            });
        }

        TextView title = (TextView) inflate.findViewById(R.id.tv_banner_title);
        if (TextUtils.isEmpty(bannerBean.title)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(bannerBean.title);
        }

        TextView desc = (TextView) inflate.findViewById(R.id.tv_banner_desc);
        if (TextUtils.isEmpty(bannerBean.describe)) {
            desc.setVisibility(View.GONE);
        } else {
            desc.setVisibility(View.VISIBLE);
            desc.setText(bannerBean.describe);
        }

        // PagerAdapter uses the returned object as this page's key, so the same view is both added
        // and returned.
        container.addView(inflate);
        return inflate;
    }

    /**
     * Here position counts load attempts, not a pager position. The image gets 4dp rounded corners
     * and a matching rounded placeholder.
     */
    public void loadBannerImage(final ImageView bannerImage, final int position, final DLabelHeadBean.DBannerBean bannerBean) {
        // Trace: attempt 0 fails and schedules 1, then 1 fails and schedules 2, which returns
        // here. So each page makes at most two requests.
        if (position >= 2) {//超过2次，不再加载
            return;
        }

        Drawable defaultBg = ImageLoader.createDefaultRoundedBackground(SizeUtils.dp2px(4),
                null);
        final ImageView finalBannerImage = bannerImage;
        ImageLoader.applyViewAndBuildRequest(bannerImage, bannerBean.imgUrl,
                SizeUtils.dp2px(4), null, 0, defaultBg)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The retry is posted to the view rather than called directly, so the new
                        // request starts after Glide's failure callback returns.
                        finalBannerImage.post(() -> loadBannerImage(finalBannerImage, position + 1, bannerBean));
                        // Returning true tells Glide the failure is handled, so the target's own
                        // failure handling is not called.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Tells the handler that a banner image is shown. Returning false lets
                        // Glide set the drawable on the view as usual.
                        viewPagerHandler.setImageLoaded(true);
                        return false;
                    }
                })
                .into(finalBannerImage);
    }

    public interface OnBannerClickListener {
        /**
         * pos is the raw pager position, not the index into the banner list.
         */
        void onBannerClick(ImageView page, DLabelHeadBean.DBannerBean bannerBean, int pos);
    }

}
