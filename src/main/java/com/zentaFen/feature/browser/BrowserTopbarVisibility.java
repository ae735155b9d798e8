package com.zentaFen.feature.browser;

final class BrowserTopbarVisibility {

    public final boolean topbarVisible;
    public final boolean statusBarVisible;

    public BrowserTopbarVisibility(boolean topbarVisible, boolean statusBarVisible) {
        this.topbarVisible = topbarVisible;
        this.statusBarVisible = statusBarVisible;
    }

    /**
     * Same as {@link #fromRatio(float, boolean, boolean)} with {@code statusBarWhenShowing} set to {@code false}.
     */
    public static BrowserTopbarVisibility forScroll(float alpha, boolean isHideTopbar) {
        return fromRatio(alpha, isHideTopbar, false);
    }

    /**
     * @param statusBarWhenShowing status bar visibility used when {@code isHideTopbar} is set
     */
    public static BrowserTopbarVisibility fromRatio(float alpha, boolean isHideTopbar, boolean statusBarWhenShowing) {
        if (isHideTopbar) {
            return new BrowserTopbarVisibility(false, statusBarWhenShowing);
        }
        if (alpha == 0) {
            return new BrowserTopbarVisibility(false, true);
        }
        if (alpha == 1) {
            return new BrowserTopbarVisibility(true, false);
        }
        return new BrowserTopbarVisibility(true, true);
    }
}
