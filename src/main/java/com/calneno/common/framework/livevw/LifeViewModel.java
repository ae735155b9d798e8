package com.calneno.common.framework.livevw;

import androidx.lifecycle.ViewModel;

/** The base of the app's view models. */
public class LifeViewModel extends ViewModel {

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
