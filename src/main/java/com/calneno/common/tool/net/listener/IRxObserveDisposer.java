package com.calneno.common.tool.net.listener;

import io.reactivex.disposables.Disposable;

/** Owns the subscriptions handed to it and disposes of them when its owner ends. */
public interface IRxObserveDisposer {

    void addDisposable(Disposable disposable);
}
