/*
 * Footer holder that shows the LoadMoreBean status as text and reports taps through the Publisher.
 * In event mode, LoadMoreSupport subscribes to these taps and calls loadNext.
 */
package com.calneno.common.widget.recyclerview.support;

import android.view.View;
import android.widget.TextView;

import com.calneno.common.R;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(resName = "layout_recycleview_loadmore")
public class LoadMoreHolder extends TalentSupportHolder<LoadMoreBean> {

    public TextView textView;

    public LoadMoreHolder(View itemView) {
        super(itemView);
    }

    /**
     * Replaces the reflective lookup with a direct lookup by id.
     */
    @Override
    public void injectViews() {
        textView = findView(R.id.text);
        // Set here so setItemClickListener leaves it in place afterwards. A tap reaches
        // subscribers only once setPublisher has been called.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message data is the bound LoadMoreBean, which is what LoadMoreSupport's
                // subscriber checks for.
                publish("");
            }
        });
    }

    @Override
    public void render() {
        // Needs bind to have supplied a non-null bean.
        if (LoadMoreBean.STATUS_MORE == data.getStatus()) {
            textView.setText(LoadMoreBean.TEXT_STATUS_MORE);
        } else if (LoadMoreBean.STATUS_LOADING == data.getStatus()) {
            textView.setText(LoadMoreBean.TEXT_STATUS_LOADING);
        } else if (LoadMoreBean.STATUS_END == data.getStatus()) {
            textView.setText(LoadMoreBean.TEXT_STATUS_END);
        } else {
            textView.setText(LoadMoreBean.TEXT_STATUS_EMPTY);
        }
    }
}
