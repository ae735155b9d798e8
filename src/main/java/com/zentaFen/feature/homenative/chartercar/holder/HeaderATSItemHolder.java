/*
 * Shows one airport name in the drop-off list and, when tapped, saves that airport as the drop-off
 * choice. The click handler writes landmarkName, landmarkId, cityName and cityId to
 * ATSLocalStorage, then passes the bean to publish.
 */
package com.zentaFen.feature.homenative.chartercar.holder;

import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.ats.ATSLocalStorage;
import com.zentaFen.feature.homenative.chartercar.bean.AirportItemBean;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_home_ats_drop_off_item)
public class HeaderATSItemHolder extends TalentSupportHolder<AirportItemBean> {

    public TextView airportNameView;

    public HeaderATSItemHolder(View view) {
        super(view);
    }

    @Override
    public void injectViews() {
        airportNameView = (TextView) findView(R.id.airportNameTV);
        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // All four storage writes run before publish, so they are complete by the time
                // publish is called.
                ATSLocalStorage.setDropOffAirportName(data.landmarkName);
                ATSLocalStorage.setDropOffAirportId(data.landmarkId);
                ATSLocalStorage.setDropOffAirportCityName(data.cityName);
                ATSLocalStorage.setDropOffAirportCityId(data.cityId);
                publish(data);
            }
        });
    }

    @Override
    public void render() {
        // A null bean returns early and leaves the name view unset.
        if (data == null) {
            return;
        }
        airportNameView.setText(data.landmarkName);
    }
}
