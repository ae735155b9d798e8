/*
 * Grid cell for one city: its name, plus a sequence badge shown only when the city is selected and
 * has a positive order. For example, the third city picked shows 3. Both views follow isSelected
 * through their selected state, and an unselected or zero-order city hides the badge.
 */
package com.zentaFen.feature.circle.publisher.rentcar;

import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

/**
 * description  选择的地址
 */
@HolderRes(R.layout.item_publisher_route_custom_child)
public class AddressHolder extends TalentSupportHolder<CitysBean.City> {

    public TextView titleView;
    public TextView sequenceView;

    public AddressHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        titleView = findView(R.id.titleTv);
        sequenceView = findView(R.id.sequenceTv);
    }

    @Override
    public void render() {
        titleView.setText(data.city_name);
        titleView.setSelected(data.isSelected);
        sequenceView.setSelected(data.isSelected);
        if (data.isSelected && data.sequence > 0) {
            sequenceView.setText(String.valueOf(data.sequence));
            sequenceView.setVisibility(View.VISIBLE);
        } else {
            sequenceView.setVisibility(View.GONE);
        }
    }

}
