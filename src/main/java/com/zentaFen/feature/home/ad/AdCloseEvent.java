/*
 * Event reporting that an ad closed and why, with a null reason stored as CLOSED; isForAd matches
 * only the same non-null AdBean instance, so a null ad matches nothing.
 */
package com.zentaFen.feature.home.ad;

public class AdCloseEvent {
    public final AdBean adBean;
    public final AdHomeFragment.FinishReason reason;

    public AdCloseEvent(AdBean adBean, AdHomeFragment.FinishReason reason) {
        this.adBean = adBean;
        this.reason = reason == null ? AdHomeFragment.FinishReason.CLOSED : reason;
    }

    public AdBean getAdBean() {
        return adBean;
    }

    /** 关闭原因，未指定时为CLOSED。 */
    public AdHomeFragment.FinishReason getReason() {
        return reason;
    }

    public boolean isForAd(AdBean tabbar) {
        return this.adBean != null && this.adBean == tabbar;
    }
}
