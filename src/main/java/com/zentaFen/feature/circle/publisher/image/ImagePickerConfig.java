/*
 * Serializable settings for an image picker: whether to skip it, submit button texts, a selection
 * limit, whether no image is allowed, and quality, size and dimension targets for picked images.
 */
package com.zentaFen.feature.circle.publisher.image;

import android.graphics.Point;

import com.calneno.common.util.ScreenUtils;

import java.io.Serializable;

public class ImagePickerConfig implements Serializable {

    public boolean skipImagePicker;//是否跳过图片选择器
    public String submitText;//提交按钮的文案
    public String submitText2;//提交按钮的文案
    public Integer maxLimit = 9;//图片选择的最大数量
    public boolean nullable;//图片是否可以为空

    public int expectQuality;//图片质量
    public int expectSize;//图片大小
    public int maxHeight;//图片最大高度
    public int maxWidth;//图片最大宽度

    /**
     * Maximum height and width default to the screen size and expectSize to 250000; expectQuality
     * stays 0 until set.
     */
    public ImagePickerConfig() {
        Point point = ScreenUtils.getScreenSize();
        maxHeight = point.y;
        maxWidth = point.x;
        expectSize = 250000;
    }

    /**
     * A null maxLimit is not treated as zero here, while getMaxLimit maps null back to the default
     * 9.
     */
    public boolean isMaxLimitZero() {
        return maxLimit != null && maxLimit <= 0;
    }

    public int getMaxLimit() {
        return maxLimit == null ? 9 : maxLimit;
    }

}
