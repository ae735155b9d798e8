/*
 * Renders one quick-tool cell with its name and an optional badge image, and opens the tool's url
 * when tapped. The badge is loaded through Glide, as an animated GIF or as a plain image depending
 * on the badge type. It is hidden when there is no badge or no image url.
 */
package com.zentaFen.feature.customservice.support.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zentaFen.R;
import com.zentaFen.feature.customservice.repository.bean.CSInfoItem;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_customservice_tools_child)
public class CSToolsChildHolder extends TalentSupportHolder<CSInfoItem> {

    public TextView titleView;
    public ImageView gifView;
    public TextView labelView;


    public CSToolsChildHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        gifView = findView(R.id.iv_gif);
        titleView = findView(R.id.titleTv);

        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                //前往指定页面
                AppUrlUtils.openUrlIfValid(ActivityUtils.findActivity(view.getContext()), data.url, false);
            }
        });
    }

    @Override
    public void render() {
        titleView.setText(String.valueOf(data.toolName));


        // A missing badge object and an empty image url both hide the badge view, so only badges
        // that carry an image go on to the type check.
        if (data.badge == null || TextUtils.isEmpty(data.badge.img)) {
            gifView.setVisibility(View.GONE);
        } else {
            // Type "gif" goes through asGif so the badge animates, and type "image" uses Glide's
            // default load.
            if ("gif".equals(data.badge.type)) {
                gifView.setVisibility(View.VISIBLE);
                Glide.with(itemView.getContext())
                        .asGif()
                        .load(data.badge.img)
                        .into(gifView);
            } else if ("image".equals(data.badge.type)) {
                gifView.setVisibility(View.VISIBLE);
                Glide.with(itemView.getContext())
                        .load(data.badge.img)
                        .into(gifView);
            }
        }
    }
}
