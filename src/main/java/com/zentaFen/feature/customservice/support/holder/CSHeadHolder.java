/*
 * Lays out the header entries in a nested grid of CSHeadChildHolder cells. The grid has six spans,
 * and its span lookup reads the bound list size at layout time, so the column count follows the
 * data on each render while the adapter and layout manager are built once per view.
 */
package com.zentaFen.feature.customservice.support.holder;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.customservice.repository.bean.CSIndexHead;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_customservice_head)
public class CSHeadHolder extends TalentSupportHolder<CSIndexHead> {

    public RecyclerView listRv;

    public CSHeadHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        listRv = findView(R.id.listRv);
        listRv.setFocusableInTouchMode(false);
        GridLayoutManager lm = new GridLayoutManager(itemView.getContext(), 6);
        // With more than two entries each takes two of six spans, three per row; with two or fewer
        // each takes three, two per row. Five entries give a row of three, then a row of two; a
        // single entry fills half the width.
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if (data.list.size() > 2) {
                    return 2;
                } else {
                    return 3;
                }
            }
        });
        lm.generateDefaultLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        listRv.setLayoutManager(lm);
        TalentSupportAdapter childAdapter = new TalentSupportAdapter();
        childAdapter.registerHolder(CSHeadChildHolder.class);
        listRv.setAdapter(childAdapter);
    }

    @Override
    public void render() {
        ((TalentSupportAdapter) listRv.getAdapter()).setData(data.list);
    }
}
