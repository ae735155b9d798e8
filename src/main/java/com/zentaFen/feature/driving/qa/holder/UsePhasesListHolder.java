/*
 * Shows a group's usage phases as custom tabs, each a title and subtitle a quarter of the usable
 * screen width wide, and on selection asks the activity-scoped QAViewModel to refresh Q&A for that
 * phase id and the group id. Tabs and the selection listener are built on the first bind only;
 * later binds return at once.
 */
package com.zentaFen.feature.driving.qa.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.tabs.TabLayout;
import com.zentaFen.R;
import com.zentaFen.feature.driving.qa.repository.bean.UsePhasesList;
import com.zentaFen.feature.driving.qa.viewmodel.QAViewModel;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.ScreenUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolder;

@HolderRes(R.layout.item_group_use_phase_list)
public class UsePhasesListHolder extends TalentHolder<UsePhasesList> {

    public TabLayout phaseTabs;
    /**
     * Screen width minus 62 dp, divided by four with integer division: a 1080 px screen at density
     * 3 gives (1080 - 186) / 4 = 223 px.
     */
    public int tabWidth;
    /**
     * Once true, later binds return at once, so the tabs keep the first bound item's phases even
     * if the row is rebound.
     */
    public boolean loaded;
    public QAViewModel viewModel;

    public UsePhasesListHolder(View itemView) {
        super(itemView);
        Context context = itemView.getContext();
        // The view model is obtained only when the context is an AppCompatActivity; otherwise the
        // field stays null.
        if(context instanceof AppCompatActivity)
        {
            viewModel= ViewModelProviders.of(((AppCompatActivity) context)).get(QAViewModel.class);
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        phaseTabs = (TabLayout) findView(R.id.tl_use_phase);
        tabWidth = (ScreenUtils.getScreenSize(ActivityUtils.getActivity(itemView.getContext())).x - SizeUtils.dp2px(62.0F)) / 4;
    }

    @Override
    public void bindData() {
        if (loaded) {
            return;
        }
        loaded = true;
        phaseTabs.removeAllTabs();
        View phaseTab = null;
        UsePhasesList.UserPhase phase = null;
        TabLayout.Tab tab = null;
        for (int i = 0; i < data.usePhasesList.size(); i++) {
            phase = data.usePhasesList.get(i);
            tab = phaseTabs.newTab();
            phaseTab = View.inflate(itemView.getContext(), R.layout.item_group_use_phase_tablayout, null);
            TextView tvTitle =  phaseTab.findViewById(R.id.tv_driving_fun_tab_title);
            TextView tvDesc =  phaseTab.findViewById(R.id.tv_driving_fun_tab_desc);
            tvTitle.setText(phase.name);
            tvDesc.setText(phase.sub_title);
            tab.setCustomView(phaseTab);
            // The tag carries the phase id and is cast back to String on selection, so ids must be
            // strings.
            tab.setTag(phase.id);
            // Selects only the first tab; this happens before the listener exists, so the initial
            // selection triggers no refresh.
            phaseTabs.addTab(tab, i == 0);
            if (tab.getCustomView() != null) {
                // Layout params exist once addTab has attached the custom view to its tab view;
                // when absent, the width is left unset.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getCustomView().getLayoutParams();
                if (lp != null) {
                    lp.width = tabWidth;
                }
            }
            // The TabLayout's first child is the strip holding the tab views; setting dividers
            // there draws one between adjacent tabs.
            LinearLayout tabLayout = (LinearLayout) phaseTabs.getChildAt(0);
            tabLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            tabLayout.setDividerDrawable(ContextCompat.getDrawable(Utils.getContext(), R.drawable.level_divider_tablayout_03));
        }

        // Added once, after all tabs, because the loaded guard stops later binds before this
        // point.
        phaseTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                QAViewModel viewModel=getViewModel(UsePhasesListHolder.this);
                // Refreshes Q&A for the selected phase id within this group's group_id.
                viewModel.refreshWendaOfUsePhases((String) tab.getTag(),data.group_id);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public static QAViewModel getViewModel(UsePhasesListHolder targetHolder){
        return targetHolder.viewModel;
    }
}
