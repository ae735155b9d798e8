/*
 * RecyclerView adapter for landmark type rows. It reports the size of the inherited data list,
 * treating a null list as empty. Each row is inflated with LandmarkChooseListTypeHolder, which
 * gets the inherited click listener.
 */
package com.zentaFen.feature.landmark;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.landmark.holder.LandmarkChooseListTypeHolder;
import com.zentaFen.feature.landmark.model.LandmarkChooseDataLandmarkType;

public class LandmarkChooseListTypeAdapter extends LandmarkChooseBaseAdapter<LandmarkChooseDataLandmarkType>{

    public LandmarkChooseListTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the RecyclerView as parent lets the holder reach this adapter and the shared
        // view models.
        LandmarkChooseListTypeHolder holder = new LandmarkChooseListTypeHolder(
                R.layout.fragment_landmark_choose_list_type_item, parent, itemClickListener);
        return holder;
    }
}
