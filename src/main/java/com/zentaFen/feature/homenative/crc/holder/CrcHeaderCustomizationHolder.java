/*
 * Binds one customization entry in the home header to its icon, title and content views, loading
 * the icon URL through ImageLoader.
 */
package com.zentaFen.feature.homenative.crc.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.crc.bean.CrcHeadersBean;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_home_header_customization)
public class CrcHeaderCustomizationHolder extends TalentSupportHolder<CrcHeadersBean.Customization.CustomizationItem> {

    public ImageView iconView;
    public TextView titleView;
    public TextView contentView;

    public CrcHeaderCustomizationHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        iconView = findView(R.id.ivIcon);
        titleView = findView(R.id.tvTitle);
        contentView = findView(R.id.tvContent);
    }

    @Override
    public void render() {
        // A null item returns early and leaves the views showing whatever the previously bound
        // item set, since RecyclerView holders are reused.
        if (data == null) {
            return;
        }

        String icon = data.icon;
        ImageLoader.loadForContext(itemView.getContext(), icon).into(iconView);
        titleView.setText(data.title);
        contentView.setText(data.content);
    }
}
