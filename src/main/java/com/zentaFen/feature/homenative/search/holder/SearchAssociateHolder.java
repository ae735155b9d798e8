package com.zentaFen.feature.homenative.search.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.search.bean.SearchAssociateItemBean;
import com.zentaFen.feature.homenative.search.util.SearchUrlUtils;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

/**
 * One suggestion for the typed text. A tap opens the suggestion's target, or searches its text when
 * it has none.
 */
@HolderRes(R.layout.item_search_associate)
public class SearchAssociateHolder extends TalentSupportHolder<SearchAssociateItemBean> {

    public TextView titleView;
    public TextView subTitleView;

    public SearchAssociateHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        titleView = findView(R.id.tvTitle);
        subTitleView = findView(R.id.tvSubTitle);
        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                SearchUrlUtils.openSearchUrl(itemView.getContext(), data.url, data.content, false);
            }
        });
    }

    @Override
    public void render() {
        titleView.setText(data.content);
        subTitleView.setText(data.subContent);
        subTitleView.setVisibility(TextUtils.isEmpty(data.subContent) ? View.GONE : View.VISIBLE);
    }
}
