/*
 * Adds a presenter to the list fragment, created and attached to this view after the base view
 * setup and detached in onDestroy. The first refresh is posted by the base class, so it runs after
 * the presenter exists.
 */
package com.calneno.shortvideo.recycle;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.calneno.shortvideo.presenter.base.BaseContract;

public abstract class RecycleMVPFragment<T, P extends BaseContract.BasePresenter> extends RecycleFragment<T> implements BaseContract.BaseView {
    public P presenter;

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = createPresenter();
        presenter.attachView(this);
    }

    public abstract P createPresenter();
}
