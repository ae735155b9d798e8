/*
 * Binds one icon bean to an image view by loading its icon with Glide, using rounded-corner
 * request options that are built once in injectViews and reused for every bind.
 */
package com.zentaFen.feature.homenative.dialog;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentaFen.R;
import com.zentaFen.feature.react.bean.RNLottieBean;
import com.calneno.common.framework.imageload.glide.transform.GlideRoundTransform;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_image_slider)
public class LogoItemHolder extends TalentSupportHolder<RNLottieBean.LottieIconBean> {
    public ImageView logoView;
    public RequestOptions requestOptions;

    public LogoItemHolder(View view) {
        super(view);
    }

    @Override
    public void injectViews() {
        logoView = (ImageView) findView(R.id.imageView);
        requestOptions = RequestOptions.bitmapTransform(new GlideRoundTransform(1.0F));
    }

    @Override
    public void render() {
        // With null data the view is left unchanged, so a recycled view keeps whatever image it
        // last showed.
        if (data == null) {
            return;
        }
        Glide.with(itemView.getContext())
                .load(data.icon)
                .apply(requestOptions)
                .into(logoView);
    }
}
