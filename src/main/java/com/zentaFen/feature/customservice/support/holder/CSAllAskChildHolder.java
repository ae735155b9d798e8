/*
 * Binds one question row inside the all-ask list: a label and a title from a CSInfoItem, with a
 * tap opening the item's routeUrl in the hosting FragmentActivity.
 */
package com.zentaFen.feature.customservice.support.holder;

import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.customservice.repository.bean.CSInfoItem;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_customservice_all_ask_child)
public class CSAllAskChildHolder extends TalentSupportHolder<CSInfoItem> {

    public TextView labelTv;
    public TextView contentTv;

    public CSAllAskChildHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        labelTv = findView(R.id.tv_label);
        contentTv = findView(R.id.tv_content);
        // The listener is attached once per view and reads data only when tapped, so after
        // recycling it opens the route of whichever item was bound last.
        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                AppUrlUtils.openUrlIfValid(ActivityUtils.getFragmentActivity(view.getContext()), data.routeUrl, false);
            }
        });
    }

    @Override
    public void render() {
        // Both texts are set on every render, replacing whatever a recycled row showed before.
        labelTv.setText(data.labelText);
        contentTv.setText(data.title);
    }
}
