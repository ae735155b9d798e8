/*
 * Renders one category tab: its Chinese name and an indicator that shows only on the selected tab,
 * with blue text when selected and the default text color otherwise. Selection reaches it two
 * ways, through a full render that reads data.selected and through a Boolean payload. Both paths
 * write the selected tab's name into the static selectedCatName, which every instance shares.
 */
package com.zentaFen.feature.mine.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zentaFen.R;
import com.zentaFen.feature.mine.model.MineLoginDataPOITabItem;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

/**
 * 源头产品
 */
@HolderRes(R.layout.fragment_mine_login_item_common_recommendation_title)
public class MineLoginPOITitleHolderNew extends TalentSupportHolder<MineLoginDataPOITabItem> {
    /**
     * 当前选中的分类名
     */
    public static String selectedCatName = "无";

    public ImageView indicatorView;
    public TextView titleView;

    public MineLoginPOITitleHolderNew(View itemView) {
        super(itemView);
    }


    @Override
    public void injectViews() {
        indicatorView = findView(R.id.iv_indicator);
        titleView = findView(R.id.tv_recommendation_title);
    }

    @Override
    public void render() {
        if (data == null) {
            return;
        }

        titleView.setText(data.catNameCn);
        // Only the value 1 counts as selected; 0 or any other value gets the unselected style.
        if (data.selected == 1) {
            // Static field, so whichever selected tab renders last sets the name for every
            // instance.
            selectedCatName = data.catNameCn;
            titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.zzc_blue_3b62ff));
            indicatorView.setVisibility(View.VISIBLE);
        } else {
            titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.textColor_33));
            indicatorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPayload(Object payload) {
        // The payload must be a Boolean; the unboxing cast throws on null or any other type. The
        // tab strip's selectTab sends false to the old tab and true to the new one.
        boolean isSelected = (boolean) payload;
        if (isSelected) {
            // The name is only recorded when data is bound, but the style below changes either
            // way.
            if (data != null) {
                selectedCatName = data.catNameCn;
            }
            titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.zzc_blue_3b62ff));
            indicatorView.setVisibility(View.VISIBLE);
        } else {
            titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.textColor_33));
            indicatorView.setVisibility(View.GONE);
        }
    }
}
