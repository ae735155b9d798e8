package com.zentaFen.feature.landmark.holder;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.zentaFen.R;
import com.zentaFen.feature.landmark.model.LandmarkChooseSearchDataItem;
import com.zentaFen.feature.landmark.model.LandmarkChooseSearchDataViewModel;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolder;

/**
 * A search result of the current city: the name with the keyword highlighted and the vicinity.
 * A tap reports the item on the holder message bus, chooses it and closes the screen.
 */
@HolderRes(R.layout.fragment_landmark_choose_search_item)
public class LandmarkSearchCommonHolder extends TalentHolder<LandmarkChooseSearchDataItem> {

    public TextView nameView;
    public TextView addressView;

    public LandmarkSearchCommonHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void findViews() {
        nameView = findView(R.id.tv_search_name);
        addressView = findView(R.id.tv_search_address);
        itemView.setOnClickListener(v -> onItemClicked());
    }

    @Override
    public void bindView() {
        if (data == null) {
            return;
        }
        String value = data.getValue() == null ? "" : data.getValue();
        SpannableStringBuilder builder = new SpannableStringBuilder(value);
        String keyword = data.getKeyword();
        int start = 0;
        int index;
        while (!TextUtils.isEmpty(keyword) && (index = value.indexOf(keyword, start)) != -1) {
            start = index + keyword.length();
            builder.setSpan(new ForegroundColorSpan(0xFF476BD7), index, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        nameView.setText(builder);
        addressView.setText(data.getVicinity());
    }

    public final void onItemClicked() {
        if (data == null || !(getContext() instanceof FragmentActivity)) {
            return;
        }
        publish(null);
        ViewModelProviders.of((FragmentActivity) getContext())
                .get(LandmarkChooseSearchDataViewModel.class).onSearchItemClicked(data);
        ((Activity) getContext()).finish();
    }
}
