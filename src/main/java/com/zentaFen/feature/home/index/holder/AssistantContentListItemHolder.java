/*
 * Text cell for one tip in the flow list: shows its text in the tip colour and opens its link on
 * tap.
 */
package com.zentaFen.feature.home.index.holder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.home.bean.AssistantTip;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.assistant_content_holder_list_item)
public class AssistantContentListItemHolder extends TalentSupportHolder<AssistantTip> {

    public TextView textView;

    public AssistantContentListItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        textView = findView(R.id.tv);
        itemView.setOnClickListener(v -> onItemClick(v));
    }

    @Override
    public void render() {
        textView.setText(data.text);
        try {
            // A null textColor uses textColor_33; a malformed value makes parseColor throw, and
            // the catch keeps the current colour.
            textView.setTextColor(data.textColor != null ? Color.parseColor(data.textColor) : itemView.getResources().getColor(R.color.textColor_33));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onItemClick(View v) {
        // Taps on a cell with no bound tip, or with a null or empty link, do nothing.
        if (data != null && !TextUtils.isEmpty(data.link)) {
            AppUrlUtils.routeAndOpen(itemView.getContext(), data.link);
        }
    }
}
