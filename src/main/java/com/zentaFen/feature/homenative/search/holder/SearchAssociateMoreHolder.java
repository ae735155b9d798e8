package com.zentaFen.feature.homenative.search.holder;

import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.search.bean.SearchAssociateMoreBean;
import com.zentaFen.feature.homenative.search.util.SearchUrlUtils;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

/**
 * The last row under the suggestions: a tap runs a plain keyword search for the typed text.
 */
@HolderRes(R.layout.item_search_associate_more)
public class SearchAssociateMoreHolder extends TalentSupportHolder<SearchAssociateMoreBean> {

    public TextView keywordView;

    public SearchAssociateMoreHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        keywordView = findView(R.id.tvTitle);
        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                SearchUrlUtils.openSearchUrl(itemView.getContext(), null, data.keyword, false);
            }
        });
    }

    @Override
    public void render() {
        keywordView.setText(itemView.getResources().getString(R.string.search_associate_more, data.keyword));
    }
}
