/*
 * Binds one question of a catalog question page: its title is shown, and a tap opens its routeUrl
 * in the hosting FragmentActivity.
 */
package com.zentaFen.feature.customservice.support.holder;

import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.customservice.repository.bean.CSCatelogQuestionPage;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_customservice_catelog_question)
public class CSCatelogQAHolder extends TalentSupportHolder<CSCatelogQuestionPage.CSQuestion> {

    public TextView titleTv;

    public CSCatelogQAHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        titleTv = findView(R.id.title_tv);
        // Set up once per view; the click reads data at tap time, so the route always belongs to
        // the question currently bound. This is a plain OnClickListener, so each quick repeated
        // tap calls openUrlIfValid again.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUrlUtils.openUrlIfValid(ActivityUtils.getFragmentActivity(view.getContext()), data.routeUrl, false);
            }
        });
    }

    @Override
    public void render() {
        titleTv.setText(data.title);
    }
}
