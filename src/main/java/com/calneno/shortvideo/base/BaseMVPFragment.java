/*
 * Fragment base that builds its presenter with createPresenter in onViewCreated, attaches itself
 * as the view, and detaches it in onDestroy.
 */
package com.calneno.shortvideo.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.calneno.shortvideo.presenter.base.BaseContract;

/**
 * @desciption: Fragment基类
 */

public abstract class BaseMVPFragment<P extends BaseContract.BasePresenter> extends BaseFragment implements BaseContract.BaseView{

    public P presenter;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter is only assigned in onViewCreated, so it is null here if no view was ever
        // created.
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
