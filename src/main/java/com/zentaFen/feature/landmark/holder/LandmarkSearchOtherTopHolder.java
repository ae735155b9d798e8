package com.zentaFen.feature.landmark.holder;

import android.view.View;

import com.zentaFen.R;
import com.zentaFen.feature.landmark.model.LandmarkSearchOtherTop;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolder;

/**
 * The title row above the search results found in other cities.
 */
@HolderRes(R.layout.item_landmark_search_other_top)
public class LandmarkSearchOtherTopHolder extends TalentHolder<LandmarkSearchOtherTop> {

    public LandmarkSearchOtherTopHolder(View itemView) {
        super(itemView);
    }
}
