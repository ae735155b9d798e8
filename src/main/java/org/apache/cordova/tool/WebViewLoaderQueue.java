/*
 * Returns one shared instance of this subclass through a double-checked lock on
 * NetServerApi.class.
 */
package org.apache.cordova.tool;

import com.zentaFen.network.xapi.NetServerApi;

public class WebViewLoaderQueue extends org.apache.cordova.browser.loader.WebViewLoaderQueue {
    private WebViewLoaderQueue() {
    }

    public static WebViewLoaderQueue getInstance() {
        // The inherited static is replaced when it is null or holds an instance of a different
        // class.
        if (sWebViewLoaderQueue == null || !(sWebViewLoaderQueue instanceof WebViewLoaderQueue)) {
            synchronized (NetServerApi.class) {
                if (sWebViewLoaderQueue == null || !(sWebViewLoaderQueue instanceof WebViewLoaderQueue)) {
                    sWebViewLoaderQueue = new WebViewLoaderQueue();
                }
            }
        }
        return (WebViewLoaderQueue) sWebViewLoaderQueue;
    }
}
