package com.calneno.common.framework.livevw;

import androidx.lifecycle.MutableLiveData;

/** LiveData of ActionEntity events: actions and values of type T. */
public class ActionLiveData<T> extends MutableLiveData<ActionEntity<T>> {

    /** Sends value as a TYPE_VALUE event; null clears the current event. Main thread only. */
    public void setData(T value) {
        setValue(value == null ? null : new ActionEntity<T>(value));
    }

    public void setAction(T value) { setData(value); }

    public void setActionEntity(ActionEntity<T> entity) {
        setValue(entity);
    }

    /** Sends value as a TYPE_VALUE event from any thread. */
    public void emit(T value) {
        postValue(new ActionEntity<T>(value));
    }

    public void postAction(T value) { emit(value); }
}
