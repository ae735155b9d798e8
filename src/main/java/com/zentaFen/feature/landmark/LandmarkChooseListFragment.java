/*
 * Shows the landmark list. After the activity is created it builds a view controller on the view,
 * observes the activity-scoped choose data and starts a fetch. Loaded data and action states
 * arrive through the observer and are passed to the controller. A chosen landmark arrives as an
 * EventBus event; the topmost fragment forwards it to the controller and view model, re-posts it
 * for other subscribers and finishes the activity. onDestroy cancels requests and removes the
 * observer.
 */
package com.zentaFen.feature.landmark;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.zentaFen.R;
import com.zentaFen.feature.landmark.model.LandmarkChooseData;
import com.zentaFen.feature.landmark.model.LandmarkChooseDataLandmarkInfo;
import com.calneno.common.framework.livevw.ActionEntity;
import com.calneno.common.framework.livevw.ActionObserver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LandmarkChooseListFragment extends LandmarkChooseBaseFragment{

    public static final String LIST_TAG = String.valueOf(R.id.landmark_choose_list);

    public LandmarkChooseViewController viewController;

    public static LandmarkChooseListFragment newInstance() {
        return new LandmarkChooseListFragment();
    }



    public boolean isDataLoaded() {
        // viewController is created in onActivityCreated, so calling this earlier throws
        // NullPointerException.
        return viewController.hasData();
    }

    public void loadData() {
        viewController.fetchLandmarkData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_landmark_choose_list;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must follow super.onActivityCreated, which sets activity2 and dataViewModel.
        viewController = new LandmarkChooseViewController(activity2);
        viewController.initViews(getView());
        // Uses the activity as lifecycle owner, so the observer could outlive this fragment;
        // onDestroy removes it explicitly.
        dataViewModel.getChooseLiveData().observe(activity2, observer);
        loadData();
    }


    // type 1: action state, type 2: loaded data
    private void handleActionEntity(ActionEntity value) {
        if (value == null) return;
        if (value.type == 1) {
            viewController.handleActionEntity(value);
        } else if (value.type == 2) {
            // The cast assumes type 2 entities carry LandmarkChooseData.
            viewController.resolveSelectedLandmark(
                    (LandmarkChooseData) value.value);
        }
    }

    public final ActionObserver<LandmarkChooseData> observer =
            actionEntity -> handleActionEntity(actionEntity);

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onChooseLandmarkInfo(LandmarkChooseDataLandmarkInfo info) {
        // Every attached instance receives the event; only the topmost visible one acts on it,
        // once: the info re-posted below comes back here after finish() and is then ignored.
        if (!isTopVisible() || activity2.isFinishing()) return;
        viewController.onLandmarkSelected(info);
        dataViewModel.onLandmarkClicked(info);
        EventBus.getDefault().post(info);
        activity2.finish();
    }

    @Override
    public void onLandmarkEvent(LandmarkChooseBaseFragmentEvent event) {
        if (event == null) return;
        String target = event.getTarget();
        // Drops events that have no target or are addressed to another fragment's tag.
        if (TextUtils.isEmpty(target) || !LIST_TAG.equals(target)) {
            return;
        }
        switch (event.getRequestCode()) {
            default:
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataViewModel != null) {
            // Guarded because the fragment can be destroyed before onActivityCreated has fetched
            // the view model.
            dataViewModel.cancelRequests();
            dataViewModel.getChooseLiveData().removeObserver(observer);
        }
    }
}
