package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's callback context: the engine's one (one page call, answered once unless kept) plus the
 * action it answers and the listener channel. A page registers a listener by giving its call a
 * callback id that starts with {@link #LISTENER_ID_PREFIX}; such a callback stays open for events.
 */
public class CallbackContext {
    private static final String LOG_TAG = "CordovaPlugin";

    public static final String LISTENER_ID_PREFIX = "listener";

    private final String callbackId;
    private final CordovaWebView webView;
    private String action;
    protected boolean finished;
    private int changingThreads;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isChangingThreads() {
        return changingThreads > 0;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /** True when the page registered this call as a listener, which stays open for events. */
    public boolean hasListener() {
        return callbackId != null && callbackId.startsWith(LISTENER_ID_PREFIX);
    }

    public void sendPluginResult(PluginResult pluginResult) {
        synchronized (this) {
            if (finished) {
                LOG.w(LOG_TAG, "Attempted to send a second callback for ID: " + callbackId + "\nResult was: " + pluginResult.getMessage());
                return;
            }
            finished = !pluginResult.getKeepCallback();
        }
        webView.sendPluginResult(pluginResult, callbackId);
    }

    /** Sends a success result; keep leaves the callback open for more results. */
    public void success(String message, boolean keep) {
        PluginResult result = new PluginResult(PluginResult.Status.OK, message);
        result.setKeepCallback(keep);
        sendPluginResult(result);
    }

    /** Sends an event to the page's listener; continuous leaves it open for more events. */
    public void listener(String message, boolean continuous) {
        success(message, continuous);
    }

    public void success(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(JSONArray message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(byte[] message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(int message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success() {
        sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }

    public void error(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }

    public void error(int message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }
}
