/*
 * Shows a title, a subtitle and a horizontally scrolling list of cars built from a
 * CharterMoreCarsBean. injectViews sets up the nested RecyclerView once, with a horizontal
 * LinearLayoutManager, a spacing decoration and a TalentSupportAdapter that has
 * CharterMoreCarChildHolder registered, so each entry of moreCarsList is bound by that child
 * holder. render only updates the two texts and hands the list to the same adapter on every bind.
 */
package com.zentaFen.feature.homenative.chartercar.holder;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.chartercar.bean.CharterMoreCarsBean;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_home_charter_more_cars)
public class CharterMoreCarsHolder extends TalentSupportHolder<CharterMoreCarsBean> {
    public TextView titleView;
    public TextView subtitleView;
    public RecyclerView moreCarsRecyclerView;
    public TalentSupportAdapter moreCarsAdapter;

    public CharterMoreCarsHolder(View view) {
        super(view);
    }

    @Override
    public void injectViews() {
        titleView = (TextView) findView(R.id.titleTv);
        subtitleView = (TextView) findView(R.id.subTitleTv);
        moreCarsRecyclerView = (RecyclerView) findView(R.id.moreCarsRv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false);
        moreCarsRecyclerView.setLayoutManager(layoutManager);
        moreCarsRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds a 10-pixel left gap to every item except the first. Positions 0, 1 and 2
                // get left offsets of 0, 10 and 10, so no gap appears before the first car.
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.left = 10;
                }
            }
        });
        moreCarsAdapter = new TalentSupportAdapter();
        moreCarsRecyclerView.setAdapter(moreCarsAdapter);
        moreCarsAdapter.registerHolder(CharterMoreCarChildHolder.class);
    }

    @Override
    public void render() {
        titleView.setText(data.title);
        subtitleView.setText(data.subtitle);

        moreCarsAdapter.setData(data.moreCarsList);
    }

}
