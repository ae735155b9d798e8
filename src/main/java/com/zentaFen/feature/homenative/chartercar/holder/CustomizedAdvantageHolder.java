/*
 * Shows the bean's trips as a three-column grid inside the parent list, with each trip bound by
 * CustomizedAdvantageItemHolder. injectViews creates the adapter but keeps no field for it, so
 * render gets it back from the RecyclerView and replaces its data.
 */
package com.zentaFen.feature.homenative.chartercar.holder;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.chartercar.bean.CustomizedAdvantageBean;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

import java.util.Objects;

@HolderRes(R.layout.item_home_customized_advantage)
public class CustomizedAdvantageHolder extends TalentSupportHolder<CustomizedAdvantageBean> {

    public RecyclerView advantageRecyclerView;

    public CustomizedAdvantageHolder(View view) {
        super(view);
    }

    @Override
    public void injectViews() {
        advantageRecyclerView = (RecyclerView) findView(R.id.rv_advantage);
        // With no item animator and nested scrolling off, data changes are not animated and the
        // grid does not scroll on its own inside the enclosing list.
        advantageRecyclerView.setItemAnimator(null);
        advantageRecyclerView.setNestedScrollingEnabled(false);

        // Three columns, so seven trips lay out as rows of 3, 3 and 1.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3,
                GridLayoutManager.VERTICAL, false);
        advantageRecyclerView.setLayoutManager(gridLayoutManager);
        TalentSupportAdapter advantageAdapter = new TalentSupportAdapter();
        advantageAdapter.registerHolder(CustomizedAdvantageItemHolder.class);
        advantageRecyclerView.setAdapter(advantageAdapter);
    }

    @Override
    public void render() {
        TalentSupportAdapter advantageAdapter = (TalentSupportAdapter) advantageRecyclerView.getAdapter();
        // Throws NullPointerException if no adapter is set on the RecyclerView.
        Objects.requireNonNull(advantageAdapter);
        advantageAdapter.setData(data.trips);
    }
}
