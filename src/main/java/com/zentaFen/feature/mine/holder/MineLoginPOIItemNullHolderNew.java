/*
 * Row bound to a LoadNullBean whose only action is the retry button. The button asks the
 * activity-scoped MineLoginViewModelNew to reload POI details with the parameters carried by the
 * bound bean.
 */
package com.zentaFen.feature.mine.holder;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.zentaFen.R;
import com.zentaFen.feature.mine.model.MineLoginViewModelNew;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;
import com.calneno.common.widget.recyclerview.support.LoadNullBean;

@HolderRes(R.layout.fragment_mine_login_item_common_poi_details_null)
public class MineLoginPOIItemNullHolderNew extends TalentSupportHolder<LoadNullBean> {

    private TextView tryButton;

    public MineLoginPOIItemNullHolderNew(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        tryButton = findView(R.id.tv_poi_try);
        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view model comes from the activity hosting this view, so the reload runs on
                // the instance shared with everything else scoped to that activity. The tap does
                // nothing when canRetryPoi returns false or no bean is bound yet.
                MineLoginViewModelNew model = ViewModelProviders.of(ActivityUtils.findActivity(view.getContext())).get(MineLoginViewModelNew.class);
                if( model.canRetryPoi()){
                    if( data != null ){
                        // The bean's parameter and parameterCityId pass through unchanged, next to
                        // the fixed "showLoading" and "0" arguments whose meaning is defined by
                        // loadPoiDetails.
                        model.loadPoiDetails("showLoading",data.parameter,data.parameterCityId,"0");
                    }
                }

            }
        });
    }

    @Override
    public void bindData() {

    }
}
