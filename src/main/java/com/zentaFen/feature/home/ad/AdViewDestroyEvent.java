/*
 * Posted when the fragment's view is destroyed, so that video holders of the same AdBean stop
 * playback.
 */
package com.zentaFen.feature.home.ad;

public class AdViewDestroyEvent {
    public AdBean adBean;

    public AdViewDestroyEvent(AdBean adBean) {
        this.adBean = adBean;
    }

    public AdBean getAdBean() {
        return adBean;
    }

    public void setAdBean(AdBean adBean) {
        this.adBean = adBean;
    }
}
