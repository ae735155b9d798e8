/*
 * Holds the settings for one image load, which a BaseImageLoaderProvider reads: the target view,
 * the source, the placeholder, the cache mode and the priority. Instances come only from Builder,
 * since the constructor is private and copies the builder's values in through Builder's static
 * getters. Width and height are not taken from the builder and can be set only afterwards through
 * setWidth and setHeight.
 */
package com.calneno.shortvideo.imageloader;

import android.widget.ImageView;

/**
 * 图片加载配置
 */

public class ImageLoader<T> {
    public ImageView imageView;          //加载好之后需要显示的ImageView。

    public int placeholderRes;

    public int height;

    public int width;

    /**
     * Typed as T, so any object can be the source; the helpers in ImageLoaderUtil only ever pass a
     * String or a Uri.
     */
    public T source;                    //设置图片地址

    /**
     * Holds one of ImageLoaderUtil's TYPE_ constants; Builder defaults it to TYPE_CIRCLE (2).
     */
    public int cacheMode;

    public int priority;

    public int getHeight() {
        return height;
    }

    public ImageView getImageView() {
        return imageView;
    }


    public int getPlaceholderRes() {
        return placeholderRes;
    }

    public int getCacheMode() {
        return cacheMode;
    }

    public int getWidth() {
        return width;
    }

    public int getPriority() {
        return priority;
    }

    public T getSource() {
        return source;
    }

    /**
     * 设置高度
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 设置宽度
     */
    public void setWidth(int width) {
        this.width = width;
    }

    private ImageLoader(Builder<T> builder) {
        this.cacheMode = Builder.getCacheMode(builder);
        // Builder.getSource returns Object, so this is an unchecked cast back to T; because of
        // erasure a wrong type fails only later, where the source is used as T.
        this.source = (T) Builder.getSource(builder);
        this.placeholderRes = Builder.getPlaceholderRes(builder);
        this.imageView = Builder.getImageView(builder);
        this.priority = Builder.getPriority(builder);
    }

    public static class Builder<T> {
        /**
         * A loader built without setCacheMode gets TYPE_CIRCLE, not TYPE_NORMAL.
         */
        public int cacheMode = ImageLoaderUtil.TYPE_CIRCLE;

        public T source = null;

        public int placeholderRes = 0;

        public ImageView imageView = null;

        public int priority = 0;

        public int width = 0;

        public int height = 0;

        /**
         * The setters return the raw Builder, so after the first call the chain loses T and build
         * yields a raw ImageLoader.
         */
        public Builder setSource(T source) {
            this.source = source;
            return this;
        }

        public Builder setImageView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }


        public Builder setPlaceholderRes(int placeholderRes) {
            this.placeholderRes = placeholderRes;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setCacheMode(int cacheMode) {
            this.cacheMode = cacheMode;
            return this;
        }

        public ImageLoader build() {
            return new ImageLoader(this);
        }

        public static int getCacheMode(Builder builder) {
            return builder.cacheMode;
        }

        public static Object getSource(Builder builder) {
            return builder.source;
        }

        public static int getPlaceholderRes(Builder builder) {
            return builder.placeholderRes;
        }

        public static ImageView getImageView(Builder builder) {
            return builder.imageView;
        }

        public static int getPriority(Builder builder) {
            return builder.priority;
        }
    }
}
