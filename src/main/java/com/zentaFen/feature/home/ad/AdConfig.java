/*
 * Serializable Gson model of one ad slot's settings: an int from the key preload and an id from
 * the key adid.
 */
package com.zentaFen.feature.home.ad;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class AdConfig implements Serializable {
    @SerializedName("preload")
    private int preload;
    @SerializedName("adid")
    private String adId;

    public String getAdId() {
        return adId;
    }

    public int getPreload() {
        return preload;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setPreload(int preload) {
        this.preload = preload;
    }

    /**
     * Wraps the map found under the key android, whose entries map a string key to an AdConfig.
     */
    public static class AdConfigMap implements Serializable {
        @SerializedName("android")
        private Map<String, AdConfig> android;

        public Map<String, AdConfig> getAndroid() {
            return android;
        }

        public void setAndroid(Map<String, AdConfig> android) {
            this.android = android;
        }
    }
}
