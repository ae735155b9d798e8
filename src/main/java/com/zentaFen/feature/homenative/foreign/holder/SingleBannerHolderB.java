/*
 * Reuses the base single-banner holder with the item_home_single_banner_b layout and its own fixed
 * banner size.
 */
package com.zentaFen.feature.homenative.foreign.holder;

import android.util.Size;
import android.view.View;

import androidx.annotation.NonNull;

import com.zentaFen.R;
import com.calneno.common.widget.recyclerview.HolderRes;

@HolderRes(value = R.layout.item_home_single_banner_b)
public class SingleBannerHolderB extends BaseSingleBannerHolder {

    public SingleBannerHolderB(View itemView) {
        super(itemView);
    }

    @NonNull
    @Override
    public Size getBannerSize() {
        // android.util.Size takes width first and then height, so this returns 351 wide by 125
        // high.
        return new Size(351, 125);
    }
}
