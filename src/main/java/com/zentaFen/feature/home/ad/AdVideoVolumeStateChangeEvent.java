/*
 * Carries a volume toggle from the fragment's button to the video holders; the AdBean selects
 * which ad's holders apply it.
 */
package com.zentaFen.feature.home.ad;

public class AdVideoVolumeStateChangeEvent {
    public final boolean volumeOn;
    public final AdBean adBean;

    public AdVideoVolumeStateChangeEvent(boolean volumeOn, AdBean adBean) {
        this.volumeOn = volumeOn;
        this.adBean = adBean;
    }

    public AdBean getAdBean() {
        return adBean;
    }

    public boolean isVolumeOn() {
        return volumeOn;
    }
}
