/*
 * Binds the inherited single-banner behaviour to the item_home_single_banner layout and changes no
 * inherited method.
 */
package com.zentaFen.feature.homenative.foreign.holder;

import android.view.View;

import com.zentaFen.R;
import com.calneno.common.widget.recyclerview.HolderRes;

/**
 * 单广告位
 */
@HolderRes(value = R.layout.item_home_single_banner)
public class SingleBannerHolder extends BaseSingleBannerHolder {

    public SingleBannerHolder(View itemView) {
        super(itemView);
    }
}
