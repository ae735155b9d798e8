/*
 * Abstract React Native host, keyed by a subclass-supplied host key, that supplies the bundle
 * source, packages and dev settings for both the legacy ReactInstanceManager path and the newer
 * ReactHost path. createBundleLoader chooses one of three loaders: one that downloads the bundle
 * from Metro, an asset loader or a file loader. The choice depends on developer support and on
 * getJSBundleFile, which consults RNUtils, CodePush and RNCenter. One ReactHost is built lazily by
 * getOrCreateReactHost and registered with CodePush. releaseReactHost tears it down; CodePush can
 * also call it through its invalidate handler, and clear calls it before the superclass clear. The
 * host listens to its own instance events so it can report context initialization to RNCenter.
 */
package com.calneno.react.center;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.ReactHost;
import com.facebook.react.ReactInstanceEventListener;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.JSBundleLoaderDelegate;
import com.facebook.react.bridge.JSExceptionHandler;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMarker;
import com.facebook.react.bridge.ReactMarkerConstants;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.defaults.DefaultComponentsRegistry;
import com.facebook.react.defaults.DefaultReactHostDelegate;
import com.facebook.react.defaults.DefaultTurboModuleManagerDelegate;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.react.runtime.ReactHostImpl;
import com.facebook.react.runtime.hermes.HermesInstance;
import com.facebook.react.shell.MainReactPackage;
import com.microsoft.codepush.react.CodePush;
import com.reactnativecommunity.netinfo.NetInfoPackage;
import com.calneno.react.center.page.ReactActivity;
import com.calneno.react.center.page.ReactActivityDelegate;
import com.calneno.react.center.test.RNDebugConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import kotlin.Unit;

public abstract class BaseReactNativeHost<T extends Activity> extends ReactNativeHost implements ReactInstanceEventListener {

    /**
     * Limits the Metro fallback to 5 download attempts with a 600 ms sleep between them, so failed
     * attempts add at most 4 × 600 = 2400 ms of waiting on top of network time.
     */
    public static final int MAX_FALLBACK_ATTEMPTS = 5;
    public static final long RETRY_DELAY_MS = 600L;
    /**
     * Each attempt waits up to 2500 ms to connect, and 10000 ms per blocking read rather than for
     * the whole download.
     */
    public static final int CONNECT_TIMEOUT_MS = 2500;
    public static final int READ_TIMEOUT_MS = 10000;

    /**
     * Set only by the activity constructor; when the host is built from an Application it stays
     * null, which makes createInstanceManagerBuilder start in BEFORE_CREATE and getDevBundleName
     * return null.
     */
    public T activity;
    public CodePush codePush;
    public ReactHost reactHost;

    /**
     * The delegated constructor already calls createCodePush, but before this.activity is
     * assigned, so an override that reads getActivity sees null there; this second attempt runs
     * only if that first call produced no CodePush.
     */
    public BaseReactNativeHost(T activity) {
        this(activity.getApplication());
        this.activity = activity;
        if(getCodePush() == null) {
            setCodePush(createCodePush());
        }
    }

    public BaseReactNativeHost(Application application) {
        super(application);
        setCodePush(createCodePush());
    }

    public abstract String getHostKey();

    /**
     * Hooks CodePush's invalidate callback to releaseReactHost, so when CodePush drops the current
     * instance the ReactHost is torn down and the next getOrCreateReactHost builds a fresh one.
     */
    public final void setCodePush(@Nullable CodePush codePush) {
        this.codePush = codePush;
        if(this.codePush != null) {
            this.codePush.setInvalidateCurrentInstanceHandler(this::releaseReactHost);
        }
    }

    /**
     * Runs inside the retry loop's catch block, so the IllegalStateException thrown on interrupt
     * escapes loadScript and ends all remaining attempts; the interrupt flag is restored first.
     */
    public final void waitBeforeRetry() {
        try {
            Thread.sleep(RETRY_DELAY_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting to retry Metro fallback", e);
        }
    }

    /**
     * Releases the ReactHost first, then detaches the legacy instance manager from CodePush, then
     * lets the superclass drop its own manager; it holds the same monitor as releaseReactHost and
     * getOrCreateReactHost.
     */
    @Override
    public synchronized void clear() {
        releaseReactHost();
        if(getCodePush() != null) {
            getCodePush().setReactInstanceManager(null);
        }
        super.clear();
    }

    @Override
    public ReactInstanceManager createReactInstanceManager() {
        // The build is bracketed by performance markers; registering this host as a listener makes
        // onReactContextInitialized fire, and CodePush gets the manager so it can drive restarts.
        ReactMarker.logMarker(ReactMarkerConstants.BUILD_REACT_INSTANCE_MANAGER_START);
        ReactInstanceManager reactInstanceManager = createInstanceManagerBuilder().build();
        reactInstanceManager.addReactInstanceEventListener(this);
        if(getCodePush() != null) {
            getCodePush().setReactInstanceManager(reactInstanceManager);
        }
        ReactMarker.logMarker(ReactMarkerConstants.BUILD_REACT_INSTANCE_MANAGER_END);

        return reactInstanceManager;
    }

    @Nullable
    @Override
    public String getJSBundleFile() {
        // Decision order: CodePush disabled for the key gives the local bundle path; a CodePush
        // instance answers with the entry path; without one, a non-empty key uses its deployment
        // key, falling back to the local path when that key is empty; an empty host key defers to
        // the superclass.
        String hostKey = getHostKey();
        if(!RNUtils.isCodePushEnabled(hostKey)) {
            return RNUtils.buildBundlePath(hostKey, true);
        } else {
            if(getCodePush() != null){
                return getCodePush().getJSBundleFile(RNUtils.getBundleEntryPath(hostKey));
            } else {
                if(!TextUtils.isEmpty(hostKey)) {
                    String jsBundleFileName = RNUtils.getBundleEntryPath(hostKey);
                    String deploymentKey = RNCenter.getInstance().getBundleDeploymentKey(getApplication(), hostKey);
                    if(TextUtils.isEmpty(deploymentKey)) {
                        return RNUtils.buildBundlePath(hostKey, true);
                    } else {
                        // This path reconfigures RNCenter's shared CodePush with this host's
                        // deployment key before asking it for the bundle file, so the call has
                        // that side effect.
                        CodePush codePush = RNCenter.getInstance().getCodePush(getApplication());
                        codePush.reset(null, deploymentKey, getUseDeveloperSupport());
                        codePush.init();
                        return codePush.getJSBundleFile(jsBundleFileName);
                    }
                } else {
                    return super.getJSBundleFile();
                }
            }
        }
    }

    @Override
    public String getJSMainModuleName() {
        // The same name is used as the Metro request path, giving "/index.bundle" in
        // buildMetroBundleUrl.
        return "index";
    }

    @Override
    public List<ReactPackage> getPackages() {
        // A new mutable list is built on every call, so subclasses can append to it; CodePush is
        // added only when present because it is itself a ReactPackage.
        List<ReactPackage> reactPackages = new ArrayList<>();
        reactPackages.add(new MainReactPackage());
        reactPackages.add(new NetInfoPackage());
        if(getCodePush() != null) {
            reactPackages.add(getCodePush());
        }
        return reactPackages;
    }

    @Override
    public boolean getUseDeveloperSupport() {
        // Evaluated on every call, so the result can change at runtime when the debug host or dev
        // mode setting changes.
        return RNDebugConfig.getDebugHost(getHostKey()) != null
                || RNCenter.getInstance().isDevModeEnabled(getHostKey());
    }

    public final String buildMetroBundleUrl(@NonNull String serverHost) {
        return "http://" + serverHost
                + "/" + getJSMainModuleName() + ".bundle?platform=android"
                + "&dev=true&lazy=true&minify=false&app=" + Uri.encode(getApplication().getPackageName())
                + "&modulesOnly=false&runModule=true";
    }

    /**
     * CodePush is detached first so it no longer refers to the host being invalidated. The
     * listener is removed before invalidate so this object stops getting that host's events.
     * Nulling the field lets getOrCreateReactHost build a new host.
     */
    public synchronized void releaseReactHost() {
        if (codePush != null) {
            codePush.setReactHost(null);
        }
        if (reactHost != null) {
            reactHost.removeReactInstanceEventListener(this);
            reactHost.invalidate();
            reactHost = null;
        }
    }

    /**
     * Points the packager connection at the configured debug host, or RNDebugConfig.DEFAULT_HOST
     * when none is set; nothing changes when the dev support manager or its settings are null, or
     * when the host is still empty.
     */
    public void configureDevSettings(@NonNull ReactHost reactHost) {
        if (getUseDeveloperSupport()) {
            String packagerHost = RNDebugConfig.getDebugHost(getHostKey());
            if (TextUtils.isEmpty(packagerHost)) {
                packagerHost = RNDebugConfig.DEFAULT_HOST;
            }

            if (!TextUtils.isEmpty(packagerHost)
                    && reactHost.getDevSupportManager() != null
                    && reactHost.getDevSupportManager().getDevSettings() != null) {
                reactHost.getDevSupportManager().getDevSettings().getPackagerConnectionSettings()
                        .setDebugServerHost(packagerHost);
            }
        }
    }

    /**
     * Hook for subclasses; the base returns null, which makes getPackages omit CodePush and
     * getJSBundleFile take its non-CodePush branches.
     */
    public CodePush createCodePush() {
        return null;
    }

    public JSBundleLoader createBundleLoader() {
        if (getUseDeveloperSupport()) {
            String host = getHostKey();
            String bundleName = getDevBundleName();
            if (RNDebugConfig.getDebugHost(host) != null) {
                return createMetroBundleLoader(host, bundleName);
            }
            String bundleAssetName = "assets://index.android.bundle";
            return JSBundleLoader.createAssetLoader(getApplication(), bundleAssetName, true);
        }

        String jsBundleFile = getJSBundleFile();
        if (!TextUtils.isEmpty(jsBundleFile)) {
            if (RNUtils.isAssetUrl(jsBundleFile)) {
                return JSBundleLoader.createAssetLoader(getApplication(), jsBundleFile, false);
            }
            return JSBundleLoader.createFileLoader(jsBundleFile);
        }

        String sourceUrl = getBundleAssetName();
        if (TextUtils.isEmpty(sourceUrl)) {
            sourceUrl = "index.android.bundle";
        }
        sourceUrl = "assets://" + sourceUrl;

        return JSBundleLoader.createAssetLoader(getApplication(), sourceUrl, false);
    }

    /**
     * The host key is passed as bundleName by the Metro loader. The Chinese text asks the user to
     * check that Metro is running, that phone and computer share a network, and that the remote IP
     * set for the bundle is still right.
     */
    public final IllegalStateException createMetroException(@NonNull String bundleName, @NonNull String serverHost, @Nullable Exception cause) {
        return new IllegalStateException(
                "Unable to load " + bundleName + " from Metro.\n\n"
                        + "当前页面是 Metro 联调路由，但无法连接到 Metro: " + serverHost + "\n"
                        + "已尝试通过远程地址直接拉取 dev bundle 并重试。请确认电脑 Metro 正在运行、手机和电脑处于同一网络，"
                        + "并且 RN 秘籍页中该 Bundle 的远程 IP 地址仍然正确。",
                cause);
    }

    // Downloads the dev bundle straight from Metro into a local file and retries before giving up.
    public final JSBundleLoader createMetroBundleLoader(@Nullable String hostKey, @Nullable String bundleName) {
        // The server host is resolved once, when the loader is created, not on each load; the
        // placeholders only make error messages readable.
        String serverHost = RNDebugConfig.getDebugHost(hostKey);
        if (TextUtils.isEmpty(serverHost)) {
            serverHost = RNDebugConfig.DEFAULT_HOST;
        }

        String finalServerHost = serverHost;
        String finalHostName = TextUtils.isEmpty(hostKey) ? "<unknown>" : hostKey;
        String serverHostName = TextUtils.isEmpty(serverHost) ? "<empty>" : serverHost;

        return new JSBundleLoader() {
            @Override
            public String loadScript(JSBundleLoaderDelegate delegate) {
                // An empty host can remain only if DEFAULT_HOST is itself empty; that case fails
                // at once without any network attempt.
                if (TextUtils.isEmpty(finalServerHost)) {
                    throw createMetroException(finalHostName, serverHostName, null);
                }

                String bundleUrl = buildMetroBundleUrl(finalServerHost);
                // One cache file per host key; every attempt downloads again and overwrites it.
                File cacheFile = getMetroFallbackFile(finalHostName);
                Exception lastError = null;

                // Any exception, including one from loadScriptFromFile, counts as a failed
                // attempt. For example, attempt 1 fails, then a 600 ms sleep, and so on until
                // attempt 5 fails with no sleep. The loop then throws with the last error as the
                // cause. On success the Metro URL is returned as the source URL.
                for (int attempt = 1; attempt <= MAX_FALLBACK_ATTEMPTS; attempt++) {
                    try {
                        downloadMetroBundle(bundleUrl, cacheFile);
                        delegate.loadScriptFromFile(cacheFile.getAbsolutePath(), bundleUrl, false);
                        Log.d("RNCenter", "Loaded " + finalHostName + " from Metro fallback on attempt "
                                + attempt + ": " + bundleUrl);
                        return bundleUrl;
                    } catch (Exception e) {
                        lastError = e;
                        Log.w("RNCenter", "Metro fallback attempt " + attempt + " failed for "
                                + finalHostName + ": " + bundleUrl, e);
                        if (attempt < MAX_FALLBACK_ATTEMPTS) {
                            waitBeforeRetry();
                        }
                    }
                }

                throw createMetroException(finalHostName, serverHostName, lastError);
            }
        };
    }

    public ReactHost createReactHost(@NonNull Context context) {
        // The loader and package list are fixed now, so later changes to dev settings take effect
        // only after the host is released and rebuilt. JS exceptions go to handleJsException, and
        // the runtime is Hermes.
        DefaultReactHostDelegate delegate = new DefaultReactHostDelegate(
                getJSMainModuleName(), createBundleLoader(),
                getPackages(),
                new HermesInstance(false),
                null,
                e -> handleJsException(e),
                new DefaultTurboModuleManagerDelegate.Builder());
        // A fresh ComponentFactory is made per host and registered with the default component set
        // before ReactHostImpl receives it.
        ComponentFactory componentFactory = new ComponentFactory();
        DefaultComponentsRegistry.register(componentFactory);
        ReactHostImpl rh = new ReactHostImpl(getApplication(), delegate, componentFactory,
                true, getUseDeveloperSupport());
        configureDevSettings(rh);
        rh.addReactInstanceEventListener(this);
        return rh;
    }

    @Override
    public void onReactContextInitialized(ReactContext context) {
        // Only the "ZZCRNCenter" key reports initialization to RNCenter; the hook is shared by the
        // legacy manager and ReactHost listeners.
        if(TextUtils.equals("ZZCRNCenter",  getHostKey())) {
            RNCenter.getInstance().markReactContextInitialized(getHostKey());
        }
    }

    public ReactInstanceManagerBuilder createInstanceManagerBuilder() {
        // With an activity the manager starts RESUMED and attached to that activity; without one
        // it starts BEFORE_CREATE.
        ReactInstanceManagerBuilder builder = getBaseReactInstanceManagerBuilder()
                .setInitialLifecycleState(getActivity() != null ? LifecycleState.RESUMED : LifecycleState.BEFORE_CREATE);
        if(getActivity() != null) {
            builder.setCurrentActivity(getActivity());
        }
        return builder;
    }

    /**
     * Writes to "<target>.tmp" and swaps it in only after the full body arrives, so a partial
     * download never replaces the target. A non-2xx status throws before any file is written. The
     * finally block disconnects and deletes any leftover temp file; after a successful rename
     * there is none.
     */
    public final void downloadMetroBundle(@NonNull String bundleUrl, @NonNull File targetFile) throws IOException {
        File parent = targetFile.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Failed to create Metro fallback cache dir: " + parent.getAbsolutePath());
        }

        File tempFile = new File(targetFile.getAbsolutePath() + ".tmp");
        HttpURLConnection connection = (HttpURLConnection) new URL(bundleUrl).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        connection.setRequestMethod("GET");
        connection.setUseCaches(false);

        try {
            int statusCode = connection.getResponseCode();
            if (statusCode < 200 || statusCode >= 300) {
                throw new IOException("Metro returned HTTP " + statusCode + " for " + bundleUrl);
            }

            try (InputStream inputStream = connection.getInputStream();
                 FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
                // Copies in 16 × 1024 = 16384-byte chunks until read returns -1.
                byte[] buffer = new byte[16 * 1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, length);
                }
            }

            if (targetFile.exists() && !targetFile.delete()) {
                throw new IOException("Failed to delete old Metro fallback bundle: " + targetFile.getAbsolutePath());
            }

            if (!tempFile.renameTo(targetFile)) {
                throw new IOException("Failed to move Metro fallback bundle to: " + targetFile.getAbsolutePath());
            }
        } finally {
            connection.disconnect();
            if (tempFile.exists() && !tempFile.delete()) {
                Log.w("RNCenter", "Failed to delete temp Metro fallback bundle: " + tempFile.getAbsolutePath());
            }
        }
    }

    public final File getMetroFallbackFile(@NonNull String hostKey) {
        // The resulting path is filesDir/rn_metro_fallback/<sanitized
        // key>_ReactNativeDevBundle.js. A mkdirs failure is only logged here; downloadMetroBundle
        // checks the parent again and throws.
        File cacheDir = new File(getApplication().getFilesDir(), "rn_metro_fallback");
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            Log.w("RNCenter", "Failed to create Metro fallback cache dir: " + cacheDir.getAbsolutePath());
        }

        String fileName = sanitizeFileName(hostKey) + "_ReactNativeDevBundle.js";
        return new File(cacheDir, fileName);
    }

    public final String sanitizeFileName(@NonNull String hostKey) {
        // Every character other than letters, digits, dot, underscore and hyphen becomes "_". For
        // example, "a b" and "a/b" both map to "a_b", so distinct keys can share a file.
        return hostKey.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /**
     * Returns Kotlin Unit because it is used as the Kotlin function lambda given to
     * DefaultReactHostDelegate. With a handler the exception is passed on; without one it is
     * rethrown, and checked exceptions are wrapped in RuntimeException.
     */
    public final Unit handleJsException(Exception e) {
        JSExceptionHandler handler = getJSExceptionHandler();
        if (handler != null) {
            handler.handleException(e);
        } else {
            if (e instanceof java.lang.RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new RuntimeException(e);
            }
        }

        return Unit.INSTANCE;
    }

    public synchronized ReactHost getOrCreateReactHost(@Nullable Context context) {
        // Synchronized lazy creation, so concurrent callers get the same host. A null context
        // falls back to the application, and CodePush is told about the host only when it is first
        // created.
        if (reactHost == null) {
            reactHost = createReactHost(context == null ? getApplication() : context.getApplicationContext());
            if (codePush != null) {
                codePush.setReactHost(reactHost);
            }
        }
        return reactHost;
    }

    @Nullable
    public synchronized ReactHost getReactHost() {
        return reactHost;
    }

    public final T getActivity() {
        return activity;
    }

    @Nullable
    public String getDevBundleName() {
        T activity = getActivity();
        if(!(activity instanceof ReactActivity)){
            return null;
        }
        ReactActivity reactActivity = (ReactActivity) activity;
        if(((ReactActivityDelegate) reactActivity.getReactActivityDelegate() == null)) {
            return null;
        }
        return reactActivity.getReactActivityDelegate().getMainComponentName();
    }

    public final CodePush getCodePush() {
        return codePush;
    }

}
