/*
 * Carries an ad and a visibility flag; the one-argument constructor defaults visibility to true,
 * and the ad cannot be replaced after construction.
 */
package com.zentaFen.feature.home.ad;

public class AdSubIconEvent {
    public final AdBean ad;
    public boolean visible;
    public AdSubIconEvent(AdBean ad) {
        this.ad = ad;
        this.visible = true;
    }
    public AdBean getAd() {
        return ad;
    }
    public boolean isVisible() {
        return visible;
    }
    public AdSubIconEvent(AdBean ad, boolean visible) {
        this.ad = ad;
        this.visible = visible;
    }

}
