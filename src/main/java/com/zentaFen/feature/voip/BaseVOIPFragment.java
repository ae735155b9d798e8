/*
 * Base for the call screens. Each subclass supplies a layout id, which onCreateView inflates
 * without attaching. getVoipActivity casts getActivity to VOIPActivity, and both pushFragment and
 * getVoipController go through that cast. These fragments therefore work only while attached to a
 * VOIPActivity.
 */
package com.zentaFen.feature.voip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseVOIPFragment extends Fragment {

    public void pushFragment(BaseVOIPFragment fragment) {
        if (fragment != null) {
            VOIPActivity activity = getVoipActivity();
            activity.showFragment(fragment);
        }
    }

    public final VOIPActivity getVoipActivity() {
        VOIPActivity activity = (VOIPActivity) getActivity();
        return activity;
    }

    public VOIPController getVoipController() {
        VOIPActivity activity = getVoipActivity();
        VOIPController controller = activity.getController();
        return controller;
    }

    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(),container,false);
        return view;
    }
}
