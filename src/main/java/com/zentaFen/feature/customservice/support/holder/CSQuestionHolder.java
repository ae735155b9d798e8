/*
 * Shows a titled block of common questions whose items sit in a nested grid of
 * CSQuestionChildHolder cells. injectViews builds the inner RecyclerView, its four-column layout
 * and its adapter once per holder. render then reuses that adapter for each newly bound block, so
 * it depends on injectViews having run first.
 */
package com.zentaFen.feature.customservice.support.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.customservice.repository.bean.CSInfoBusinessType;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

/**
 * 常见问题
 */
@HolderRes(R.layout.item_customer_service_question)
public class CSQuestionHolder extends TalentSupportHolder<CSInfoBusinessType> {

    public TextView mTitleTv;
    public RecyclerView mQuestionRv;

    public CSQuestionHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        mTitleTv = findView(R.id.tv_title);

        mQuestionRv = findView(R.id.listRv);
        // Keeps the nested grid from taking focus in touch mode, so it does not grab focus away
        // from the outer list.
        mQuestionRv.setFocusableInTouchMode(false);
        GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), 4);
        mQuestionRv.setLayoutManager(layoutManager);
        TalentSupportAdapter adapter = new TalentSupportAdapter();
        adapter.register(CSQuestionChildHolder.class);
        mQuestionRv.setAdapter(adapter);
    }

    @Override
    public void render() {
        // The cast holds because injectViews installed a TalentSupportAdapter here; the adapter is
        // reused, so only its items change from one bind to the next.
        final TalentSupportAdapter list = (TalentSupportAdapter) mQuestionRv.getAdapter();
        list.setItems(data.list);

        mTitleTv.setText(data.title);
    }
}
