/*
 * Binds one question-type entry: an icon loaded with Glide and a title, with a tap opening the
 * entry's routeUrl in the hosting FragmentActivity.
 */
package com.zentaFen.feature.customservice.support.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentaFen.R;
import com.zentaFen.feature.customservice.repository.bean.CSInfoItem;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_customservice_question_child)
public class CSQuestionChildHolder extends TalentSupportHolder<CSInfoItem> {

    public ImageView logoIv;
    public TextView titleTv;
    public TextView flagTv;

    public CSQuestionChildHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        logoIv = findView(R.id.logoIv);
        titleTv = findView(R.id.titleTv);
        flagTv = findView(R.id.flagTv);
        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                AppUrlUtils.openUrlIfValid(ActivityUtils.getFragmentActivity(view.getContext()), data.routeUrl, false);
            }
        });
    }

    @Override
    public void render() {
        // The default item image stands in both while loading and when the icon fails; asBitmap
        // loads the icon as a still bitmap, so an animated source shows only its first frame.
        RequestOptions options = RequestOptions
                .placeholderOf(R.drawable.mine_login_item_img_default)
                .error(R.drawable.mine_login_item_img_default)
                .dontAnimate();
        Glide
                .with(itemView.getContext())
                .asBitmap()
                .load(data.icon)
                .apply(options)
                .into(logoIv);
        // The pattern is the two characters backslash and n, not a newline: a typeName such as
        // Order\nhelp holding a literal backslash is shown on two lines.
        titleTv.setText(data.typeName.replace("\\n", "\n"));
    }
}
