/*
 * Carries the settings for one image request: caching, priority, decode format, scaling mode,
 * placeholder, error and fallback resource ids, target size, and opaque transform and extra
 * objects. The only constructor copies every value from a Builder, whose setters hold the defaults
 * and keep centerCrop and fitCenter opposite. Fields stay public, so code holding an option can
 * still change the non-final ones after build().
 */
package com.calneno.common.framework.imageload;

/**
 * The type Image load option.
 */
public class ImageLoadOption {

    //=====================基础属性, 需要获取========================
    public boolean memoryCache = true;
    /**
     * These initial values are overwritten by the constructor, so the defaults that take effect
     * are the Builder's.
     */
    public DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.RESULT;
    public Priority priority = Priority.NORMAL;
    public DecodeFormat decodeFormat = DecodeFormat.RGB_565;
    public boolean centerCrop = true;
    public boolean fitCenter;
    /**
     * Builder leaves this and errorId at 0 unless set; fallbackId, width and height default to -1
     * instead.
     */
    public final int placeholderId;
    public int fallbackId = -1;
    public final int errorId;
    public int width = -1;
    public int height = -1;
    /**
     * True only when Builder.setDiskCacheStrategy was called, which tells an explicit RESULT apart
     * from the default RESULT.
     */
    public boolean diskStrategySet;

    public int getFallbackId() {
        return fallbackId;
    }

    public int getErrorId() {
        return errorId;
    }

    public int getPlaceholderId() {
        return placeholderId;
    }

    public Priority getPriority() {
        return priority;
    }

    public DecodeFormat getDecodeFormat() {
        return decodeFormat;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public DiskCacheStrategy getDiskCacheStrategy() {
        return diskCacheStrategy;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }

    public boolean isFitCenter() {
        return fitCenter;
    }

    public boolean isDiskStrategySet() {
        return diskStrategySet;
    }

    public boolean isMemoryCache() {
        return memoryCache;
    }
    //=====================基础属性, 需要获取========================

    public final Object[] transforms;
    /**
     * Both arrays are held by reference from the Builder, so a builder and every option built from
     * it share the same arrays.
     */
    public final Object[] extras;

    /**
     * Returns the stored array itself; writing to an element changes it for every holder.
     */
    public Object[] getTransforms() {
        return transforms;
    }

    public Object[] getExtras() {
        return extras;
    }

    /**
     * Reads each Builder field through its static getter; this is the only path that fills the
     * final fields.
     */
    public ImageLoadOption(Builder builder) {
        placeholderId = Builder.getPlaceholderId(builder);
        errorId = Builder.getErrorId(builder);
        memoryCache = Builder.isMemoryCache(builder);
        diskCacheStrategy = Builder.getDiskCacheStrategy(builder);
        diskStrategySet = Builder.isDiskStrategySet(builder);
        priority = Builder.getPriority(builder);
        decodeFormat = Builder.getDecodeFormat(builder);
        centerCrop = Builder.isCenterCrop(builder);
        fitCenter = Builder.isFitCenter(builder);
        fallbackId = Builder.getFallbackId(builder);
        width = Builder.getWidth(builder);
        height = Builder.getHeight(builder);
        transforms = Builder.getTransforms(builder);
        extras = Builder.getExtras(builder);
    }

    /**
     * 解码保存RGB格式 <br/>
     * RGB_565: total 16 bits(2 bytes), 5 bits for R, 6 bits for G ,5 bits for B <br/>
     * ARGB_8888: total 32 bits(4 bytes),  8 bits for alpha, 8 bits for R, 8 bits for G, 8 bits for B <br/>
     */
    public enum DecodeFormat {
        RGB_565,
        ARGB_8888
    }

    /**
     * 执行顺序依次为 HIGH NORMAL LOW
     */
    public enum Priority {
        //快速
        HIGH,
        //默认
        NORMAL,
        //慢的
        LOW
    }

    /**
     * 是否允许将图片在本地缓存
     */
    public enum DiskCacheStrategy {
        //都不缓存, 直接内存
        NONE,
        //缓存原始文件对应的加工过后的文件, 例如裁剪、缩放、应用圆角等等来作为本地缓存
        RESULT,
        //只缓存原始的Data
        SOURCE,
        //都缓存, 即 SOURCE 和 RESULT
        ALL
    }

    /**
     * Setters return the builder for chaining; build() can be called repeatedly and each call
     * produces a new option from the current values.
     */
    public static final class Builder {
        /**
         * Stay null unless setTransforms or setExtras is called.
         */
        public Object[] transforms;
        public Object[] extras;
        public int placeholderId;
        public int errorId;
        public boolean memoryCache = true;
        public DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.RESULT;
        public Priority priority = Priority.NORMAL;
        public DecodeFormat decodeFormat = DecodeFormat.RGB_565;
        //是否使用 centerCrop 裁剪, 与 fitCenter 互斥
        public boolean centerCrop = true;
        public boolean fitCenter;
        public int fallbackId = -1;
        public int width = -1;
        public int height = -1;
        public boolean diskStrategySet;

        /**
         * Static getters used by the ImageLoadOption constructor to copy each field.
         */
        public static DecodeFormat getDecodeFormat(Builder builder) {
            return builder.decodeFormat;
        }

        public static DiskCacheStrategy getDiskCacheStrategy(Builder builder) {
            return builder.diskCacheStrategy;
        }

        public static int getWidth(Builder builder) {
            return builder.width;
        }

        public static int getHeight(Builder builder) {
            return builder.height;
        }

        public static int getErrorId(Builder builder) {
            return builder.errorId;
        }

        public static int getPlaceholderId(Builder builder) {
            return builder.placeholderId;
        }

        public static boolean isDiskStrategySet(Builder builder) {
            return builder.diskStrategySet;
        }

        public static boolean isCenterCrop(Builder builder) {
            return builder.centerCrop;
        }

        public static boolean isFitCenter(Builder builder) {
            return builder.fitCenter;
        }

        public static boolean isMemoryCache(Builder builder) {
            return builder.memoryCache;
        }

        public static int getFallbackId(Builder builder) {
            return builder.fallbackId;
        }

        public static Priority getPriority(Builder builder) {
            return builder.priority;
        }

        public static Object[] getTransforms(Builder builder) {
            return builder.transforms;
        }

        public static Object[] getExtras(Builder builder) {
            return builder.extras;
        }

        /**
         * 是否缓存至内存中, 默认{@code true}
         */
        public Builder setMemoryCache(boolean memoryCache) {
            this.memoryCache = memoryCache;
            return this;
        }

        /**
         * 设置加载图片过程中显示的占位图片
         */
        public Builder setPlaceholderId(int placeholderId) {
            this.placeholderId = placeholderId;
            return this;
        }

        public ImageLoadOption build() {
            return new ImageLoadOption(this);
        }

        public Builder setDecodeFormat(DecodeFormat decodeFormat) {
            this.decodeFormat = decodeFormat;
            return this;
        }

        /**
         * 设置磁盘缓存策略, 默认 {@link DiskCacheStrategy#RESULT}
         *
         * @see DiskCacheStrategy
         */
        public Builder setDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
            this.diskCacheStrategy = diskCacheStrategy;
            // Any call marks the strategy as set, including one passing the default value.
            diskStrategySet = true;
            return this;
        }

        /**
         * 设置显示宽度, 默认 -1
         *
         * @see #setHeight(int)
         */
        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        /**
         * 设置显示高度, 默认 -1
         *
         * @see #setWidth(int)
         */
        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * 加载图片发生错误时显示的图片.
         */
        public Builder setErrorId(int errorId) {
            this.errorId = errorId;
            return this;
        }

        /**
         * 是否使用 centerCrop 裁剪.
         * 默认{@code true} ; 与{@link ImageLoadOption.Builder#setFitCenter(boolean)} 互斥.
         *
         * @param centerCrop centerCrop
         */
        public Builder setCenterCrop(boolean centerCrop) {
            // Setting one scaling mode clears the other, e.g. setCenterCrop(false) turns fitCenter
            // on, so through these setters exactly one of the two is true and the last call wins.
            this.centerCrop = centerCrop;
            this.fitCenter = !centerCrop;
            return this;
        }

        /**
         * 是否使用 fitCenter 缩放.
         * 默认{@code false} ; 与{@link ImageLoadOption.Builder#setCenterCrop(boolean)} 互斥.
         *
         * @param fitCenter fitCenter
         */
        public Builder setFitCenter(boolean fitCenter) {
            // Mirror of setCenterCrop: setFitCenter(true) gives fitCenter true and centerCrop
            // false; setFitCenter(false) restores centerCrop.
            this.fitCenter = fitCenter;
            this.centerCrop = !fitCenter;
            return this;
        }

        /**
         * 当要加载的图片地址为{@code null} 时显示的图片.
         */
        public Builder setFallbackId(int fallbackId) {
            this.fallbackId = fallbackId;
            return this;
        }

        /**
         * 设置加载优先级, 默认 {@link ImageLoadOption.Priority#NORMAL}
         */
        public Builder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        /**
         * 设置图片变换操作, 例如圆形、圆角
         */
        public Builder setTransforms(Object[] transforms) {
            // Stores the caller's array without copying or checking its contents.
            this.transforms = transforms;
            return this;
        }

        /**
         * 扩展参数
         */
        public Builder setExtras(Object[] extras) {
            this.extras = extras;
            return this;
        }
    }
}
