/*
 * Suggestion tag cell that shows a SuggestionsBean text and opens its link through AppUrlUtils
 * when tapped.
 */
package com.zentaFen.feature.home.index.holder;

import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.bean.SuggestionsBean;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.crc_assistant_tag_item)
public class CRCAssistantTagItemHolder extends TalentSupportHolder<SuggestionsBean> {

    public TextView tagView;

    public CRCAssistantTagItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        tagView = findView(R.id.tv_tag);
        itemView.setOnClickListener(this::onItemClick);
    }

    @Override
    public void render() {
        // Nothing is rendered until data is bound, so the view keeps its previous text.
        if (data == null) return;
        tagView.setText(data.text);
    }

    private void onItemClick(View v) {
        // The link is passed on unchecked, so a null or empty link is left to routeAndOpen.
        if (data != null) {
            AppUrlUtils.routeAndOpen(itemView.getContext(), data.link);
        }
    }
}
