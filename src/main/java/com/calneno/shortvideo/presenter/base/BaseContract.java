/*
 * Defines the marker view type and the attach and detach calls that presenters implement.
 */
package com.calneno.shortvideo.presenter.base;

public interface BaseContract {

    interface BaseView {
    }

    interface BasePresenter<T> {
        void attachView(T view);

        void detachView();
    }
}
