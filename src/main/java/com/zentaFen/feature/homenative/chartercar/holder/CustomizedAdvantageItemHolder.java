/*
 * Binds one HomeInfo entry of the advantage grid: icon is loaded with Glide into iconView with
 * bg_error on failure, and title and desc fill the two text views.
 */
package com.zentaFen.feature.homenative.chartercar.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.foreign.bean.HomeInfo;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_home_customized_advantage_item)
public class CustomizedAdvantageItemHolder extends TalentSupportHolder<HomeInfo> {

    public ImageView iconView;
    public TextView titleView;
    public TextView contentView;

    public CustomizedAdvantageItemHolder(View view) {
        super(view);
    }

    @Override
    public void injectViews() {
        iconView = (ImageView) findView(R.id.advantageIv);
        titleView = (TextView) findView(R.id.titleTv);
        contentView = (TextView) findView(R.id.contentTv);
    }

    @Override
    public void render() {
        // A null entry returns before any view is written, so the cell keeps what it showed
        // before.
        if (data == null) {
            return;
        }

        Glide.with(itemView.getContext())
                .load(data.icon)
                .apply(new RequestOptions().error(R.drawable.bg_error))
                .into(iconView);
        titleView.setText(data.title);
        // The content view shows desc, not the content field that CharterMoreCarChildHolder reads
        // from the same bean type.
        contentView.setText(data.desc);
    }
}
