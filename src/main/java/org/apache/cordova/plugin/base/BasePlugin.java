package org.apache.cordova.plugin.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.browser.controller.CordovaController;
import org.apache.cordova.browser.controller.LCEWebViewController;
import org.apache.cordova.browser.ui.IControllerView;
import org.json.JSONException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the app's plugins. It remembers the latest page call of each action, so a plugin can
 * answer an action later by its name ({@link #success}) and push events to a page that listens
 * on it ({@link #listener}, {@link #hasListener}).
 */
public abstract class BasePlugin extends CordovaPlugin {

    private final Map<String, CallbackContext> callbackContexts = new ConcurrentHashMap<>();

    /** The plugin of this class that serves the given web view, created on first use; or null. */
    public static <T extends CordovaPlugin> T getInstance(CordovaWebView webView, Class<T> cls) {
        if (webView == null || webView.getPluginManager() == null) {
            return null;
        }
        PluginManager pluginManager = webView.getPluginManager();
        for (PluginEntry entry : pluginManager.getPluginEntries()) {
            if (cls.getName().equals(entry.pluginClass) || cls.isInstance(entry.plugin)) {
                CordovaPlugin plugin = pluginManager.getPlugin(entry.service);
                if (cls.isInstance(plugin)) {
                    return cls.cast(plugin);
                }
            }
        }
        return null;
    }

    @Override
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        callbackContext.setAction(action);
        callbackContexts.put(action, callbackContext);
        return super.execute(action, rawArgs, callbackContext);
    }

    /** Unknown actions are not handled; the engine then tells the page so. */
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    /** Answers the latest call of action and closes it. */
    public void success(String action, String message) {
        success(action, message, false);
    }

    /** Answers the latest call of action; keep leaves it open for more results. */
    public void success(String action, String message, boolean keep) {
        CallbackContext callbackContext = callbackContexts.get(action);
        if (callbackContext != null) {
            callbackContext.success(message, keep);
        }
    }

    /** True when the latest call of action registered a listener that is still open. */
    public boolean hasListener(String action) {
        CallbackContext callbackContext = callbackContexts.get(action);
        return callbackContext != null && callbackContext.hasListener() && !callbackContext.isFinished();
    }

    /** Sends an event to the page's listener on action, keeping it open; nothing without one. */
    public void listener(String action, String message) {
        listener(action, message, true);
    }

    /** Sends an event to the page's listener on action; continuous keeps it open for more. */
    public void listener(String action, String message, boolean continuous) {
        CallbackContext callbackContext = callbackContexts.get(action);
        if (callbackContext != null && callbackContext.hasListener()) {
            callbackContext.listener(message, continuous);
        }
    }

    /** The controller that hosts this plugin's web view (a page shown by a controller), or null. */
    public LCEWebViewController getWebViewController() {
        CordovaController controller = CordovaController.of(webView);
        return controller instanceof LCEWebViewController ? (LCEWebViewController) controller : null;
    }

    /** The screen (activity or fragment) that shows this plugin's page through a controller, or null. */
    public IControllerView getHost() {
        CordovaController controller = CordovaController.of(webView);
        return controller == null ? null : controller.getControllerView();
    }

    /** True when the plugin handled the back key itself. */
    public boolean onBackPressed() {
        return false;
    }

    public void runOnUiThread(Runnable action) {
        Activity activity = cordova.getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    /** The view of the page that hosts this plugin's web view, nearest first, then the activity's. */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        View view = webView != null ? webView.getView() : null;
        ViewParent parent = view != null ? view.getParent() : null;
        while (parent instanceof View) {
            View found = ((View) parent).findViewById(id);
            if (found != null) {
                return (T) found;
            }
            parent = parent.getParent();
        }
        Activity activity = cordova.getActivity();
        return activity != null ? (T) activity.findViewById(id) : null;
    }
}
