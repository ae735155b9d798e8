/*
 * Shows a single section title from CSIndexBigTitle; unlike the other holders here it extends
 * TalentHolder and fills its view in bindView rather than render.
 */
package com.zentaFen.feature.customservice.support.holder;

import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.customservice.repository.bean.CSIndexBigTitle;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolder;

@HolderRes(R.layout.item_customservice_big_title)
public class CSBigTitleHolder extends TalentHolder<CSIndexBigTitle> {

    public TextView titleTv;

    public CSBigTitleHolder(View view) {
        super(view);
    }

    @Override
    public void injectViews() {
        titleTv = findView(R.id.titleTv);
    }

    @Override
    public void bindView() {
        titleTv.setText(String.valueOf(data.title));
    }
}
