/*
 * Wraps an ad in a mutable event object readable and replaceable through getter and setter.
 */
package com.zentaFen.feature.home.ad;

public class AdPlayErrorEvent {
    public AdBean ad;
    public AdPlayErrorEvent(AdBean ad) {
        this.ad = ad;
    }
    public AdBean getAd() {
        return ad;
    }
    public void setAd(AdBean ad) {
        this.ad = ad;
    }

}
