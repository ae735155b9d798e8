/*
 * Shows a campground feed card: a fixed local cover image and the bean's content as its title. A
 * tap opens the bean's link and then reports the click to the bean.
 */
package com.zentaFen.feature.homenative.foreign.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.BaseRoundCornerHolder;
import com.zentaFen.feature.homenative.foreign.bean.CampgroundBean;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;

@HolderRes(R.layout.fragment_home_feed_campground)
public class CampgroundHolder extends BaseRoundCornerHolder<CampgroundBean> implements ISpaceHolder {
    public ImageView coverImage;
    public TextView titleText;

    public CampgroundHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        coverImage = findView(R.id.ivPic);
        titleText = findView(R.id.tvTitle);
        // The cover comes from a local drawable and is loaded once here rather than on every bind,
        // so render only has to set the title.
        ImageLoader.loadWithDefaultBackground(coverImage, R.drawable.bg_feed_campground,
                radiusSmall, ImageLoader.CornerType.ALL);
        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Taps are ignored while no bean is bound; the link is opened through
                // openUrlIfValid before data.onItemClick runs.
                if(data != null) {
                    AppUrlUtils.openUrlIfValid(ActivityUtils.getActivity(view.getContext()), data.link, false);
                    data.onItemClick();
                }
            }
        });
    }

    @Override
    public void render() {
        if(data == null) {
            return;
        }
        titleText.setText(data.content);
    }
}
