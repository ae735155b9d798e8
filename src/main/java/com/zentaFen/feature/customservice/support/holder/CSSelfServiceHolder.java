/*
 * Shows a titled self-service section whose entries fill a four-column nested grid of
 * CSSelfServiceChildHolder cells. The nested list, layout and adapter are created once in
 * injectViews. render swaps in the bound section's list and title, so it relies on that adapter
 * already being attached.
 */
package com.zentaFen.feature.customservice.support.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.customservice.repository.bean.CSIndexSelfService;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_customservice_selfservice)
public class CSSelfServiceHolder extends TalentSupportHolder<CSIndexSelfService> {

    public TextView titleView;

    public RecyclerView listView;

    public CSSelfServiceHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        titleView = findView(R.id.title_tv);

        listView = findView(R.id.list_rv);
        // Stops the nested grid from taking touch-mode focus inside the outer list.
        listView.setFocusableInTouchMode(false);
        GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), 4);
        listView.setLayoutManager(layoutManager);
        TalentSupportAdapter adapter = new TalentSupportAdapter();
        adapter.register(CSSelfServiceChildHolder.class);
        listView.setAdapter(adapter);
    }

    @Override
    public void render() {
        // The cast holds because injectViews set a TalentSupportAdapter on this list; rebinding
        // only replaces its items.
        final TalentSupportAdapter list = (TalentSupportAdapter) listView.getAdapter();
        list.setItems(data.list);

        titleView.setText(data.title);
    }
}
