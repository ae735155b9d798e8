/*
 * Alternative post holder using item_circle2. It shows the post title and skips skim reporting.
 * Taps on the text and on images run the item click instead of opening media. Before the base
 * class binds images, it adjusts the single-image size and the stored height.
 */
package com.zentaFen.feature.circle.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.circle.bean.CircleBean;
import com.zentaFen.feature.circle.view.ImageInfo;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;

import java.util.List;

@HolderRes(R.layout.item_circle2)
public class CircleHolder2 extends BaseCircleHolder<CircleBean> {

    public TextView titleView;

    public CircleHolder2(View itemView) {
        super(itemView);
    }

    @Override
    public void bindImages() {
        // With exactly one image, the single-image size is set to 0 and height is set to 4/7 of
        // width, using integer division. For example, width 700 gives height 400.
        if (data.imgs != null && data.imgs.size() == 1) {
            imagesLayout.setSingleImageSizeDp(0);

            //修正显示大小
            if (data.width > 0) {
                data.height = 4 * data.width / 7;
            }

        } else {
            // Any other image count, including none, uses 290dp.
            imagesLayout.setSingleImageSizeDp(290);
        }
        // Called last, so the base binding sees the adjusted size and height.
        super.bindImages();
    }

    @Override
    public void openMedia(List<ImageInfo> items, int position) {
        onItemClick();
    }


    /**
     * Overridden empty, so this holder sends no skim report.
     */
    @Override
    public void reportSkim() {
    }

    @Override
    public void injectViews() {
        super.injectViews();

        OnSingleClickListener listener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onItemClick();
            }
        };
        contentTv.setOnClickListener(listener);
        // render reads titleView, so injectViews must run before the first render.
        titleView = (TextView) findView(R.id.titleTv);

        // Points the base class's commentDivider at this layout's commentLine view.
        commentDivider = findView(R.id.commentLine);

    }


    @Override
    public void render() {
        super.render();
        // Hidden when the title is null or empty.
        if (TextUtils.isEmpty(data.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(data.title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

}
