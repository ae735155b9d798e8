/*
 * Reuses the base single-banner holder with the item_home_single_banner_a layout and a fixed
 * banner size.
 */
package com.zentaFen.feature.homenative.foreign.holder;

import android.util.Size;
import android.view.View;

import androidx.annotation.NonNull;

import com.zentaFen.R;
import com.calneno.common.widget.recyclerview.HolderRes;

@HolderRes(value = R.layout.item_home_single_banner_a)
public class SingleBannerHolderA extends BaseSingleBannerHolder {

    public SingleBannerHolderA(View itemView) {
        super(itemView);
    }

    @NonNull
    @Override
    public Size getBannerSize() {
        // android.util.Size takes width first and then height, so this returns 375 wide by 85
        // high.
        return new Size(375, 85);
    }
}
