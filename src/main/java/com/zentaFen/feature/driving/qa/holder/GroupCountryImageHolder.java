/*
 * Binds one country tile: its icon under a dark overlay, its name, and a tap that opens its url.
 */
package com.zentaFen.feature.driving.qa.holder;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zentaFen.R;
import com.zentaFen.feature.driving.qa.repository.bean.GroupList;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolder;

@HolderRes(R.layout.item_group_country_image)
public class GroupCountryImageHolder extends TalentHolder<GroupList.GroupCountry> {
    /**
     * ARGB with alpha 0x66, about 40% opaque black, drawn over the image with SRC_OVER.
     */
    public static final int OVERLAY_COLOR = 0x66000000;
    public ImageView imageView;
    public TextView nameView;

    public GroupCountryImageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        imageView = findView(R.id.iv_bg);
        nameView = findView(R.id.tv_country);
    }

    @Override
    public void bindData() {
        Glide.with(itemView.getContext()).load(this.data.icon).into(imageView);
        // String.valueOf turns a null name into the text "null" instead of throwing.
        nameView.setText(String.valueOf(this.data.name));
        imageView.setColorFilter(OVERLAY_COLOR, PorterDuff.Mode.SRC_OVER);
        imageView.setOnClickListener(v -> onCountryClick(v));
    }

    public final void onCountryClick(View v) {
        // Reads data when tapped, so it uses the country bound at that moment.
        AppUrlUtils.openUrlAsPush(itemView.getContext(), this.data.url, false);
    }
}
