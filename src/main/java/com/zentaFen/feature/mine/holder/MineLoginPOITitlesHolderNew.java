/*
 * Hosts the horizontal strip of category tabs and switches the selected tab when one is tapped.
 * The click listener finds the currently selected tab by scanning data.recommendationTabs. It then
 * calls selectTab to flip the selected flags and send false and true payloads to the two tab
 * holders, and asks the activity-scoped MineLoginViewModelNew to load the page for the tapped
 * category. render only pushes the tab list into the adapter, so the selected flag on each tab
 * item is the state this strip, the tab holder and the list share.
 */
package com.zentaFen.feature.mine.holder;

import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.mine.model.MineLoginDataPOITabItem;
import com.zentaFen.feature.mine.model.MineLoginDataPOITabs;
import com.zentaFen.feature.mine.model.MineLoginViewModelNew;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.OnItemClickListener;
import com.calneno.common.widget.recyclerview.TalentHolderInfo;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

/**
 * 产品tab
 */
@HolderRes(R.layout.fragment_mine_login_item_common_poi_titles)
public class MineLoginPOITitlesHolderNew extends TalentSupportHolder<MineLoginDataPOITabs> {

    public RecyclerView titleList;
    public MineLoginPOITitlesHolderNew(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {

        titleList = findView(R.id.rv_poi_title);
        // With no item animator, the payload updates repaint the two tabs in place without a
        // change animation.
        titleList.setItemAnimator(null);
        titleList.setNestedScrollingEnabled(false);

        LinearLayoutManager llm = new LinearLayoutManager(itemView.getContext());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        titleList.setLayoutManager(llm);
        TalentSupportAdapter adapter = new TalentSupportAdapter();
        adapter.register(MineLoginPOITitleHolderNew.class);
        titleList.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {

            // Starts at 0 and is overwritten by the scan below. If no tab has selected == 1, it
            // keeps its value from the previous click, or 0.
            public int lastSelectedIndex;

            @Override
            public void onItemClick(View view, TalentHolderInfo info) {
                // The view model is taken from the host FragmentActivity, so it is the instance
                // shared by everything else in that activity.
                MineLoginViewModelNew mineLoginViewModel = ViewModelProviders.of(ActivityUtils.getFragmentActivity(view.getContext())).get(MineLoginViewModelNew.class);
                // While canSubscribe is false, taps are ignored entirely and neither the selection
                // nor the page changes.
                if (!mineLoginViewModel.canSubscribe()) {
                    return;
                }
                if (MineLoginPOITitlesHolderNew.this.data.recommendationTabs == null
                        || MineLoginPOITitlesHolderNew.this.data.recommendationTabs.isEmpty()) {
                    return;
                }
                // If several tabs have selected == 1, the last one in the list wins.
                for (int i = 0; i < MineLoginPOITitlesHolderNew.this.data.recommendationTabs.size(); i++) {
                    if (MineLoginPOITitlesHolderNew.this.data.recommendationTabs.get(i) == null) {
                        continue;
                    }
                    if (MineLoginPOITitlesHolderNew.this.data.recommendationTabs.get(i).selected == 1) {
                        lastSelectedIndex = i;
                    }

                }
                // Tapping the tab that is already selected changes nothing and triggers no reload.
                if (lastSelectedIndex == info.position) {
                    return;
                }

                // Example: tab 0 is selected and tab 2 is tapped, so selectTab(0, 2) clears item
                // 0, marks item 2 and repaints both, then the page for tab 2 loads.
                selectTab(lastSelectedIndex, info.position);
                lastSelectedIndex = info.position;
                // The load key is the tapped item's catName, not the catNameCn the tab displays,
                // together with the strip's cityId.
                mineLoginViewModel.loadPoiPage("showLoading", ((MineLoginDataPOITabItem) info.data).catName, MineLoginPOITitlesHolderNew.this.data.cityId, "0");
            }
        });

    }

    @Override
    public void render() {
        if (data == null) {
            return;
        }
        // The 20dp top padding is applied on every render, whether or not there are tabs.
        titleList.setPadding(0, SizeUtils.dp2px(20), 0, 0);
        if (data.recommendationTabs == null || data.recommendationTabs.isEmpty()) {
            titleList.setPadding(0, SizeUtils.dp2px(20), 0, 0);
        }
        ((TalentSupportAdapter) titleList.getAdapter()).setItems(data.recommendationTabs);
    }

    /**
     * Both indices must lie in [0, itemCount), or nothing changes. The selected flags are changed
     * on the item objects held by the adapter.
     */
    public void selectTab(int lastSelectedIndex, int newSelectedIndex) {
        TalentSupportAdapter titleAdapter = (TalentSupportAdapter) titleList.getAdapter();
        if (lastSelectedIndex <= -1 || lastSelectedIndex >= titleAdapter.getItemCount()) {
            return;
        }
        if (newSelectedIndex <= -1 || newSelectedIndex >= titleAdapter.getItemCount()) {
            return;
        }
        ((MineLoginDataPOITabItem) titleAdapter.getItems().get(lastSelectedIndex)).selected = 0;
        ((MineLoginDataPOITabItem) titleAdapter.getItems().get(newSelectedIndex)).selected = 1;
        // The Boolean payloads match what MineLoginPOITitleHolderNew.onPayload casts, so only
        // color and indicator are redrawn.
        titleAdapter.notifyItemChanged(lastSelectedIndex, false);
        titleAdapter.notifyItemChanged(newSelectedIndex, true);
    }
}
