/*
 * Keeps the Context and typed view shared by presenters; detach sets both public references back
 * to null.
 */
package com.zentaFen.feature.place.presenter;

import android.content.Context;

public abstract class BasePresenter<V> {
    public Context context;
    public V view;

    public BasePresenter(Context context, V view) {
        this.context = context;
        this.view = view;
    }

    public void detach() {
        this.view = null;
        this.context = null;
    }
}
