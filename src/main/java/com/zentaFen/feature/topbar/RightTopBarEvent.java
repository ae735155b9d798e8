/*
 * Carries the settings for one right-hand topbar button as a CordovaEvent: an image, a text or an
 * icon label, plus width, height, text size and a label, all read and written through plain
 * getters and setters.
 */
package com.zentaFen.feature.topbar;

import com.zentaFen.model.CordovaEvent;

public class RightTopBarEvent extends CordovaEvent {
    /**
     * These string constants equal the names of the image, text and iconLabel fields.
     */
    public static final String IMAGE = "image";
    public static final String TEXT = "text";
    public static final String ICON_LABEL = "iconLabel";
    public String image;
    public String text;
    public String iconLabel;
    /**
     * These are plain ints with no unit given here, and they are zero when unset.
     */
    public int width;
    public int height;
    public int textSize;
    public String label;

    public int getTextSize() {
        return textSize;
    }

    public int getHeight() {
        return height;
    }

    public String getIconLabel() {
        return iconLabel;
    }

    public int getWidth() {
        return width;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public String getLabel() {
        return label;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIconLabel(String iconLabel) {
        this.iconLabel = iconLabel;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
