package com.zentaFen.feature.landmark.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.zentaFen.R;
import com.zentaFen.feature.landmark.model.LandmarkChooseSearchDataViewModel;
import com.zentaFen.feature.place.model.bean.Region;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolder;

/**
 * A search result in another city: the landmark and its city. A tap chooses that region, with
 * its landmark, and closes the screen.
 */
@HolderRes(R.layout.item_landmark_search_other)
public class LandmarkSearchOtherHolder extends TalentHolder<Region> {

    public TextView nameView;
    public TextView cityView;

    public LandmarkSearchOtherHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void findViews() {
        nameView = findView(R.id.tv_search_name);
        cityView = findView(R.id.tv_search_address);
        itemView.setOnClickListener(v -> onItemClicked());
    }

    @Override
    public void bindView() {
        if (data == null) {
            return;
        }
        nameView.setText(TextUtils.isEmpty(data.landmark_cn) ? data.city_cn : data.landmark_cn);
        cityView.setText(data.city_cn);
    }

    public final void onItemClicked() {
        if (data == null || !(getContext() instanceof FragmentActivity)) {
            return;
        }
        publish(null);
        LandmarkChooseSearchDataViewModel viewModel = ViewModelProviders.of((FragmentActivity) getContext())
                .get(LandmarkChooseSearchDataViewModel.class);
        viewModel.region = data;
        viewModel.applySelection(null, null, null);
        ((Activity) getContext()).finish();
    }
}
