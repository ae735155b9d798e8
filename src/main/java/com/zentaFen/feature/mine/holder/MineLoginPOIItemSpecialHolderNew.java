/*
 * Shows a special image tile inside the goods grid and opens the item's link when the tile is
 * tapped. injectViews converts the corner radius and hooks the click, render loads data.img with
 * that radius, and openLink reads whatever data is bound at the moment of the tap.
 */
package com.zentaFen.feature.mine.holder;

import android.view.View;
import android.widget.ImageView;

import com.zentaFen.R;
import com.zentaFen.feature.mine.model.MineLoginDataISpecialtem;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

/**
 * 特殊推荐位：点击打开链接
 */
@HolderRes(R.layout.fragment_mine_login_item_common_poi_details_special)
public class MineLoginPOIItemSpecialHolderNew extends TalentSupportHolder<MineLoginDataISpecialtem> {

    public int cornerRadius;
    public ImageView specialImage;

    public MineLoginPOIItemSpecialHolderNew(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        // 4dp is converted to pixels once here and reused by each render.
        cornerRadius = SizeUtils.dp2px(4);
        specialImage = findView(R.id.iv_poi_pc_special);
        itemView.setOnClickListener(this::openLink);
    }

    @Override
    public void render() {
        if (data == null) {
            return;
        }
        ImageLoader.loadIntoView(specialImage, data.img, cornerRadius);
    }

    /**
     * Reads data at tap time, so a recycled holder opens the link of the item it currently shows;
     * with nothing bound the tap does nothing.
     */
    private void openLink(View v) {
        if (data != null) {
            AppUrlUtils.openUrlIfValid(ActivityUtils.getActivity(v.getContext()), data.link, false);
        }
    }
}
