/*
 * Base for the landmark-chooser list adapters. On construction each adapter fetches two shared
 * view models from the host activity. Each row holder it creates finds its owning adapter through
 * the RecyclerView parent and copies those same view models. The view models come from the
 * activity's ViewModelProviders scope, so adapters, holders and fragments of one activity share
 * one instance of each. Selection is a single index, and setting it redraws every row.
 */
package com.zentaFen.feature.landmark;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.feature.landmark.model.LandmarkChooseDataViewModel;
import com.zentaFen.feature.landmark.model.LandmarkChooseSearchDataViewModel;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

public abstract class LandmarkChooseBaseAdapter<T> extends BaseRecyclerAdapter<T> {

    /**
     * -1 means nothing is selected; getSelectedIndex reports it as 0.
     */
    public int selectedIndex = -1;

    public LandmarkChooseBaseAdapter(Context context) {
        super(context);
        // Runs in the constructor, so the context passed in must be a FragmentActivity, or the
        // cast in initViewModels throws ClassCastException.
        initViewModels();
    }

    public LandmarkChooseDataViewModel dataViewModel;
    public LandmarkChooseSearchDataViewModel searchDataViewModel;

    public final void initViewModels() {
        dataViewModel = ViewModelProviders.of((FragmentActivity) context)
                .get(LandmarkChooseDataViewModel.class);
        searchDataViewModel = ViewModelProviders.of((FragmentActivity) context)
                .get(LandmarkChooseSearchDataViewModel.class);
    }

    public LandmarkChooseDataViewModel getDataViewModel() {
        return dataViewModel;
    }

    public LandmarkChooseSearchDataViewModel getSearchDataViewModel() {
        return searchDataViewModel;
    }

    /**
     * Clamps any negative index to 0, so callers see the first row as selected when none was
     * chosen; e.g. -1 gives 0 and 3 gives 3.
     */
    public int getSelectedIndex() {
        return selectedIndex < 0 ? 0 : selectedIndex;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        // Rebinds every row so both the old and the new selected rows redraw.
        notifyDataSetChanged();
    }

    public static abstract class LandmarkChooseBaseHolder<T>
            extends BaseRecyclerAdapter.BaseRecyclerHolder<T>{

        public LandmarkChooseDataViewModel dataViewModel;
        public LandmarkChooseSearchDataViewModel searchDataViewModel;
        public LandmarkChooseBaseHolder(@LayoutRes int layoutId, @NonNull ViewGroup parent,
                                        OnItemClickListener listener) {
            super(layoutId, parent, listener);
            // The parent is the RecyclerView that will hold this row, so its adapter is the owner.
            recyclerView = parent instanceof RecyclerView ? (RecyclerView) parent : null;
            // Depends on the recyclerView assignment above; if the parent is not a RecyclerView,
            // getOwnerAdapter returns null and this line throws NullPointerException.
            dataViewModel = getOwnerAdapter().getDataViewModel();
            searchDataViewModel = getOwnerAdapter().getSearchDataViewModel();
        }

        public LandmarkChooseBaseAdapter adapter;
        public RecyclerView recyclerView;

        /**
         * Looks up the adapter lazily and caches it; the cast assumes the RecyclerView's adapter
         * is a LandmarkChooseBaseAdapter.
         */
        public LandmarkChooseBaseAdapter getOwnerAdapter() {
            if (adapter == null && this.recyclerView != null) {
                adapter = (LandmarkChooseBaseAdapter)this.recyclerView.getAdapter();
            }
            return adapter;
        }
    }
}
