/*
 * Renders one card of the all-ask section: a title over a nested vertical list whose rows are
 * CSAllAskChildHolder cells. The inner layout manager and adapter are built once in injectViews,
 * and each render only swaps in the card's list, so a recycled card keeps and reuses the same
 * inner RecyclerView.
 */
package com.zentaFen.feature.customservice.support.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.customservice.repository.bean.CSInfoHotKnowledge;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_customer_service_ask)
public class CSAllAskHolder extends TalentSupportHolder<CSInfoHotKnowledge> {

    public RecyclerView listRv;
    public TextView titleTv;

    public CSAllAskHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        listRv = findView(R.id.listRv);
        titleTv = findView(R.id.tv_title);

        // The nested list cannot take focus while the user is touching the screen.
        listRv.setFocusableInTouchMode(false);
        LinearLayoutManager lm = new LinearLayoutManager(itemView.getContext());
        listRv.setLayoutManager(lm);
        TalentSupportAdapter childAdapter = new TalentSupportAdapter();
        childAdapter.registerHolder(CSAllAskChildHolder.class);
        listRv.setAdapter(childAdapter);

    }

    /**
     * Render relies on injectViews having run first, because the cast assumes listRv's adapter is
     * the TalentSupportAdapter installed there.
     */
    @Override
    public void render() {
        ((TalentSupportAdapter) listRv.getAdapter()).setData(data.list);
        titleTv.setText(data.title);
    }
}
