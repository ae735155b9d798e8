/*
 * Shows an empty-state row, with a retry image, for when all point-of-interest data is missing.
 * Tapping the image fetches the activity-scoped MineLoginViewModelNew. If canSubscribe allows it
 * and data is bound, the tap asks the view model to reload the page for the bound category and
 * city. render does nothing, since the row's content comes entirely from its layout.
 */
package com.zentaFen.feature.mine.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProviders;

import com.zentaFen.R;
import com.zentaFen.feature.mine.model.MineLoginNullDataPOI;
import com.zentaFen.feature.mine.model.MineLoginViewModelNew;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

/**
 * 升级版-无效态-数据都为空
 */
@HolderRes(R.layout.fragment_mine_login_item_common_poi_null)
public class MineLoginPOIAllNullHolderNew extends TalentSupportHolder<MineLoginNullDataPOI> {

    public ImageView tryButton;

    public MineLoginPOIAllNullHolderNew(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {

        tryButton = (ImageView) findView(R.id.iv_try);
        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineLoginViewModelNew mlvmn = ViewModelProviders.of(
                        ActivityUtils.getFragmentActivity(v.getContext()))
                        .get(MineLoginViewModelNew.class);
                boolean canServer = mlvmn.canSubscribe();
                if (canServer) {
                    if (data != null) {
                        // The reload passes "showLoading" first, then the bound catName and
                        // cityId, then "0".
                        mlvmn.loadPoiPage("showLoading", data.catName, data.cityId,"0");
                    }
                }
            }
        });
    }

    @Override
    public void render() {
    }

}
