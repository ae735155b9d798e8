package org.apache.cordova.browser.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.browser.ui.IControllerView;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Hosts one Cordova web view for a screen that is not itself a Cordova activity (an activity or a
 * fragment): it reads config.xml, makes the web view and its plugins, and passes on the screen's
 * lifecycle. Plugins find the controller of their web view through {@link #of(CordovaWebView)}.
 */
public abstract class CordovaController {
    private static final String TAG = "CordovaController";

    private static final Map<CordovaWebView, WeakReference<CordovaController>> CONTROLLERS = new WeakHashMap<>();

    protected final Activity mActivity;
    protected CordovaPreferences preferences;
    protected ArrayList<PluginEntry> pluginEntries;
    protected String launchUrl;
    protected CordovaWebView appView;
    protected CordovaInterfaceImpl cordovaInterface;
    protected boolean keepRunning = true;
    protected IControllerView mControllerView;
    private String mLastUrl;

    public CordovaController(@NonNull Activity activity) {
        mActivity = activity;
    }

    /** The controller that hosts this web view, or null. */
    public static CordovaController of(CordovaWebView webView) {
        if (webView == null) {
            return null;
        }
        synchronized (CONTROLLERS) {
            WeakReference<CordovaController> controller = CONTROLLERS.get(webView);
            return controller == null ? null : controller.get();
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    public IControllerView getControllerView() {
        return mControllerView;
    }

    public void setControllerView(IControllerView controllerView) {
        mControllerView = controllerView;
    }

    public CordovaWebView getCordovaWebView() {
        return appView;
    }

    public CordovaInterfaceImpl getCordovaInterface() {
        return cordovaInterface;
    }

    public CordovaPreferences getPreferences() {
        if (preferences == null) {
            loadConfig();
        }
        return preferences;
    }

    /** Reads res/xml/config.xml: the preferences and the plugins. */
    protected void loadConfig() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(mActivity);
        preferences = parser.getPreferences();
        preferences.setPreferencesBundle(mActivity.getIntent() == null ? null : mActivity.getIntent().getExtras());
        launchUrl = parser.getLaunchUrl();
        pluginEntries = parser.getPluginEntries();
    }

    /** Makes the web view with its plugins; the views must have been created first. */
    public void init() {
        if (preferences == null) {
            loadConfig();
        }
        if (cordovaInterface == null) {
            cordovaInterface = makeCordovaInterface();
        }
        appView = makeWebView();
        synchronized (CONTROLLERS) {
            CONTROLLERS.put(appView, new WeakReference<>(this));
        }
        createViews();
        if (!appView.isInitialized()) {
            appView.init(cordovaInterface, pluginEntries, preferences);
        }
        cordovaInterface.onCordovaInit(appView.getPluginManager());
    }

    protected CordovaInterfaceImpl makeCordovaInterface() {
        return new CordovaInterfaceImpl((AppCompatActivity) mActivity) {
            @Override
            public Object onMessage(String id, Object data) {
                return CordovaController.this.onMessage(id, data);
            }
        };
    }

    public CordovaWebView makeWebView() {
        return new CordovaWebViewImpl(makeWebViewEngine());
    }

    public abstract CordovaWebViewEngine makeWebViewEngine();

    /** Sets up the made web view's views; called by init before the plugins start. */
    public abstract void createViews();

    public void loadUrl(String url) {
        if (appView == null) {
            init();
        }
        mLastUrl = url;
        appView.loadUrlIntoView(url, true);
    }

    /** Loads the current page again, or the last URL asked for when none is shown. */
    public void reload() {
        if (appView == null) {
            return;
        }
        String url = appView.getUrl();
        if (url == null && mLastUrl != null) {
            appView.loadUrlIntoView(mLastUrl, true);
        } else if (appView.getView() instanceof WebView) {
            ((WebView) appView.getView()).reload();
        }
    }

    /** The screen is shown again (keyguard: the device was only locked). */
    public void onPageResume(boolean keyguardEnabled) {
    }

    public void onStart() {
        if (appView != null) {
            appView.handleStart();
        }
    }

    public void onResume() {
        if (appView != null) {
            appView.handleResume(keepRunning);
        }
    }

    public void onPause() {
        if (appView != null) {
            appView.handlePause(keepRunning);
        }
    }

    public void onStop() {
        if (appView != null) {
            appView.handleStop();
        }
    }

    public void onDestroy() {
        if (appView != null) {
            appView.handleDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        if (appView != null) {
            appView.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (cordovaInterface != null) {
            cordovaInterface.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (cordovaInterface == null) {
            return;
        }
        try {
            cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (JSONException e) {
            LOG.d(TAG, "JSONException: Parameters fed into the method are not valid");
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (cordovaInterface != null) {
            cordovaInterface.onSaveInstanceState(outState);
        }
    }

    /** The web view could not load failingUrl. */
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        LOG.e(TAG, "onReceivedError " + errorCode + " " + description + " " + failingUrl);
    }

    /** Messages the engine and its plugins send to the host. */
    public Object onMessage(String id, Object data) {
        if ("onReceivedError".equals(id) && data instanceof JSONObject) {
            JSONObject d = (JSONObject) data;
            onReceivedError(d.optInt("errorCode"), d.optString("description"), d.optString("url"));
        } else if ("exit".equals(id)) {
            mActivity.finish();
        }
        return null;
    }
}
