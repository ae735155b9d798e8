package com.calneno.react.center;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactContext;
import com.microsoft.codepush.react.CodePush;
import com.microsoft.codepush.react.CodePushUpdateManager;
import com.microsoft.codepush.react.FileUtils;
import com.calneno.react.center.test.RNDebugConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide registry of the RN bundles: the bundle configuration the ZZCRNCenter bundle saves,
 * each bundle's state and deployment, one CodePush per deployment key, the shared launch options
 * every page copies into "nativeCommonProps", and the routing of rn/<Bundle> URLs to the
 * Callback. init(Application) must run before any other call.
 */
public final class RNCenter {

    public static final String PREFERENCES = "RNCenter";
    public static final String SYNC_EVENT = "RNCenterSync";
    public static final String KEY_DEPLOYMENT_PREFIX = "rn_deployment_name_";
    public static final String KEY_SERVER_URL = "serverUrl";
    public static final String KEY_PENDING_HASH = "pendingHash";
    public static final String KEY_RUNNING_HASH = "runningHash";

    private static final RNCenter INSTANCE = new RNCenter();

    private Application application;
    private final Bundle launchOptions = new Bundle();
    private Callback callback = new Callback() {
    };
    RNCenterHost host;
    private ReactContext centerReactContext;
    private final Map<String, CodePush> codePushes = new HashMap<>();
    private final Set<String> runningBundles = new HashSet<>();

    private RNCenter() {
    }

    public static RNCenter getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application and fills the launch options with the app version, the system type
     * and the debug props of the default bundle.
     */
    public synchronized void init(Application application) {
        this.application = application;
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            launchOptions.putString("_ver", info.versionName);
        } catch (Exception ignored) {
        }
        launchOptions.putString("_sys_type", "android");
        RNDebugConfig.applyDefaultDebugProps();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

    /**
     * Creates the ZZCRNCenter host once and starts its background surface; a failed start is only
     * logged (as RNCenterHost's reload does), so the app's start goes on.
     */
    public synchronized RNCenterHost startCenterHost() {
        if (host == null) {
            host = new RNCenterHost(application);
            try {
                host.getOrCreateReactHost(application).start();
                host.ensureBackgroundSurfaceStarted();
            } catch (Exception | LinkageError e) {
                // LinkageError: React Native's native libraries could not be loaded.
                Log.d("RNCenter", "startCenterHost failed: " + e);
            }
        }
        return host;
    }

    @Nullable
    public RNCenterHost getHost() {
        return host;
    }

    public Application getApplication() {
        return application;
    }

    public SharedPreferences getPreferences() {
        return application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public Bundle getLaunchOptions() {
        return launchOptions;
    }

    public boolean getDebuggable() {
        return application != null
                && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isDebugMode() {
        return getDebuggable();
    }

    /** Developer support (Metro) for a host: only in a debuggable app, for the bundle picked for it. */
    public boolean isDevModeEnabled(String hostKey) {
        return getDebuggable() && !TextUtils.isEmpty(hostKey) && RNUtils.isDeveloperSupportBundle(hostKey);
    }

    // ---- configuration ----

    /** The configuration last saved by the center bundle ("bundles", "bundleMap", "serverUrl"), or null. */
    @Nullable
    public JSONObject getConfiguration() {
        String value = getPreferences().getString(RNConstants.bundleConfigurationKey, null);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (Exception e) {
            return null;
        }
    }

    public void setConfiguration(JSONObject configuration) {
        getPreferences().edit().putString(RNConstants.bundleConfigurationKey, configuration.toString()).apply();
    }

    /** The android entry of the bundle in the configuration: bundleMap first, then the bundles list. */
    @Nullable
    public JSONObject getBundleEntry(String bundleName) {
        JSONObject configuration = getConfiguration();
        if (configuration == null || TextUtils.isEmpty(bundleName)) {
            return null;
        }
        JSONObject bundleMap = configuration.optJSONObject(RNConstants.bundleMapKey);
        if (bundleMap != null && bundleMap.optJSONObject(bundleName) != null) {
            return bundleMap.optJSONObject(bundleName);
        }
        JSONArray bundles = configuration.optJSONArray("bundles");
        if (bundles != null) {
            for (int i = 0; i < bundles.length(); i++) {
                JSONObject bundle = bundles.optJSONObject(i);
                if (bundle != null && bundleName.equals(bundle.optString(RNConstants.bundleNameKey))
                        && "android".equalsIgnoreCase(bundle.optString(RNConstants.osKey, "android"))) {
                    return bundle;
                }
            }
        }
        return null;
    }

    public String getDeploymentNameFor(String bundleName) {
        return getPreferences().getString(KEY_DEPLOYMENT_PREFIX + bundleName, RNConstants.productionEnvName);
    }

    public void setDeploymentNameFor(String bundleName, String deploymentName) {
        getPreferences().edit().putString(KEY_DEPLOYMENT_PREFIX + bundleName, deploymentName).apply();
    }

    /**
     * "Staging" or "Production" (empty: the bundle's chosen deployment) is looked up in the bundle's
     * entry (stagingKey / productionKey, else deploymentKey); any other value is taken as the key.
     */
    @Nullable
    public String resolveDeploymentKey(Context context, String bundleName, @Nullable String appName, @Nullable String environment) {
        String env = TextUtils.isEmpty(environment) ? getDeploymentNameFor(bundleName) : environment;
        boolean staging = RNConstants.stagingEnvName.equalsIgnoreCase(env);
        if (!staging && !RNConstants.productionEnvName.equalsIgnoreCase(env)) {
            return env;
        }
        JSONObject entry = getBundleEntry(bundleName);
        if (entry == null) {
            return null;
        }
        String key = entry.optString(staging ? RNConstants.stagingKeyField : RNConstants.productionKeyField, null);
        return TextUtils.isEmpty(key) ? entry.optString(RNConstants.deploymentKeyField, null) : key;
    }

    public String getBundleDeploymentKey(Context context, String bundleName) {
        return resolveDeploymentKey(context, bundleName, null, null);
    }

    public String getCenterDeploymentKey(Context context) {
        return getBundleDeploymentKey(context, RNConstants.centerModuleName);
    }

    public String getCenterServerUrl(Context context) {
        JSONObject configuration = getConfiguration();
        return configuration == null ? null : configuration.optString(KEY_SERVER_URL, null);
    }

    // ---- CodePush ----

    /** The shared CodePush, on the center's deployment until a caller resets it. */
    public synchronized CodePush getCodePush(Context context) {
        return prepareCodePush(context, RNConstants.centerModuleName, null, null);
    }

    /** One CodePush per resolved deployment key, created on first use. */
    public synchronized CodePush prepareCodePush(Context context, String bundleName, @Nullable String appName, @Nullable String environment) {
        String key = resolveDeploymentKey(context, bundleName, appName, environment);
        String mapKey = TextUtils.isEmpty(key) ? "" : key;
        CodePush codePush = codePushes.get(mapKey);
        if (codePush == null) {
            codePush = new CodePush(key, context.getApplicationContext(), getDebuggable(), getCenterServerUrl(context));
            codePushes.put(mapKey, codePush);
        }
        return codePush;
    }

    public boolean isCodePushPackageAvailable(Context context, String bundleName) {
        if (TextUtils.isEmpty(resolveDeploymentKey(context, bundleName, null, null))) {
            return false;
        }
        CodePushUpdateManager updateManager = prepareCodePush(context, bundleName, null, null).getUpdateManager();
        String hash = updateManager.getCurrentPackageHash();
        return !TextUtils.isEmpty(hash) && updateManager.getPackage(hash) != null;
    }

    /**
     * Drops the pending update of a bundle that is not running when it is still the given hash,
     * and deletes that package's folder unless it became the current package.
     */
    public boolean clearPendingUpdate(Context context, String bundleName, String appName, String environment, String pendingHash) {
        try {
            CodePush codePush = prepareCodePush(context, bundleName, appName, environment);
            if (TextUtils.equals(pendingHash, codePush.getPendingUpdateHash())) {
                codePush.removePendingUpdate();
            }
            CodePushUpdateManager updateManager = codePush.getUpdateManager();
            if (!TextUtils.equals(pendingHash, updateManager.getCurrentPackageHash())) {
                FileUtils.deleteDirectoryAtPath(updateManager.getPackageFolderPath(pendingHash));
            }
            return true;
        } catch (Exception e) {
            Log.w(RNConstants.centerName, "clearPendingUpdate failed for " + bundleName, e);
            return false;
        }
    }

    // ---- bundle state ----

    @Nullable
    public static String getPendingHash(@Nullable JSONObject state) {
        if (state == null) {
            return null;
        }
        String hash = state.optString(KEY_PENDING_HASH, null);
        return TextUtils.isEmpty(hash) ? null : hash;
    }

    @Nullable
    public String getBundleStateString(String bundleName, String appName, String environment) {
        return getPreferences().getString(RNConstants.statePrefix + bundleName, null);
    }

    @Nullable
    public JSONObject getBundleStateJson(String bundleName, String appName, String environment) throws Exception {
        String value = getBundleStateString(bundleName, appName, environment);
        return TextUtils.isEmpty(value) ? null : new JSONObject(value);
    }

    /**
     * Stores the state; a "bundleConfiguration" object in the center bundle's state also becomes
     * the configuration.
     */
    public void saveBundleStateJson(String bundleName, String appName, String environment, JSONObject state) {
        SharedPreferences.Editor editor = getPreferences().edit().putString(RNConstants.statePrefix + bundleName, state.toString());
        JSONObject configuration = state.optJSONObject(RNConstants.bundleConfigurationField);
        if (RNConstants.centerModuleName.equals(bundleName) && configuration != null) {
            editor.putString(RNConstants.bundleConfigurationKey, configuration.toString());
        }
        editor.apply();
    }

    public synchronized boolean isCurrentBundle(String bundleName, String appName, String environment) {
        return runningBundles.contains(bundleName);
    }

    /** A running bundle keeps the package it is running: its hash is written into the state. */
    public void adjustStateForRunningBundle(JSONObject state) throws Exception {
        String bundleName = state.optString(RNConstants.bundleNameKey, null);
        if (TextUtils.isEmpty(bundleName) || application == null
                || TextUtils.isEmpty(resolveDeploymentKey(application, bundleName, null, null))) {
            return;
        }
        String hash = prepareCodePush(application, bundleName, null, null).getUpdateManager().getCurrentPackageHash();
        state.put(KEY_RUNNING_HASH, hash == null ? JSONObject.NULL : hash);
    }

    // ---- debug info ----

    /** Where the bundle would load from: "codepush" with its package, else "assets" when packaged. */
    public JSONObject getBundleDebugInfo(String bundleName) {
        JSONObject info = new JSONObject();
        try {
            info.put(RNConstants.bundleNameKey, bundleName);
            info.put(RNConstants.deploymentNameField, getDeploymentNameFor(bundleName));
            if (application != null && isCodePushPackageAvailable(application, bundleName)) {
                CodePush codePush = prepareCodePush(application, bundleName, null, null);
                info.put(RNConstants.bundleExistsKey, true);
                info.put(RNConstants.fromKey, RNConstants.codePushDirName);
                info.put(RNConstants.bundlePathKey, codePush.getJSBundleFile(RNUtils.getBundleEntryPath(bundleName)));
                info.put(RNConstants.codePushInfoKey, codePush.getUpdateManager().getCurrentPackage());
                return info;
            }
            String assetPath = RNUtils.getBundleEntryPath(bundleName);
            boolean exists = application != null && RNUtils.hasAssetBundle(application, assetPath);
            info.put(RNConstants.bundleExistsKey, exists);
            if (exists) {
                info.put(RNConstants.fromKey, RNConstants.assetsDirName);
                info.put(RNConstants.bundlePathKey, assetPath);
            }
        } catch (Exception e) {
            Log.w(RNConstants.centerName, "getBundleDebugInfo failed for " + bundleName, e);
        }
        return info;
    }

    /** Adds rn/<bundle>/bundle-git-info.json from the assets as "embeddedBundleGitInfo" when present. */
    public void addEmbeddedGitInfo(Context context, JSONObject bundleInfo) {
        String bundleName = bundleInfo.optString(RNConstants.bundleNameKey);
        if (TextUtils.isEmpty(bundleName)) {
            return;
        }
        String path = RNConstants.rnPathSegment + "/" + bundleName + "/" + RNConstants.gitInfoFileName;
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtils.copyStream(in, out);
            bundleInfo.put(RNConstants.embeddedGitInfoKey, new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)));
        } catch (Exception ignored) {
        }
    }

    // ---- center host ----

    public synchronized void setCenterReactContext(ReactContext context) {
        this.centerReactContext = context;
    }

    public synchronized void markReactContextInitialized(String hostKey) {
        runningBundles.add(hostKey);
    }

    /** Asks the center bundle to sync its bundles; false when its context is not up yet. */
    public synchronized boolean requestBundleSync(String reason) {
        ReactContext context = centerReactContext;
        if (context == null || !context.hasActiveReactInstance()) {
            return false;
        }
        context.emitDeviceEvent(SYNC_EVENT, reason);
        return true;
    }

    /** Re-applies the debug props and reloads the center host on its new deployment. */
    public void restoreEnvironment() {
        RNDebugConfig.applyDefaultDebugProps();
        RNCenterHost centerHost = host;
        if (centerHost != null) {
            centerHost.setCodePush(centerHost.createCodePush());
            centerHost.reloadReactHost("restoreEnvironment");
        }
    }

    /**
     * A fatal JS error of a host that runs a CodePush package rolls that package back; true asks
     * the caller to reload.
     */
    public boolean handleFatalError(String hostKey, Exception e) {
        Log.e(RNConstants.centerName, "Fatal JS error in " + hostKey, e);
        if (application == null || TextUtils.isEmpty(resolveDeploymentKey(application, hostKey, null, null))) {
            return false;
        }
        try {
            CodePush codePush = prepareCodePush(application, hostKey, null, null);
            if (TextUtils.isEmpty(codePush.getUpdateManager().getCurrentPackageHash())) {
                return false;
            }
            codePush.getUpdateManager().rollbackPackage();
            codePush.removePendingUpdate();
            return true;
        } catch (Exception rollbackError) {
            Log.w(RNConstants.centerName, "Rollback failed for " + hostKey, rollbackError);
            return false;
        }
    }

    // ---- pages ----

    /** Opens an rn/<Bundle> route through the callback; other URLs are ignored. */
    public void notifyCallback(Context context, String url) {
        try {
            RNUtils.getBundleNameFromUrl(url);
        } catch (IllegalArgumentException e) {
            Log.w(RNConstants.centerName, "Not an RN route: " + url);
            return;
        }
        callback.startReactActivity(context, url);
    }

    /** A page showed its content: the bundle counts as running and its pending update as loaded. */
    public void onBundleDisplayed(String componentName) {
        synchronized (this) {
            runningBundles.add(componentName);
        }
        if (application == null || TextUtils.isEmpty(resolveDeploymentKey(application, componentName, null, null))) {
            return;
        }
        CodePush codePush = prepareCodePush(application, componentName, null, null);
        if (!TextUtils.isEmpty(codePush.getPendingUpdateHash())) {
            codePush.removePendingUpdate();
        }
    }

    public void reportException(String componentName, Throwable exception) {
        Log.e(RNConstants.centerName, "RN exception in " + componentName, exception);
    }
}
