/*
 * Binds one HomeInfo to a child card of the horizontal car list: title and content fill two text
 * views, and img is loaded into iconView with Glide, falling back to bg_error on failure.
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

@HolderRes(R.layout.item_home_charter_more_cars_child)
public class CharterMoreCarChildHolder extends TalentSupportHolder<HomeInfo> {

    public TextView titleView;
    public TextView contentView;
    public ImageView iconView;

    public CharterMoreCarChildHolder(View view) {
        super(view);
    }

    @Override
    public void injectViews() {
        titleView = (TextView) findView(R.id.titleTv);
        contentView = (TextView) findView(R.id.contentTv);
        iconView = (ImageView) findView(R.id.bgIv);
    }

    @Override
    public void render() {
        // Fields are read from data without a null check, so this holder needs a non-null entry
        // from the adapter.
        titleView.setText(data.title);
        contentView.setText(data.content);
        Glide.with(itemView.getContext())
                .load(data.img)
                .apply(new RequestOptions().error(R.drawable.bg_error))
                .into(iconView);
    }
}
