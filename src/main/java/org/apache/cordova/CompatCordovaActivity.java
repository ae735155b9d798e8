package org.apache.cordova;

/**
 * The Cordova activity of the app's own web screens. Such a screen lays out and makes its web
 * views itself (setting appView and calling its init with cordovaInterface, pluginEntries and
 * preferences) rather than taking the engine's full-screen web view.
 */
public abstract class CompatCordovaActivity extends CordovaActivity {
}
