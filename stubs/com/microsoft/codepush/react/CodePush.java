/*
 * Stand-in for the customised react-native-code-push entry class (com.microsoft.codepush.react),
 * written from its callers in com.calneno.react.center. It keeps one deployment's packages in
 * files/CodePush_<deployment key>/ through CodePushUpdateManager, answers which bundle file to
 * load, and records a pending update in SharedPreferences. It contributes no native modules.
 */
package com.microsoft.codepush.react;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.react.ReactHost;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class CodePush implements ReactPackage {

    public static final String ASSETS_BUNDLE_PREFIX = "assets://";
    public static final String PREFERENCES = "CodePush";
    public static final String PENDING_UPDATE_KEY = "CODE_PUSH_PENDING_UPDATE_";
    public static final String RUNTIME_VERSION_META = "CodePushRuntimeVersion";

    private final Context context;
    private String deploymentKey;
    private String serverUrl;
    private boolean isDebugMode;
    private CodePushUpdateManager updateManager;
    private Runnable invalidateCurrentInstanceHandler;
    private ReactInstanceManager reactInstanceManager;
    private ReactHost reactHost;

    public CodePush(String deploymentKey, Context context, boolean isDebugMode, String serverUrl) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        reset(serverUrl, deploymentKey, isDebugMode);
    }

    /** Points this instance at another deployment (its own package folder); null keeps the server URL. */
    public void reset(String serverUrl, String deploymentKey, boolean isDebugMode) {
        if (serverUrl != null) {
            this.serverUrl = serverUrl;
        }
        this.deploymentKey = deploymentKey;
        this.isDebugMode = isDebugMode;
        String folder = "CodePush_" + (TextUtils.isEmpty(deploymentKey) ? "default"
                : deploymentKey.replaceAll("[^A-Za-z0-9._-]", "_"));
        this.updateManager = new CodePushUpdateManager(new File(context.getFilesDir(), folder).getAbsolutePath());
    }

    /**
     * An update still marked as loading when init runs never reported success on its last start:
     * it is rolled back and the live instance invalidated.
     */
    public void init() {
        JSONObject pending = getPendingUpdate();
        if (pending != null && pending.optBoolean("isLoading", false)) {
            try {
                updateManager.rollbackPackage();
            } catch (IOException e) {
                CodePushUtils.log("Rollback failed: " + e.getMessage());
            }
            removePendingUpdate();
            if (invalidateCurrentInstanceHandler != null) {
                invalidateCurrentInstanceHandler.run();
            }
        }
    }

    public String getJSBundleFile(String assetsBundleFileName) {
        String packageBundle = updateManager.getCurrentPackageBundlePath(assetsBundleFileName);
        if (packageBundle != null) {
            return packageBundle;
        }
        return ASSETS_BUNDLE_PREFIX + assetsBundleFileName;
    }

    public CodePushUpdateManager getUpdateManager() {
        return updateManager;
    }

    public String getDeploymentKey() {
        return deploymentKey;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public boolean isDebugMode() {
        return isDebugMode;
    }

    public String getAppVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public long getBinaryResourcesModifiedTime() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }

    /** The app's "CodePushRuntimeVersion" meta-data, or null when it declares none. */
    public String getRuntimeVersion() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(RUNTIME_VERSION_META);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void savePendingUpdate(String packageHash, boolean isLoading) {
        JSONObject pending = new JSONObject();
        try {
            pending.put("hash", packageHash);
            pending.put("isLoading", isLoading);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        getPreferences().edit().putString(PENDING_UPDATE_KEY + deploymentKey, pending.toString()).apply();
    }

    public JSONObject getPendingUpdate() {
        String value = getPreferences().getString(PENDING_UPDATE_KEY + deploymentKey, null);
        if (value == null) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getPendingUpdateHash() {
        JSONObject pending = getPendingUpdate();
        return pending == null ? null : pending.optString("hash", null);
    }

    public void removePendingUpdate() {
        getPreferences().edit().remove(PENDING_UPDATE_KEY + deploymentKey).apply();
    }

    /** Deletes every package of this deployment and its pending update. */
    public boolean clearUpdates() {
        updateManager.clearUpdates();
        removePendingUpdate();
        return !new File(updateManager.getCodePushPath()).exists();
    }

    public void setInvalidateCurrentInstanceHandler(Runnable handler) {
        this.invalidateCurrentInstanceHandler = handler;
    }

    public void setReactInstanceManager(ReactInstanceManager reactInstanceManager) {
        this.reactInstanceManager = reactInstanceManager;
    }

    public void setReactHost(ReactHost reactHost) {
        this.reactHost = reactHost;
    }

    public ReactHost getReactHost() {
        return reactHost;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
