/*
 * RecyclerView adapter for search result rows. It reports the size of the inherited data list,
 * treating a null list as empty. Each row is inflated with LandmarkChooseSearchHolder, which gets
 * the inherited click listener.
 */
package com.zentaFen.feature.landmark;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.landmark.holder.LandmarkChooseSearchHolder;
import com.zentaFen.feature.landmark.model.LandmarkChooseSearchDataItem;

public class LandmarkChooseSearchAdapter
        extends LandmarkChooseBaseAdapter<LandmarkChooseSearchDataItem>{
    public LandmarkChooseSearchAdapter(Context context) {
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
        LandmarkChooseSearchHolder holder = new LandmarkChooseSearchHolder(
                R.layout.fragment_landmark_choose_search_item, parent, itemClickListener);
        return holder;
    }
}
