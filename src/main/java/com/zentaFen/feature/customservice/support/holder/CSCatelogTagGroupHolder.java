/*
 * Renders a titled group of catalog tags as a four-column grid and turns a tag tap into a tab
 * switch on the activity-scoped CSCatelogViewModel. The click listener remembers the highlighted
 * position, and updateSelection flips the _selected flags of the old and new labels and refreshes
 * both cells with boolean payloads that CSCatelogTagHolder applies in onPayload. Taps are dropped
 * while the view model reports loading.
 */
package com.zentaFen.feature.customservice.support.holder;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.customservice.repository.bean.CSCatelogDetail;
import com.zentaFen.feature.customservice.viewmodel.CSCatelogViewModel;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.OnItemClickListener;
import com.calneno.common.widget.recyclerview.TalentHolderInfo;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_customservice_catelog_tag_group)
public class CSCatelogTagGroupHolder extends TalentSupportHolder<CSCatelogDetail.LabelGroup> {

    public TextView titleTv;
    public RecyclerView listRv;

    public CSCatelogTagGroupHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        titleTv = findView(R.id.item_title_tv);
        listRv = findView(R.id.list_rv);
        listRv.setLayoutManager(new GridLayoutManager(itemView.getContext(), 4));
        TalentSupportAdapter adapter = new TalentSupportAdapter();
        adapter.registerHolder(CSCatelogTagHolder.class);
        adapter.setOnItemClickListener(new OnItemClickListener() {

            // Position of the highlighted tag; it lives with the listener, which is created once
            // per holder view. -1 means no tap yet, and the first tap seeds it from
            // data._defSelected.
            public int selectedPos = -1;

            @Override
            public void onItemClick(View view, TalentHolderInfo holderInfo) {
                CSCatelogViewModel viewModel = ViewModelProviders.of(ActivityUtils.getFragmentActivity(view.getContext())).get(CSCatelogViewModel.class);
                // While loading, a tap changes neither the highlight nor the tab.
                if (viewModel.isLoading())
                    return;
                if (selectedPos == -1) {
                    selectedPos = data._defSelected;
                }
                // Example: with _defSelected 0 and a first tap on position 2, updateSelection(0,
                // 2) clears label 0 and marks label 2, then selectedPos becomes 2, so the next tap
                // clears position 2.
                updateSelection(selectedPos, holderInfo.position);
                selectedPos = holderInfo.position;
                // The tapped item is cast to CSCatelogDetail.Label and its id is passed to
                // switchTab as a string.
                viewModel.switchTab(String.valueOf(((CSCatelogDetail.Label) holderInfo.data).id));
            }
        });
        listRv.setAdapter(adapter);
    }

    /**
     * Each render replaces the grid's data with the group's labels, whose _selected flags decide
     * which tag is drawn as selected.
     */
    @Override
    public void render() {
        titleTv.setText(data.title);
        ((TalentSupportAdapter) listRv.getAdapter()).setData(data.list);
    }

    /**
     * Moves the highlight only when both positions lie between 0 and itemCount - 1; an unset -1 or
     * an index past a shorter list leaves flags and cells untouched. Tapping the tag that is
     * already selected sets its flag false and then true, so it stays selected.
     */
    public void updateSelection(int oldPos, int newPos) {
        TalentSupportAdapter childAdapter = (TalentSupportAdapter) listRv.getAdapter();
        if (oldPos > -1 && oldPos < childAdapter.getItemCount()) {
            if (newPos > -1 && newPos < childAdapter.getItemCount()) {
                ((CSCatelogDetail.Label) childAdapter.getData().get(oldPos))._selected = false;
                ((CSCatelogDetail.Label) childAdapter.getData().get(newPos))._selected = true;
                // The payloads request partial rebinds: CSCatelogTagHolder.onPayload only changes
                // the selected state, so the label text is not set again.
                childAdapter.notifyItemChanged(oldPos, false);
                childAdapter.notifyItemChanged(newPos, true);
            }
        }
    }

    /**
     * One tag cell; the item view itself is the TextView, and its selected state marks the chosen
     * tag.
     */
    @HolderRes(R.layout.item_customservice_catelog_tag)
    public static class CSCatelogTagHolder extends TalentSupportHolder<CSCatelogDetail.Label> {

        public TextView tagTv;

        public CSCatelogTagHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void injectViews() {
            // The cast holds only while the tag layout's root view is a TextView.
            tagTv = (TextView) itemView;
        }

        @Override
        public void onPayload(Object payload) {
            // The payload must be a Boolean, as updateSelection sends; any other payload type
            // fails the cast.
            tagTv.setSelected((boolean) payload);
        }

        @Override
        public void render() {
            // A full render restores the highlight from the label's _selected flag, so recycled
            // cells follow the data.
            tagTv.setSelected(data._selected);
            tagTv.setText(data.labelText);
        }
    }
}
