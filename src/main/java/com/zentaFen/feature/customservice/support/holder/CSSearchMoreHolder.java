/*
 * Shows the "more" link of a search section with the item title as its text. Tapping the text
 * view, not the whole row, opens the item's url through AppUrlUtils.openUrlIfValid.
 */
package com.zentaFen.feature.customservice.support.holder;

import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.customservice.repository.bean.CSSearchMore;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolder;

@HolderRes(R.layout.item_customservice_search_more)
public class CSSearchMoreHolder extends TalentHolder<CSSearchMore> {

    public TextView moreView;

    public CSSearchMoreHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        moreView = findView(R.id.moreTv);
        // The listener is set once, but it reads data at click time, so it follows whichever item
        // was bound last.
        moreView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                //前往指定页面
                AppUrlUtils.openUrlIfValid(view.getContext(), data.url, false);
            }
        });
    }

    @Override
    public void render() {
        moreView.setText(String.valueOf(data.title));
    }
}
