/*
 * Shared base for the landmark-chooser fragments. It binds each fragment to its host
 * LandmarkChooseActivity and keeps it registered on the default EventBus from attach to detach.
 * Once the activity is created, it captures the root view and fetches the two activity-scoped view
 * models that the adapters also use. onAttach must run before onActivityCreated so that activity2
 * is set when the view models are fetched.
 */
package com.zentaFen.feature.landmark;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.zentaFen.common.base.BaseAppFragment;
import com.zentaFen.feature.landmark.model.LandmarkChooseDataViewModel;
import com.zentaFen.feature.landmark.model.LandmarkChooseSearchDataViewModel;

import org.greenrobot.eventbus.EventBus;

public abstract class LandmarkChooseBaseFragment extends BaseAppFragment
        implements View.OnClickListener , ILandmarkChooseView{

    public ViewGroup rootView;
    public LandmarkChooseActivity activity2;
    public LandmarkChooseDataViewModel dataViewModel;
    public LandmarkChooseSearchDataViewModel searchDataViewModel;

    public final void initViewModels() {
        // Scoped to the activity, so these are the same instances that the adapters and sibling
        // fragments get.
        dataViewModel = ViewModelProviders.of(activity2)
                .get(LandmarkChooseDataViewModel.class);
        searchDataViewModel = ViewModelProviders.of(activity2)
                .get(LandmarkChooseSearchDataViewModel.class);
    }

    public String getTitleText() {
        // activity2 stays null until onAttach has run.
        if (activity2 == null) return null;
        return activity2.getDataKey();
    }

    public boolean isFlagEnabled() {
        return activity2 != null && activity2.isFromReactNative();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView = (ViewGroup) getView();
        initViewModels();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is any other activity.
        activity2 = (LandmarkChooseActivity) activity;
        // Paired with unregister in onDetach; EventBus rejects registering the same subscriber
        // twice, so these calls must stay balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

}
