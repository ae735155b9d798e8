/*
 * RecyclerView adapter for landmark data rows. It reports the size of the inherited data list,
 * treating a null list as empty. Each row is inflated with LandmarkChooseListDataHolder, which
 * gets the inherited click listener so clicks reach whoever set it on the base adapter.
 */
package com.zentaFen.feature.landmark;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.landmark.holder.LandmarkChooseListDataHolder;
import com.zentaFen.feature.landmark.model.LandmarkChooseDataLandmarkType;

public class LandmarkChooseListDataAdapter
        extends LandmarkChooseBaseAdapter<LandmarkChooseDataLandmarkType>{

    public int selectedDataIndex = -1;
    public LandmarkChooseListDataAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // parent is the RecyclerView, which lets the holder reach this adapter and the shared view
        // models.
        LandmarkChooseListDataHolder holder = new LandmarkChooseListDataHolder(
                R.layout.fragment_landmark_choose_list_data_item, parent, itemClickListener);
        return holder;
    }
}
