/*
 * Binds one row of the landmark-type column. The row shows the type name and marks it selected
 * when its position equals the adapter's selected index: the item view's selected state is set,
 * the tips indicator is visible and the name is bold.
 */
package com.zentaFen.feature.landmark.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.zentaFen.R;
import com.zentaFen.feature.landmark.LandmarkChooseBaseAdapter;
import com.zentaFen.feature.landmark.model.LandmarkChooseDataLandmarkType;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

public class LandmarkChooseListTypeHolder extends LandmarkChooseBaseAdapter.LandmarkChooseBaseHolder<LandmarkChooseDataLandmarkType> {

    /* 控件 */
    public View tipsView;

    public TextView typeNameView;

    public LandmarkChooseListTypeHolder(@LayoutRes int layout, @NonNull ViewGroup container, BaseRecyclerAdapter.OnItemClickListener listener) {
        super(layout, container, listener);
    }

    @Override
    public void findViews() {
        tipsView = findViewById(R.id.v_type_tips);
        typeNameView = (TextView) findViewById(R.id.tv_type_name);
    }

    @Override
    public void bind(Context context, int position, LandmarkChooseDataLandmarkType item) {
        if (item == null) {
            return;
        }

        // Every property is set for both states, so a recycled row drops the styling of the
        // previously selected row.
        boolean isSelected = adapter.getSelectedIndex() == position;

        itemView.setSelected(isSelected);
        tipsView.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        typeNameView.setText(item.getName());
        typeNameView.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }
}
