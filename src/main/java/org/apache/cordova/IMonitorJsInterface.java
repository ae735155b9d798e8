package org.apache.cordova;

/**
 * Page monitoring reports that a web page sends through its native bridge (JSON text).
 */
public interface IMonitorJsInterface {

    void onMonitorLoadError(String json);

    void onMonitorResourceTiming(String json);
}
