/*
 * Renders a single hot-top card from a CustomizedHotTopElementBean and opens its link when the
 * card is tapped. injectViews finds the views, builds one RequestOptions that is reused on every
 * render, and sets the click listener on the whole item view. render sets the headline, the
 * background image and the two texts.
 */
package com.zentaFen.feature.homenative.chartercar.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.chartercar.bean.CustomizedHotTopElementBean;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.imageload.glide.transform.GlideRoundTransform;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_home_customized_hot_top)
public class CustomizedHotTopHolder extends TalentSupportHolder<CustomizedHotTopElementBean> {

    public TextView headlineTextView;
    public TextView itemTitleView;
    public TextView itemSubtitleView;
    public ImageView bgView;
    public ImageView headlineIconView;

    public RequestOptions imageOptions;

    public CustomizedHotTopHolder(View view) {
        super(view);
    }

    @Override
    public void injectViews() {
        headlineIconView = (ImageView) findView(R.id.titleIv);
        headlineTextView = (TextView) findView(R.id.titleTv);
        bgView = (ImageView) findView(R.id.bgIv);
        itemTitleView = (TextView) findView(R.id.itemTitleTv);
        itemSubtitleView = (TextView) findView(R.id.itemSubtitleTv);

        // GlideRoundTransform with 4.0F is set as the bitmap transform, and bg_error serves as
        // both placeholder and error drawable. All of this is set on this one object, which render
        // applies.
        imageOptions = RequestOptions.bitmapTransform(new GlideRoundTransform(4.0F));
        imageOptions.placeholder(R.drawable.bg_error);
        imageOptions.error(R.drawable.bg_error);

        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (!TextUtils.isEmpty(data.link)) {
                    AppUrlUtils.routeAndOpen(getContext(), data.link);
                }
            }
        });
    }

    @Override
    public void render() {
        // The headline text and its icon are hidden and shown together. The VISIBLE branch undoes
        // an earlier GONE on a recycled holder.
        if (TextUtils.isEmpty(data.headline)) {
            headlineTextView.setVisibility(View.GONE);
            headlineIconView.setVisibility(View.GONE);
        } else {
            headlineTextView.setVisibility(View.VISIBLE);
            headlineIconView.setVisibility(View.VISIBLE);
            headlineTextView.setText(data.headline);
        }
        Glide.with(itemView.getContext())
                .load(data.img)
                .apply(imageOptions)
                .into(bgView);
        itemTitleView.setText(data.title);
        itemSubtitleView.setText(data.desc);
    }

}
