/*
 * Shows a guide card with a title and two stacked images, and each image opens its own link. The
 * bean's list is read by position: entry 0 fills and links the top image, and entry 1 the bottom
 * one. injectViews wires the click handlers and sizes both images once, and render sets the title
 * and loads images for the entries present. The handlers read data at click time, so they follow
 * the most recently bound bean.
 */
package com.zentaFen.feature.homenative.motorhome.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.BaseRoundCornerHolder;
import com.zentaFen.feature.homenative.bean.ImageBean;
import com.zentaFen.feature.homenative.motorhome.bean.MHGuideBean;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;

@HolderRes(R.layout.item_motor_home_guide)
public class MHGuideHolder extends BaseRoundCornerHolder<MHGuideBean> {

    public TextView titleText;

    public ImageView topImage;
    public ImageView bottomImage;

    public MHGuideHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        titleText = (TextView) findView(R.id.motor_guide_title_tv);
        topImage = (ImageView) findView(R.id.motor_guide_pic_top_iv);
        bottomImage = (ImageView) findView(R.id.motor_guide_pic_bottom_iv);

        topImage.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A missing or empty list makes the tap do nothing, and a null entry is skipped
                // below.
                if (data.list == null || data.list.size() <= 0) {
                    return;
                }
                ImageBean imageBean = data.list.get(0);
                if (imageBean != null) {
                    AppUrlUtils.openUrlIfValid(ActivityUtils.getActivity(itemView.getContext()), imageBean.link, false);
                }
            }
        });
        bottomImage.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The bottom image maps to index 1, so at least two entries are needed before it
                // can open a link.
                if (data.list == null || data.list.size() <= 1) {
                    return;
                }
                ImageBean imageBean = data.list.get(1);
                if (imageBean != null) {
                    AppUrlUtils.openUrlIfValid(ActivityUtils.getActivity(itemView.getContext()), imageBean.link, false);
                }
            }
        });

        // Both images are sized here once, since their 351 by 100 proportions and the radius24
        // corners from the base holder do not depend on the bound data.
        applyAdjustedHeight(topImage, 1.0, 351, 100, radius24);
        applyAdjustedHeight(bottomImage, 1.0, 351, 100, radius24);
    }

    @Override
    public void render() {
        titleText.setText(data.title);

        // The title is still set when there are no images to load.
        if (data.list == null || data.list.size() <= 0) {
            return;
        }

        for (int i = 0; i < data.list.size(); i++) {
            ImageBean imageBean = data.list.get(i);
            if (imageBean != null) {
                // Index 0 loads into the top image and any other index into the bottom one; with
                // two entries, index 1 fills the bottom image.
                loadImage(i == 0 ? topImage : bottomImage, imageBean.img);
            }
        }
    }
}
