package com.calneno.order.photo.compress;

/**
 * 照片压缩参数：压缩质量（0-100）、开关标志及宽高。
 */
public class CompressOption {

    /**
     * 默认压缩质量
     */
    public static final int DEFAULT_QUALITY = 60;

    /**
     * 压缩质量，范围 0-100
     */
    public int quality = DEFAULT_QUALITY;

    /**
     * 开关标志
     */
    public boolean enabled = false;

    /**
     * 最大宽度
     */
    public int maxWidth = 0;

    /**
     * 最大高度
     */
    public int maxHeight = 0;

    /**
     * 使用默认压缩质量
     */
    public CompressOption() {
        // Defaults are quality 60, disabled, and 0 for both max width and max height.
        this(DEFAULT_QUALITY);
    }

    /**
     * 指定压缩质量创建压缩配置
     *
     * @param quality 压缩质量，范围 0-100
     */
    public CompressOption(int quality) {
        this(quality, false);
    }

    /**
     * 指定压缩质量和开关标志创建压缩配置
     *
     * @param quality 压缩质量，范围 0-100
     * @param enabled 开关标志
     */
    public CompressOption(int quality, boolean enabled) {
        this(quality, enabled, 0, 0);
    }

    /**
     * 指定压缩质量、开关标志和最大宽高创建压缩配置
     *
     * @param quality 压缩质量，范围 0-100
     * @param enabled 开关标志
     * @param maxWidth 最大宽度
     * @param maxHeight 最大高度
     */
    public CompressOption(int quality, boolean enabled, int maxWidth, int maxHeight) {
        // Quality goes through setQuality so constructed values are clamped too, e.g. 150 becomes
        // 100. Enabled and the sizes are stored as given, negatives included.
        setQuality(quality);
        this.enabled = enabled;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * 获取压缩质量
     *
     * @return 压缩质量
     */
    public int getQuality() {
        return quality;
    }

    /**
     * 获取开关标志
     *
     * @return 开关标志
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 设置开关标志
     *
     * @param enabled 开关标志
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 获取最大宽度
     *
     * @return 最大宽度
     */
    public int getMaxWidth() {
        return maxWidth;
    }

    /**
     * 获取最大高度
     *
     * @return 最大高度
     */
    public int getMaxHeight() {
        return maxHeight;
    }

    /**
     * 设置最大宽度
     *
     * @param maxWidth 最大宽度
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * 设置最大高度
     *
     * @param maxHeight 最大高度
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * 设置压缩质量，超出范围时截取到 0-100
     *
     * @param quality 压缩质量，范围 0-100
     */
    public void setQuality(int quality) {
        // Examples: -5 gives 0, 101 gives 100, 60 is kept. Only this setter clamps; direct writes
        // to the public field keep the raw value.
        if (quality < 0) {
            this.quality = 0;
        } else if (quality > 100) {
            this.quality = 100;
        } else {
            this.quality = quality;
        }
    }
}
