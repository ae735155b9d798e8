/*
 * Shows a titled quick-tools section whose tools fill a four-column nested grid of
 * CSToolsChildHolder cells. injectViews builds the nested list and its adapter once. Each render
 * pushes the bound section's list into that adapter and sets the title, so it depends on
 * injectViews having run first.
 */
package com.zentaFen.feature.customservice.support.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.customservice.repository.bean.CSInfoQuickTool;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_customer_service_tools)
public class CSToolsHolder extends TalentSupportHolder<CSInfoQuickTool> {

    public RecyclerView listView;

    public TextView titleView;

    public CSToolsHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        listView = findView(R.id.listRv);
        titleView = findView(R.id.tv_title);

        // Keeps the nested grid from taking focus in touch mode, so it does not steal focus from
        // the outer list.
        listView.setFocusableInTouchMode(false);
        GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), 4);
        listView.setLayoutManager(layoutManager);
        TalentSupportAdapter adapter = new TalentSupportAdapter();
        adapter.register(CSToolsChildHolder.class);
        listView.setAdapter(adapter);
    }

    @Override
    public void render() {
        // The cast holds because injectViews attached a TalentSupportAdapter; the same adapter is
        // refilled on every bind.
        final TalentSupportAdapter list = (TalentSupportAdapter) listView.getAdapter();
        list.setItems(data.list);

        titleView.setText(data.title);
    }
}
