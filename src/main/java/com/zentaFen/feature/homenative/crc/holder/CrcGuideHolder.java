/*
 * Home-page promotion card with a title and up to three clickable images: one on the left and one
 * or two stacked on the right. render() reads each image's declared width and height and sizes the
 * two columns so they share one row height. It writes the result into ConstraintLayout weights and
 * into the height of a spacer view. Each image view carries its image bean as its tag, which
 * onClick() uses to open the link and log the click.
 */
package com.zentaFen.feature.homenative.crc.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.BaseRoundCornerHolder;
import com.zentaFen.feature.homenative.crc.bean.CrcGuideBean;
import com.zentaFen.feature.homenative.crc.bean.CrcImageBean;
import com.zentaFen.feature.homenative.utils.AdjustHeightHelper;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.NumberUtils;
import com.calneno.common.widget.recyclerview.HolderRes;

/**
 * 首页导流
 */
@HolderRes(R.layout.item_crc_guide)
public class CrcGuideHolder extends BaseRoundCornerHolder<CrcGuideBean> implements View.OnClickListener {

    public TextView titleView;
    public ImageView leftPicView;
    public ImageView rightTopPicView;
    public ImageView rightBottomPicView;
    /**
     * Placeholder whose height is set to the computed row height.
     */
    public Space spaceView;

    public CrcGuideHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        titleView = findView(R.id.crc_guide_title_tv);
        leftPicView = findView(R.id.crc_guide_left_pic_iv);
        rightTopPicView = findView(R.id.crc_guide_right_top_pic_iv);
        rightBottomPicView = findView(R.id.crc_guide_right_bottom_pic_iv);

        leftPicView.setOnClickListener(this);
        rightTopPicView.setOnClickListener(this);
        rightBottomPicView.setOnClickListener(this);

        spaceView = findView(R.id.space);
        //默认，左侧右侧各占一半
        applyAdjustedHeight(spaceView, .5, 172, 135, radius30);
    }


    @Override
    public void render() {
        titleView.setText(data.title);

        boolean enabledLeft = data.leftList != null && data.leftList.size() > 0;
        boolean enabledRight = data.rightList != null && data.rightList.size() > 0;

        //画面比例调整，左右都有时各占一半，否则占满一行
        double widthPercent = enabledLeft && enabledRight ? .5 : 1;
        // Width the images cannot use: the item's padding on both sides, plus the right column's
        // left margin as the middle gap when both sides show.
        int sumOffset = itemView.getPaddingLeft() + itemView.getPaddingRight();//左右内边距
        if (enabledLeft && enabledRight) {
            sumOffset += ((ViewGroup.MarginLayoutParams) rightTopPicView.getLayoutParams()).leftMargin; //中间间隙
        }

        int leftHeight = 0;
        int leftWidth = 0;
        if (enabledLeft) {
            CrcImageBean imageBean = data.leftList.get(0);
            leftPicView.setVisibility(View.VISIBLE);
            // Sizes arrive as strings. Unless both parse to positive numbers, the left side keeps
            // height and width 0, and the right branch then treats the row as having no left
            // image.
            int rw = NumberUtils.parseInt(imageBean.width);
            int rh = NumberUtils.parseInt(imageBean.height);
            if (rw > 0 && rh > 0) {
                // When both sides show, the height is only computed here because the right branch
                // may still change it. A lone left image sets the spacer through
                // applyAdjustedHeight.
                if (enabledRight) {
                    leftHeight = AdjustHeightHelper.calcHeightByRatio(widthPercent, rw, rh, sumOffset);
                } else {
                    leftHeight = applyAdjustedHeight(spaceView, widthPercent, rw, rh, sumOffset);
                }
                // The width follows the image ratio, so a 300x200 image at height 150 gets width
                // 225.
                leftWidth = (int)(leftHeight * ((float) rw / rh));
            }
            leftPicView.setTag(imageBean);
            loadImage(leftPicView, imageBean.img);
        } else {
            leftPicView.setVisibility(View.GONE);
        }

        if (enabledRight) {
            CrcImageBean rightTopPic = data.rightList.get(0);
            rightTopPicView.setVisibility(View.VISIBLE);
            rightTopPicView.setTag(rightTopPic);
            boolean hasRightBottomPic = data.rightList.size() > 1;
            int rtw = NumberUtils.parseInt(rightTopPic.width);
            int rth = NumberUtils.parseInt(rightTopPic.height);
            int rbh = 0;
            int rightHeight;
            int rightWidth;
            int gap;
            if (rtw > 0 && rth > 0) {
                if (hasRightBottomPic) {
                    CrcImageBean rightBottomPic = data.rightList.get(1);
                    int rbw = NumberUtils.parseInt(rightBottomPic.width);
                    rbh = NumberUtils.parseInt(rightBottomPic.height);
                    if (rbw > 0 && rbh > 0) {
                        //右侧必须保持等宽
                        if (rbw != rtw) {
                            rbh = (int) (rbh * ((float) rtw / rbw));
                            rightBottomPic.width = rightTopPic.width;
                            rightBottomPic.height = String.valueOf(rbh);
                        }
                    } else {
                        rightBottomPic.width = rightTopPic.width;
                        rightBottomPic.height = rightTopPic.height;
                        rbh = rth;
                    }
                    ((ConstraintLayout.LayoutParams)rightTopPicView.getLayoutParams()).verticalWeight = rth;
                    ((ConstraintLayout.LayoutParams)rightBottomPicView.getLayoutParams()).verticalWeight = rbh;
                    // The vertical weights rth:rbh split the right column between its two images.
                    // rth then becomes the stacked height, so the ratio below covers the whole
                    // column.
                    rth = rth + rbh;//右侧上下总高度
                }
                rightHeight = AdjustHeightHelper.calcHeightByRatio(widthPercent, rtw, rth, sumOffset);
                rightWidth = (int)(rightHeight * ((float) rtw / rth));

                //上下留白需要占整个高度重新计算
                gap = hasRightBottomPic ? ((ConstraintLayout.LayoutParams) rightBottomPicView.getLayoutParams()).topMargin : 0;
                // gap is the bottom image's top margin, counted in the right column's height. With
                // no usable left image, the row height becomes the right column plus this gap.
                if (leftHeight > 0) {
                    if (rightHeight + gap != leftHeight) {
                        //两侧高度不一致时重新计算，使左右等高，右侧上下留白不变
                        float oldRightHeight = rightHeight;
                        float oldRightWidth = rightWidth;
                        float oldLeftHeight = leftHeight;
                        // Example with right height 100, right width 200, left height 150,
                        // available width 1000 and gap 10: dw = 0.5 * 1000 + 10 = 510, leftHeight
                        // = 510 / (100/150 + 1) = 306, and rightWidth = 200 * (306 - 10) / 100 =
                        // 592.
                        float dw = oldRightHeight / oldRightWidth * (AdjustHeightHelper.getScreenWidth() - sumOffset) + gap;
                        leftHeight = (int) (dw / (oldRightHeight / oldLeftHeight + 1.0F));
                        leftWidth = (int) (leftWidth * (leftHeight / oldLeftHeight));//左侧宽度也需调整
                        rightWidth = (int) (oldRightWidth * ((leftHeight - gap) / oldRightHeight));
                    }
                } else {
                    //左侧无数据时以右侧为准
                    leftHeight = rightHeight + gap;
                    leftWidth = rightWidth;
                }
                ((ConstraintLayout.LayoutParams)leftPicView.getLayoutParams()).horizontalWeight = leftWidth;
                ((ConstraintLayout.LayoutParams)rightTopPicView.getLayoutParams()).horizontalWeight = rightWidth;

                //占位模块高度赋值
                ViewGroup.LayoutParams params = spaceView.getLayoutParams();
                // The spacer is only updated here when the top-right size is valid; otherwise it
                // keeps the height from an earlier bind.
                params.height = leftHeight;
                spaceView.setLayoutParams(params);

            }

            loadImage(rightTopPicView, rightTopPic.img);

            if (hasRightBottomPic) {
                CrcImageBean rightBottomPic = data.rightList.get(1);
                rightBottomPicView.setVisibility(View.VISIBLE);
                rightBottomPicView.setTag(rightBottomPic);
                loadImage(rightBottomPicView, rightBottomPic.img);
            } else {
                rightBottomPicView.setVisibility(View.GONE);
            }
        } else {
            rightTopPicView.setVisibility(View.GONE);
            rightBottomPicView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only views whose tag is an image bean, set during render(), react to clicks. The click
        // is tracked with category "广告位" plus the card's uiType.
        Object source = v.getTag();
        if (source instanceof CrcImageBean) {
            CrcImageBean crcImageBean = (CrcImageBean)source;
            String link = crcImageBean.link;
            AppUrlUtils.openUrlIfValid(ActivityUtils.findActivity(itemView.getContext()), link, false);

            SATracker.click()
                    .category("广告位" + data.uiType)
                    .action("")
                    .label(data.title)
                    .track(v);
        }
    }
}
