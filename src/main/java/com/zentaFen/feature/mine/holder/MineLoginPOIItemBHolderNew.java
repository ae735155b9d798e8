/*
 * Renders a type-B article card, an image and a title, and opens the article's link when the whole
 * row is tapped. injectViews computes the corner radius and wires the click once per holder.
 * render reloads the image and title for each bound item.
 */
package com.zentaFen.feature.mine.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zentaFen.R;
import com.zentaFen.feature.mine.model.MineLoginDataArticleItem;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

/**
 * 升级版-文章类item（类型B）
 */
@HolderRes(R.layout.fragment_mine_login_item_common_poi_details_b)
public class MineLoginPOIItemBHolderNew extends TalentSupportHolder<MineLoginDataArticleItem> {

    public int cornerRadius;

    public ImageView pcImage;

    public TextView titleText;

    public MineLoginPOIItemBHolderNew(View itemView) {
        super(itemView);
    }

    private void openLink(View v) {
        if (data != null) {
            // The activity is looked up from the tapped view's context. Taps before data is bound
            // do nothing.
            AppUrlUtils.openUrlIfValid(ActivityUtils.findActivity(v.getContext()), data.link, false);
        }
    }

    @Override
    public void injectViews() {
        cornerRadius = SizeUtils.dp2px(4.0F);
        pcImage = (ImageView) findView(R.id.iv_poi_pc_b);
        titleText = (TextView) findView(R.id.tv_poi_title_b);

        itemView.setOnClickListener(v -> openLink(v));
    }

    @Override
    public void render() {
        if (data == null) {
            return;
        }
        // The image loads with the 4dp radius, and the type-B background drawable is passed as its
        // background.
        ImageLoader.loadWithBackgroundDrawable(pcImage, data.img, cornerRadius, null, ContextCompat.getDrawable(pcImage.getContext(), R.drawable.bg_mine_item_poi_b));
        titleText.setText(data.title);
    }

}
