/*
 * Shows a scrolling notice line with an optional details label and arrow, and a tap opens the
 * notice url; the extras appear only when the bound notice has a url.
 */
package com.zentaFen.feature.customservice.support.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.customservice.repository.bean.CSInfoNotice;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_customservice_marquee_title)
public class CSMarqueeHolder extends TalentSupportHolder<CSInfoNotice> {

    public TextView marqueeTv;
    public TextView detailsTv;
    public ImageView noticeGoIv;

    public CSMarqueeHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        marqueeTv = findView(R.id.tv_marquee);
        noticeGoIv = findView(R.id.iv_notice_go);
        detailsTv = findView(R.id.tv_details);
        // A TextView scrolls as a marquee only while it is selected, so it is selected once here
        // instead of waiting for focus.
        marqueeTv.setSelected(true);
        // The whole row is clickable even when url is empty; the tap then passes that empty url to
        // openUrlIfValid.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUrlUtils.openUrlIfValid(ActivityUtils.getFragmentActivity(view.getContext()), data.url, false);
            }
        });
    }

    @Override
    public void render() {
        marqueeTv.setText(String.valueOf(data.content));

        // TextUtils.isEmpty treats null and an empty string alike, and either hides both extras; a
        // url makes them visible again, so a recycled row does not keep them hidden.
        if (TextUtils.isEmpty(data.url)) {
            noticeGoIv.setVisibility(View.GONE);
            detailsTv.setVisibility(View.GONE);
        } else {
            noticeGoIv.setVisibility(View.VISIBLE);
            detailsTv.setVisibility(View.VISIBLE);
        }
    }
}
