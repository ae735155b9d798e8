/*
 * Shows one destination tile with an image, a name and a selected look, and keeps the chosen
 * destination as the city name in CustomizedLocalStorage. render first resets the tile to
 * unselected. It then selects the tile if it matches the stored name, or, when nothing is stored
 * yet, if the bean is defaultChecked, in which case it also stores the name. A tap toggles the
 * look, records a click event with SATracker and passes the bean to publish.
 */
package com.zentaFen.feature.homenative.chartercar.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.chartercar.CustomizedLocalStorage;
import com.zentaFen.feature.homenative.chartercar.bean.DestinationItemBean;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_home_customized_destination_item)
public class HeaderCustomizedItemHolder extends TalentSupportHolder<DestinationItemBean> {

    public ConstraintLayout rootLayout;
    public ImageView destinationIconView;
    public ImageView selectedIconView;
    public TextView titleView;

    public HeaderCustomizedItemHolder(View view) {
        super(view);
    }

    @Override
    public void injectViews() {
        rootLayout = (ConstraintLayout) findView(R.id.destinationRooot);
        destinationIconView = (ImageView) findView(R.id.destinationIv);
        selectedIconView = (ImageView) findView(R.id.destinationSelectedIv);
        titleView = (TextView) findView(R.id.titleTv);

        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                // The selected state is read from the icon's visibility, not from storage. Only
                // the selecting branch writes the city name; the deselecting branch leaves storage
                // as it is.
                if (selectedIconView.getVisibility() == View.GONE) {
                    rootLayout.setBackgroundResource(R.drawable.selector_destination_selected_bg);
                    selectedIconView.setVisibility(View.VISIBLE);
                    CustomizedLocalStorage.setCityName(data.name);
                    titleView.setSelected(true);
                } else {
                    rootLayout.setBackgroundResource(R.drawable.selector_destination_bg);
                    selectedIconView.setVisibility(View.GONE);
                    titleView.setSelected(false);
                }

                // The action string joins a fixed prefix with the tapped destination's name, so
                // each destination is tracked as its own action.
                SATracker.click()
                        .category("首页-包车定制游")
                        .label("澳新定制游")
                        .action("点击-" + data.name)
                        .track(v);

                publish(data);
            }
        });
    }

    @Override
    public void render() {
        if (data == null) {
            return;
        }
        // The reset is needed because holders are reused. Without it, a tile rebound to another
        // destination could keep an earlier selected look.
        rootLayout.setBackgroundResource(R.drawable.selector_destination_bg);
        selectedIconView.setVisibility(View.GONE);
        titleView.setSelected(false);

        // With nothing stored, the first defaultChecked tile that renders claims the selection.
        // For example, if A and B are both defaultChecked, A renders, stores A and looks selected.
        // B then finds A stored, fails the name match and stays unselected.
        if (TextUtils.isEmpty(CustomizedLocalStorage.getCityName())) {
            if (data.defaultChecked) {
                rootLayout.setBackgroundResource(R.drawable.selector_destination_selected_bg);
                selectedIconView.setVisibility(View.VISIBLE);
                titleView.setSelected(true);
                CustomizedLocalStorage.setCityName(data.name);
            } else {
                rootLayout.setBackgroundResource(R.drawable.selector_destination_bg);
            }
        } else {
            if (TextUtils.equals(data.name, CustomizedLocalStorage.getCityName())) {
                rootLayout.setBackgroundResource(R.drawable.selector_destination_selected_bg);
                selectedIconView.setVisibility(View.VISIBLE);
                titleView.setSelected(true);
            }
        }

        Glide.with(itemView.getContext())
                .load(data.img)
                .into(destinationIconView);
        titleView.setText(data.name);
    }

}
