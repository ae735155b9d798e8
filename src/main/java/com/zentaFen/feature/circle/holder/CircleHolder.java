/*
 * List holder for a circle post using item_circle. It keeps the base binding and adds an expand
 * listener on the content text. The listener saves each expand state change on the bound post and
 * reports a skim when the expand control is clicked.
 */
package com.zentaFen.feature.circle.holder;

import android.view.View;

import com.zentaFen.R;
import com.zentaFen.feature.circle.bean.CircleBean;
import com.zentaFen.view.ExpandableTextView;
import com.calneno.common.widget.recyclerview.HolderRes;

@HolderRes(R.layout.item_circle)
public class CircleHolder extends BaseCircleHolder<CircleBean> {

    public CircleHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        super.injectViews();

        contentTv.setOnExpandListener(new ExpandableTextView.OnExpandListener() {
            @Override
            public void onStateChanged(ExpandableTextView view, int state) {
                // data is the post bound at the time of the callback, so the state follows the
                // item, not the reused view.
                data.contentExpandState = state;//记录下用户切换状态
            }

            @Override
            public boolean onExpandClick(ExpandableTextView view) {
                reportSkim();

                return false;
            }
        });
    }


    @Override
    public void render() {
        super.render();
    }

}
