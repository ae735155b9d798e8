/*
 * Binds a picture card in the home feed: an image whose height comes from the bean's width and
 * height, plus an optional text mark over it. Tapping the card opens the bean's link, then calls
 * the bean's onExpose.
 */
package com.zentaFen.feature.homenative.foreign.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.BaseRoundCornerHolder;
import com.zentaFen.feature.homenative.foreign.bean.PictureBean;
import com.zentaFen.feature.homenative.utils.AdjustHeightHelper;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.NumberUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;

@HolderRes(R.layout.item_picture_v2)
public class PictureHolder extends BaseRoundCornerHolder<PictureBean> implements ISpaceHolder {

    public ImageView picture;
    public TextView picMark;
    public int minHeight;

    public ViewGroup.LayoutParams pictureLayoutParams;

    public PictureHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        // Computed once as 32dp in pixels and handed to the height helper on every render.
        minHeight = SizeUtils.dp2px(32.0F);

        picture = (ImageView) findView(R.id.picture_iv);
        picMark = (TextView) findView(R.id.pic_mark_tv);
        // Kept so render can set a new height on the same params object and reapply it.
        pictureLayoutParams = picture.getLayoutParams();

        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (data != null) {
                    AppUrlUtils.openUrlIfValid(ActivityUtils.getActivity(v.getContext()), data.link, false);
                    data.onExpose();
                }
            }
        });
    }

    @Override
    public void render() {
        // Unparseable width or height falls back to 1 before the helper runs.
        pictureLayoutParams.height = AdjustHeightHelper.calcAdjustedHeight(2, NumberUtils.parseIntOrDefault(data.width, 1), NumberUtils.parseIntOrDefault(data.height, 1), minHeight);
        picture.setLayoutParams(pictureLayoutParams);
        loadImage(picture, data.img);
        // Empty or null text hides the mark entirely, so a reused holder never keeps the previous
        // bean's mark.
        if (TextUtils.isEmpty(data.text)) {
            picMark.setVisibility(View.GONE);
        } else {
            picMark.setText(data.text);
            picMark.setVisibility(View.VISIBLE);
        }
    }
}
