/*
 * Renders one region title in the feed tab strip. A selected title is blue, larger and has the
 * indicator shown; an unselected one is grey, smaller and has no indicator. render sets the text
 * and the style from data.selected on a full bind. onPayload restyles from a Boolean payload in a
 * partial update, without setting the text again. Both paths write the selected item's regionId
 * into the static selectedRegionId, which every instance shares, so it holds the id of the region
 * last styled as selected.
 */
package com.zentaFen.feature.homenative.foreign.holder;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.foreign.bean.FeedTabs;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

/**
 * Feed流区域的标题
 */
@HolderRes(R.layout.fragment_home_feed_tab_region_tltle_item)
public class FeedTabsRegionTitleItemHolder extends TalentSupportHolder<FeedTabs.FeedTabRegionTitle> {

    public ImageView indicatorView;
    public TextView titleView;

    public FeedTabsRegionTitleItemHolder(View itemView) {
        super(itemView);
    }

    /**
     * The sizes are worked out in pixels once because setTextSize is called with COMPLEX_UNIT_PX.
     * For example, 17dp at density 2 is 34px.
     */
    public int selectedTextSize = SizeUtils.dp2px(17.0F);
    public int normalTextSize = SizeUtils.dp2px(14.0F);

    @Override
    public void injectViews() {
        indicatorView = (ImageView) findView(R.id.iv_indicator);
        titleView = (TextView) findView(R.id.tv_title);
    }

    @Override
    public void onPayload(Object payload) {
        // The payload must be a Boolean. Another type throws ClassCastException, and null throws
        // NullPointerException on unboxing.
        boolean selected = (boolean) payload;
        if (selected) {
            // The null check guards only the id update, so the selected style is applied even when
            // no data is bound.
            if (data != null) {
                selectedRegionId = data.regionId;
            }
            titleView.setTextColor(ContextCompat.getColor(itemView.getContext(),
                    R.color.zzc_blue_3b62ff));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            indicatorView.setVisibility(View.VISIBLE);
        } else {
            titleView.setTextColor(ContextCompat.getColor(itemView.getContext(),
                    R.color.textColor_33));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
            indicatorView.setVisibility(View.GONE);
        }
    }

    /**
     * This field is written only when an item is selected and is never cleared in this class.
     */
    public static int selectedRegionId;

    @Override
    public void render() {
        if (data == null) return;
        titleView.setText(data.regionName);
        if (data.selected) {
            selectedRegionId = data.regionId;
            titleView.setTextColor(ContextCompat.getColor(itemView.getContext(),
                    R.color.zzc_blue_3b62ff));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            indicatorView.setVisibility(View.VISIBLE);
        } else {
            titleView.setTextColor(ContextCompat.getColor(itemView.getContext(),
                    R.color.textColor_33));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
            indicatorView.setVisibility(View.GONE);
        }
    }
}
