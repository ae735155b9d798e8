/*
 * Renders a banner card in a recycler list: a title, an optional full-width top image, and a row
 * with an optional left image beside a right column of one or two stacked images. render binds the
 * title and sizes the top image from its declared width and height. layoutImageRows then decides
 * which images show and sizes both columns to a common height, using the spacer's height and
 * ConstraintLayout horizontal and vertical weights. Each image view carries its CrcImageBean as
 * its tag, and a click opens that bean's link and records an analytics click event.
 */
package com.zentaFen.feature.homenative;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.crc.bean.CrcImageBean;
import com.zentaFen.feature.homenative.crc.bean.HelpBanner2Bean;
import com.zentaFen.feature.homenative.utils.AdjustHeightHelper;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.NumberUtils;
import com.calneno.common.widget.recyclerview.HolderRes;

@HolderRes(R.layout.item_help_banner2)
public class HelpBanner2Holder extends BaseRoundCornerHolder<HelpBanner2Bean> implements View.OnClickListener {
    /**
     * A single column takes the full width; with two columns each starts from half the width
     * before the weights rebalance them.
     */
    public static final int ZERO_MARGIN = 0;
    public static final double FULL_WIDTH_RATIO = 1.0d;
    public static final double HALF_WIDTH_RATIO = 0.5d;
    public TextView titleView;
    public ImageView topPicView;
    public ImageView leftPicView;
    public ImageView rightTopPicView;
    public ImageView rightBottomPicView;
    /**
     * Its height is set to the shared height of the image row.
     */
    public Space spacer;

    public HelpBanner2Holder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        this.titleView = (TextView) findView(R.id.title_tv);
        this.topPicView = (ImageView) findView(R.id.top_pic_iv);
        this.leftPicView = (ImageView) findView(R.id.left_pic_iv);
        this.rightTopPicView = (ImageView) findView(R.id.right_top_pic_iv);
        this.rightBottomPicView = (ImageView) findView(R.id.right_bottom_pic_iv);
        // Clicks on all four images go to onClick, which acts on the view's tag.
        topPicView.setOnClickListener(this);
        leftPicView.setOnClickListener(this);
        rightTopPicView.setOnClickListener(this);
        rightBottomPicView.setOnClickListener(this);
        this.spacer = (Space) findView(R.id.space);
    }

    @Override
    public void render() {
        this.titleView.setText(this.data.title);
        bindTopImage();
        layoutImageRows();
    }

    public final void layoutImageRows() {
        // A list counts as present only if it is non-null and non-empty.
        boolean hasLeftImages = (this.data.leftList == null || this.data.leftList.isEmpty()) ? false : true;
        boolean hasRightImages = (this.data.rightList == null || this.data.rightList.isEmpty()) ? false : true;
        if (!hasLeftImages && !hasRightImages) {
            this.leftPicView.setVisibility(View.GONE);
            this.rightTopPicView.setVisibility(View.GONE);
            this.rightBottomPicView.setVisibility(View.GONE);
            return;
        }
        double widthRatio = (!hasLeftImages || !hasRightImages) ? FULL_WIDTH_RATIO : HALF_WIDTH_RATIO;
        // The gap between the columns, rightTopPicView's left margin, is counted only when both
        // columns show.
        int horizontalPadding = computeHorizontalPadding(hasLeftImages && hasRightImages);
        LayoutDimensions rightDimensions = new LayoutDimensions();
        LayoutDimensions leftDimensions = hasLeftImages ? layoutLeftImage(widthRatio, horizontalPadding, hasRightImages) : new LayoutDimensions();
        if (!hasLeftImages) {
            this.leftPicView.setVisibility(View.GONE);
        }
        if (hasRightImages) {
            rightDimensions = layoutRightImages(widthRatio, horizontalPadding, leftDimensions);
        } else {
            this.rightTopPicView.setVisibility(View.GONE);
            this.rightBottomPicView.setVisibility(View.GONE);
        }
        // Horizontal weights are set only when the two columns share the row.
        if (hasLeftImages && hasRightImages) {
            applyHorizontalWeights(leftDimensions, rightDimensions);
        }
    }

    public final void bindTopImage() {
        // The top image is hidden when the list is missing or empty, or when its first entry is
        // null.
        if (this.data.hotTopList == null || this.data.hotTopList.isEmpty() || this.data.hotTopList.get(0) == null) {
            this.topPicView.setVisibility(View.GONE);
            return;
        }
        CrcImageBean topImage = this.data.hotTopList.get(0);
        this.topPicView.setVisibility(View.VISIBLE);
        int imageWidth = NumberUtils.parseInt(topImage.width);
        int imageHeight = NumberUtils.parseInt(topImage.height);
        // The height is scaled to the available width. For example, a 750x300 image on a 1080
        // screen with 30 padding on each side gets 300/750*1020 = 408. Without valid dimensions
        // the layout params are left unchanged.
        if (imageWidth > 0 && imageHeight > 0) {
            int availableWidth = AdjustHeightHelper.getScreenWidth() - this.itemView.getPaddingLeft() - this.itemView.getPaddingRight();
            int adjustedHeight = (int) ((float) imageHeight / imageWidth * availableWidth);
            ViewGroup.LayoutParams layoutParams = this.topPicView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = adjustedHeight;
            this.topPicView.setLayoutParams(layoutParams);
        }
        bindImage(this.topPicView, topImage);
    }

    /**
     * Only the first left entry is shown. With a right column, the height comes from
     * calcHeightByRatio; without one, applyAdjustedHeight is also given the spacer. The weight is
     * the image's width at that height; for example, 400x600 at height 300 gives 200. Invalid
     * dimensions leave size 0, which applyRowLayout treats as having no left height.
     */
    public final LayoutDimensions layoutLeftImage(double widthRatio, int horizontalPadding, boolean hasRightImages) {
        CrcImageBean leftImage = this.data.leftList.get(0);
        this.leftPicView.setVisibility(View.VISIBLE);
        int leftImageWidth = NumberUtils.parseInt(leftImage.width);
        int leftImageHeight = NumberUtils.parseInt(leftImage.height);
        LayoutDimensions leftDimensions = new LayoutDimensions();
        if (leftImageWidth > 0 && leftImageHeight > 0) {
            leftDimensions.size = hasRightImages ? AdjustHeightHelper.calcHeightByRatio(widthRatio, leftImageWidth, leftImageHeight, horizontalPadding) : applyAdjustedHeight(this.spacer, widthRatio, leftImageWidth, leftImageHeight, horizontalPadding);
            leftDimensions.weight = (int) (((float) leftImageWidth / (float) leftImageHeight) * leftDimensions.size);
        }
        bindImage(this.leftPicView, leftImage);
        return leftDimensions;
    }

    /**
     * Only the first two right entries are used. If the top image's dimensions are invalid,
     * nothing is sized, the bottom view is hidden and zero dimensions are returned.
     */
    public final LayoutDimensions layoutRightImages(double widthRatio, int horizontalPadding, LayoutDimensions leftDimensions) {
        CrcImageBean topImage = this.data.rightList.get(0);
        this.rightTopPicView.setVisibility(View.VISIBLE);
        boolean hasBottomImage = this.data.rightList.size() > 1;
        int topWidth = NumberUtils.parseInt(topImage.width);
        int topHeight = NumberUtils.parseInt(topImage.height);
        LayoutDimensions rightDimensions = new LayoutDimensions();
        if (topWidth > 0 && topHeight > 0) {
            ImageSizeInfo sizeInfo = buildImageSizeInfo(topWidth, topHeight, hasBottomImage);
            rightDimensions = applyRowLayout(widthRatio, horizontalPadding, sizeInfo, hasBottomImage, leftDimensions);
            bindImage(this.rightTopPicView, topImage);
            if (hasBottomImage) {
                CrcImageBean bottomImage = this.data.rightList.get(1);
                this.rightBottomPicView.setVisibility(View.VISIBLE);
                bindImage(this.rightBottomPicView, bottomImage);
                return rightDimensions;
            }
            this.rightBottomPicView.setVisibility(View.GONE);
            return rightDimensions;
        }
        bindImage(this.rightTopPicView, topImage);
        this.rightBottomPicView.setVisibility(View.GONE);
        return rightDimensions;
    }

    /**
     * The column is treated as one image with the top image's width, and totalHeight is the
     * stacked height at that width.
     */
    public final ImageSizeInfo buildImageSizeInfo(int topWidth, int topHeight, boolean hasBottomImage) {
        ImageSizeInfo sizeInfo = new ImageSizeInfo();
        sizeInfo.imageWidth = topWidth;
        sizeInfo.totalHeight = topHeight;
        sizeInfo.baseHeight = topHeight;
        if (!hasBottomImage) {
            return sizeInfo;
        }
        CrcImageBean bottomImage = this.data.rightList.get(1);
        int bottomWidth = NumberUtils.parseInt(bottomImage.width);
        int bottomHeight = NumberUtils.parseInt(bottomImage.height);
        // Missing bottom dimensions reuse the top height, and a different width scales the bottom
        // height to the top width. For example, a 300-wide top and a 150x200 bottom give 400. The
        // two heights become vertical weights, so the views split the column in that proportion.
        if (bottomWidth <= 0 || bottomHeight <= 0) {
            bottomHeight = topHeight;
        } else if (bottomWidth != topWidth) {
            bottomHeight = (int) (((float) topWidth / (float) bottomWidth) * bottomHeight);
        }
        ((ConstraintLayout.LayoutParams) this.rightTopPicView.getLayoutParams()).verticalWeight = topHeight;
        ((ConstraintLayout.LayoutParams) this.rightBottomPicView.getLayoutParams()).verticalWeight = bottomHeight;
        sizeInfo.totalHeight = topHeight + bottomHeight;
        sizeInfo.extraHeight = bottomHeight;
        return sizeInfo;
    }

    public final LayoutDimensions applyRowLayout(double widthRatio, int horizontalPadding, ImageSizeInfo sizeInfo, boolean hasBottomImage, LayoutDimensions leftDimensions) {
        LayoutDimensions rightDimensions = new LayoutDimensions();
        // The column's height comes from its combined aspect ratio, and its weight is its width at
        // that height.
        rightDimensions.size = AdjustHeightHelper.calcHeightByRatio(widthRatio, sizeInfo.imageWidth, sizeInfo.totalHeight, horizontalPadding);
        rightDimensions.weight = (int) ((((float) sizeInfo.imageWidth / (float) sizeInfo.totalHeight) * rightDimensions.size));
        // When two images are stacked, the bottom view's top margin adds to the column height.
        int bottomMargin = hasBottomImage ? ((ConstraintLayout.LayoutParams) this.rightBottomPicView.getLayoutParams()).topMargin : ZERO_MARGIN;
        int spacerHeight = leftDimensions.size;
        // If the left height differs from the right height plus the margin, a common height is
        // solved and both weights are rescaled to it. If the left has no height, the right height
        // plus the margin is used and the left weight copies the right one.
        if (spacerHeight > 0) {
            if (rightDimensions.size + bottomMargin != spacerHeight) {
                spacerHeight = computeAdjustedHeight(rightDimensions.size, rightDimensions.weight, horizontalPadding, bottomMargin, spacerHeight);
                leftDimensions.weight = (int) ((float) leftDimensions.weight * spacerHeight / leftDimensions.size);
                rightDimensions.weight = (int) ((float) rightDimensions.weight * (spacerHeight - bottomMargin) / rightDimensions.size);
            }
        } else {
            spacerHeight = rightDimensions.size + bottomMargin;
            leftDimensions.weight = rightDimensions.weight;
        }
        ViewGroup.LayoutParams spacerParams = this.spacer.getLayoutParams();
        spacerParams.height = spacerHeight;
        this.spacer.setLayoutParams(spacerParams);
        return rightDimensions;
    }

    public final int computeHorizontalPadding(boolean hasRightColumn) {
        int horizontalPadding = this.itemView.getPaddingLeft() + this.itemView.getPaddingRight();
        if (hasRightColumn) {
            horizontalPadding += ((ViewGroup.MarginLayoutParams) this.rightTopPicView.getLayoutParams()).leftMargin;
        }
        return horizontalPadding;
    }

    /**
     * Computes (rowHeight/rowWidth*(screenWidth-padding)+topMargin)/(rowHeight/spacerHeight+1) in
     * float. For example, 300, 300, screen 1080, padding 80, margin 20 and spacer 600 give
     * 1020/1.5 = 680.
     */
    public final int computeAdjustedHeight(int rowHeight, int rowWidth, int horizontalPadding, int topMargin, int spacerHeight) {
        int screenWidth = AdjustHeightHelper.getScreenWidth();
        float height = rowHeight;
        return (int) ((height / rowWidth * (screenWidth - horizontalPadding) + topMargin) / (height / spacerHeight + 1.0F));
    }

    /**
     * Each weight is a column's width at the shared height, so the row's width is split in that
     * proportion.
     */
    public final void applyHorizontalWeights(LayoutDimensions leftDimensions, LayoutDimensions rightDimensions) {
        ((ConstraintLayout.LayoutParams) this.leftPicView.getLayoutParams()).horizontalWeight = leftDimensions.weight;
        ((ConstraintLayout.LayoutParams) this.rightTopPicView.getLayoutParams()).horizontalWeight = rightDimensions.weight;
    }

    /**
     * The bean is stored as the tag so onClick can find its link.
     */
    public final void bindImage(ImageView imageView, CrcImageBean imageBean) {
        imageView.setTag(imageBean);
        loadImage(imageView, imageBean.img);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof CrcImageBean) {
            CrcImageBean crcImageBean = (CrcImageBean) tag;
            AppUrlUtils.openUrlIfValid(ActivityUtils.getActivity(this.itemView.getContext()), crcImageBean.link, false);
            // The category is a fixed prefix joined with the data's uiType; the action is the link
            // and the label is the title.
            SATracker.click().category("\u5e7f\u544a\u4f4d" + this.data.uiType).action(crcImageBean.link).label(this.data.title).track(v);
        }
    }

    /**
     * Holds the right column's sizing: the top image width, the stacked height at that width, the
     * top image height, and the scaled bottom height, which stays 0 when there is no bottom image.
     */
    public static class ImageSizeInfo {
        public int imageWidth;
        public int totalHeight;
        public int baseHeight;
        public int extraHeight;

        public ImageSizeInfo() {
            this.imageWidth = 0;
            this.totalHeight = 0;
            this.baseHeight = 0;
            this.extraHeight = 0;
        }
    }

    /**
     * size is a column's height, and weight is its width at that height, later used as a
     * horizontal weight.
     */
    public static class LayoutDimensions {
        public int weight;
        public int size;

        public LayoutDimensions() {
            this.weight = 0;
            this.size = 0;
        }
    }
}
