package com.calneno.common.widget.recyclerview;

import android.view.View;

/**
 * A holder that finds its views once (initViews, after the AutoView fields are set) and fills
 * them on every bind (bindData). Subclasses override one hook of each kind.
 */
public abstract class TalentHolder<T> extends TalentSupportHolder<T> {

    public TalentHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        initViews();
    }

    public void initViews() {
        initView();
    }

    public void initView() {
        onInitView();
    }

    public void onInitView() {
        bindViews();
    }

    public void bindViews() {
        findViews();
    }

    public void findViews() {
    }

    @Override
    public void render() {
        bindData();
    }

    public void bindData() {
        bindView();
    }

    public void bindView() {
    }
}
