/*
 * Renders one cell of the self-service grid that CSSelfServiceHolder registers for its nested
 * list. Each bind loads the item icon as a bitmap through Glide, sets the title, and shows the tag
 * badge only when a tag name is present. Tapping the whole cell opens the item's url.
 */
package com.zentaFen.feature.customservice.support.holder;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentaFen.R;
import com.zentaFen.feature.customservice.repository.bean.CSIndexItem;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_customservice_selfservice_child)
public class CSSelfServiceChildHolder extends TalentSupportHolder<CSIndexItem> {

    public ImageView logoView;
    public TextView titleView, flagView;

    public CSSelfServiceChildHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        logoView = findView(R.id.logoIv);
        titleView = findView(R.id.titleTv);
        flagView = findView(R.id.flagTv);

        // data is read when the click happens, so the single listener tracks the currently bound
        // item.
        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                //前往指定页面
                AppUrlUtils.openUrlIfValid(view.getContext(), data.url, false);
            }
        });
    }

    @Override
    public void render() {
        // The same colour drawable serves as placeholder and error image, so the cell shows a flat
        // block while loading and when loading fails. dontAnimate skips the fade-in, which would
        // otherwise replay each time a recycled cell is bound.
        ColorDrawable errorDrawable = new ColorDrawable(ContextCompat.getColor(itemView.getContext(), R.color.bg_03));
        RequestOptions optionsOfMedium = new RequestOptions().
                error(errorDrawable).
                placeholder(errorDrawable).dontAnimate();
        Glide.with(itemView.getContext()).asBitmap().load(data.icon).apply(optionsOfMedium).into(logoView);

        titleView.setText(String.valueOf(data.title));

        // Visibility is set in both branches, so a recycled cell never keeps a badge from its
        // previous item.
        if (TextUtils.isEmpty(data.tag_name)) {
            flagView.setVisibility(View.GONE);
        } else {
            flagView.setText(data.tag_name);
            flagView.setVisibility(View.VISIBLE);
        }
    }
}
