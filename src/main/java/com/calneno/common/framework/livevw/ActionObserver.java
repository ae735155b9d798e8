package com.calneno.common.framework.livevw;

import androidx.lifecycle.Observer;

/** Receives the ActionEntity events of an ActionLiveData. */
public interface ActionObserver<T> extends Observer<ActionEntity<T>> {
}
