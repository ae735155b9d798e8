/*
 * Renders the city header above the point-of-interest list in one of two modes. When the bound
 * data has a non-empty guess text, the guess view is shown and the city selector hidden. Otherwise
 * the current city name is shown in the selector. Tapping the city name opens a MinePOIDialog
 * filled with the bound city list.
 */
package com.zentaFen.feature.mine.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.mine.dialog.MinePOIDialog;
import com.zentaFen.feature.mine.model.MineLoginDataPOICity;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

/**
 * 升级版-城市头部
 */
@HolderRes(R.layout.fragment_mine_login_item_common_poi_city)
public class MineLoginPOICityHolderNew extends TalentSupportHolder<MineLoginDataPOICity>
        implements View.OnClickListener {

    public View cityListView;

    public TextView cityNameText;

    public View guessView;

    public TextView guessText;

    public MineLoginPOICityHolderNew(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        cityListView = findView(R.id.city_list);
        guessView = findView(R.id.guess);
        guessText = (TextView) findView(R.id.tv_guess);
        cityNameText = (TextView) findView(R.id.tv_city);

        // Only the city name is clickable; the guess view has no listener here.
        cityNameText.setOnClickListener(this);
    }

    @Override
    public void render() {
        if (data == null) {
            return;
        }
        // The modes exclude each other: after a render with data, exactly one of cityListView and
        // guessView is visible.
        if (!TextUtils.isEmpty(data.guess)) {
            cityListView.setVisibility(View.GONE);
            guessView.setVisibility(View.VISIBLE);
            guessText.setText(data.guess);
        } else {
            cityListView.setVisibility(View.VISIBLE);
            guessView.setVisibility(View.GONE);
            cityNameText.setText(data.currentCity);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_city:
                // 城市列表至少有两个城市时才弹出选择框
                if (!data.cityList.isEmpty() && data.cityList.size() >= 2) {
                    MinePOIDialog mPOIDialog = new MinePOIDialog(v.getContext());
                    mPOIDialog.setCityItems(data.cityList);
                    mPOIDialog.show();
                }
                break;
        }
    }
}
