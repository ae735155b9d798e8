package com.zentaFen.model;

import org.apache.cordova.CordovaWebView;

import java.util.List;

/** Tabs that a web page asks its browser screen to show, one web page each. */
public class MoreTabsEvent {
    public CordovaWebView cordovaWebView;
    public List<DataEntity> data;

    public CordovaWebView getCordovaWebView() {
        return cordovaWebView;
    }

    public void setCordovaWebView(CordovaWebView cordovaWebView) {
        this.cordovaWebView = cordovaWebView;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public static class DataEntity {
        public String title;
        public String url;
        public boolean active;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }
}
