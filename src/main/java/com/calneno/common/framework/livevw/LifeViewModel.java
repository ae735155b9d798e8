package com.calneno.common.framework.livevw;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.ViewModel;

/** The base of the app's view models; screens add them to their lifecycle as observers. */
public class LifeViewModel extends ViewModel implements DefaultLifecycleObserver {

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
