package org.apache.cordova.browser.ui;

/**
 * The back button shown while a page loads; a page names it by index
 * (loading_back_style_N): 0 hidden, 1 white, 2 black, 3 white on a background.
 */
public enum LoadingBackStyle {
    HIDDEN(0),
    WHITE(1),
    BLACK(2),
    WHITE_WITH_BACKGROUND(3);

    private final int value;

    LoadingBackStyle(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The style of an index; an unknown index gives WHITE_WITH_BACKGROUND. */
    public static LoadingBackStyle fromValue(int value) {
        for (LoadingBackStyle style : values()) {
            if (style.value == value) {
                return style;
            }
        }
        return WHITE_WITH_BACKGROUND;
    }
}
