/* Stand-in for the Sensors Analytics SDK (com.sensorsdata.analytics.android, a customised build that is not served): written from the app's callers. Events are built and queued here and posted as a batch through the configured HttpPostHooker. */
package com.sensorsdata.analytics.android.sdk;

public class SAConfigOptions {
    public String serverUrl;
    public int autoTrackEventType;
    public int networkTypePolicy;
    public SensorsDataAPI.HttpPostHooker httpPostHooker;
    public int flushBulkSize = 100;
    public int flushInterval = 15000;
    public boolean logEnabled;
    public boolean javaScriptBridgeEnabled;
    public boolean saveDeepLinkInfo;

    public SAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public SAConfigOptions setAutoTrackEventType(int type) {
        this.autoTrackEventType = type;
        return this;
    }

    public SAConfigOptions setNetworkTypePolicy(int policy) {
        this.networkTypePolicy = policy;
        return this;
    }

    public SAConfigOptions setHttpPostHooker(SensorsDataAPI.HttpPostHooker hooker) {
        this.httpPostHooker = hooker;
        return this;
    }

    public SAConfigOptions setFlushBulkSize(int size) {
        this.flushBulkSize = size;
        return this;
    }

    public SAConfigOptions setFlushInterval(int interval) {
        this.flushInterval = interval;
        return this;
    }

    public SAConfigOptions enableLog(boolean enable) {
        this.logEnabled = enable;
        return this;
    }

    public SAConfigOptions enableJavaScriptBridge(boolean enable) {
        this.javaScriptBridgeEnabled = enable;
        return this;
    }

    public SAConfigOptions enableSaveDeepLinkInfo(boolean enable) {
        this.saveDeepLinkInfo = enable;
        return this;
    }

    public boolean isSaveDeepLinkInfo() {
        return saveDeepLinkInfo;
    }
}
