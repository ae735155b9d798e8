/*
 * Event telling whether the close button for one ad should be visible; isForAd matches only the
 * very same non-null AdBean instance, not an equal copy.
 */
package com.zentaFen.feature.home.ad;

public class AdCloseButtonEvent {
    public final AdBean adBean;
    public final boolean visible;

    public AdCloseButtonEvent(AdBean adBean, boolean visible) {
        this.adBean = adBean;
        this.visible = visible;
    }

    public AdBean getAdBean() {
        return adBean;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isForAd(AdBean tabbar) {
        return this.adBean != null && this.adBean == tabbar;
    }
}
