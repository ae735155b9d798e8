package com.calneno.common.framework.livevw;

import androidx.lifecycle.MutableLiveData;

/** LiveData of ActionEntity events: actions and values of type T. */
public class ActionLiveData<T> extends MutableLiveData<ActionEntity<T>> {

    /** Sends value as a TYPE_VALUE event; null clears the current event. Main thread only. */
    public void setData(T value) {
        setValue(value == null ? null : new ActionEntity<T>(value));
    }

    /** Sends an action event from any thread. */
    public void postAction(int action, Object... args) {
        postValue(new ActionEntity<T>(action, args));
    }
}
