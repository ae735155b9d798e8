/*
 * A list footer that always shows the no-more state: render and showIdle both call showNoMore, and
 * the row's click listener is cleared after the base setup.
 */
package com.zentaFen.feature.mine.holder;

import android.view.View;

import com.zentaFen.R;
import com.zentaFen.view.refresh.LoadMoreHolder;
import com.calneno.common.widget.recyclerview.HolderRes;

/**
 * ListFooter
 */
@HolderRes(R.layout.srl_classics_footer_zzc)
public class MineLogoutHolder extends LoadMoreHolder {

    public MineLogoutHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        // This runs after super.injectViews, so any click listener the base setup attached is
        // removed.
        itemView.setOnClickListener(null);
    }

    @Override
    public void render() {
        showNoMore();
    }

    @Override
    public void showIdle() {
        showNoMore();
    }
}
