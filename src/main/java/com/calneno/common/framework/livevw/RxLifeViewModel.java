package com.calneno.common.framework.livevw;

import com.calneno.common.tool.net.listener.IRxObserveDisposer;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/** A view model that keeps the Rx subscriptions of its requests and disposes of them when cleared. */
public class RxLifeViewModel extends LifeViewModel implements IRxObserveDisposer {

    public final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        disposables.clear();
    }
}
