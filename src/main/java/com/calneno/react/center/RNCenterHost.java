/*
 * Concrete host for the "ZZCRNCenter" key. It runs the center bundle on a background surface with
 * its own CodePush, configured from RNCenter's center deployment key and server URL, and adds
 * RNCenterPackage to the inherited packages. Once a context starts, it passes the context to
 * RNCenter and its callback. Fatal JS errors go to RNCenter.handleFatalError, guarded by the
 * rollingBack flag, and may lead to reloadReactHost, which clears the host and surface and then
 * starts a new host and surface. Host and surface changes all share this object's monitor.
 */
package com.calneno.react.center;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.facebook.react.ReactHost;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JSExceptionHandler;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.interfaces.fabric.ReactSurface;
import com.microsoft.codepush.react.CodePush;

import java.util.List;

public final class RNCenterHost extends BaseReactNativeHost<Activity> {

    /**
     * True while RNCenter.handleFatalError runs; fatal errors arriving in that window are dropped
     * rather than starting a nested rollback.
     */
    public boolean rollingBack;
    @Nullable
    public ReactSurface surface;

    /**
     * Only the Application constructor is offered, so no activity is set here and the base builder
     * path is never used for lifecycle.
     */
    public RNCenterHost(Application application) {
        super(application);
    }

    @Override
    public String getHostKey() {
        return "ZZCRNCenter";
    }

    @Override
    public List<ReactPackage> getPackages() {
        List<ReactPackage> packages = super.getPackages();
        // Matching by class name avoids adding a second RNCenterPackage if the list already holds
        // one; the loop afterwards only builds a log line naming every package class.
        if (packages.stream().noneMatch(rp -> rp.getClass().getName().equals(RNCenterPackage.class.getName()))) {
            packages.add(new RNCenterPackage());
        }

        StringBuilder packageNames = new StringBuilder();
        for (ReactPackage reactPackage : packages) {
            if (packageNames.length() > 0) {
                packageNames.append(", ");
            }
            packageNames.append(reactPackage.getClass().getName());
        }

        android.util.Log.d("ReactNative", "RNCenterHost.getPackages(" + getHostKey() + "): " + packageNames);
        return packages;
    }

    @Override
    public CodePush createCodePush() {
        // Called from the base constructor, so the developer-support flag and server settings are
        // read once, at construction time.
        return new CodePush(getDeploymentKey(),
                getApplication(),
                getUseDeveloperSupport(), getServerUrl());
    }

    @Override
    public ReactInstanceManager createReactInstanceManager() {
         return super.createReactInstanceManager();
    }

    @Override
    public void onReactContextInitialized(ReactContext context) {
        super.onReactContextInitialized(context);
        try {
            android.util.Log.d("RNCenter", "RNCenterHost.onReactContextInitialized moduleByName=" + context.getNativeModule("RNCenterModule")
                    + " moduleByClass=" + context.getNativeModule(RNCenterModule.class)
                    + " hasActiveReactInstance=" + context.hasActiveReactInstance());
        } catch (Exception e) {
            android.util.Log.d("RNCenter", "RNCenterHost.onReactContextInitialized inspection failed: " + e.getMessage());
        }
        RNCenter.getInstance().setCenterReactContext(context);
        RNCenter.getInstance().getCallback().onReactContextInitialized(context);
    }

    @Override
    public ReactInstanceManagerBuilder createInstanceManagerBuilder() {
        // Always BEFORE_CREATE with no current activity, unlike the base builder, because the
        // center runs without a screen.
        return getBaseReactInstanceManagerBuilder()
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE);
    }

    @Override
    public synchronized JSExceptionHandler getJSExceptionHandler() {
        // Because this is never null, the base handleJsException always delegates here and never
        // rethrows for this host.
        return e -> handleFatalException(e);
    }

    @Nullable
    public final String getCurrentPackageHash() {
        // Any failure while reading the hash yields null, which also stops handleFatalException
        // from reloading.
        try {
            CodePush codePush = getCodePush();
            return codePush != null && codePush.getUpdateManager() != null ? codePush.getUpdateManager().getCurrentPackageHash() : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    public String getDeploymentKey() {
        return RNCenter.getInstance().getCenterDeploymentKey(getApplication());
    }

    public String getServerUrl() {
        return RNCenter.getInstance().getCenterServerUrl(getApplication());
    }

    public final void handleFatalException(Exception e) {
        // The hash is taken before handling, so a reload happens only if a CodePush package was
        // active when the error occurred; a null or empty hash skips the reload even when RNCenter
        // returns true.
        String beforeHash = getCurrentPackageHash();
        // The flag is set and cleared in short synchronized blocks so handleFatalError runs
        // outside the lock; the finally block resets the flag even if that call throws.
        synchronized (this) {
            if (rollingBack) {
                android.util.Log.d("RNCenter", "RNCenterHost fatal exception skipped while rollback is in progress");
                return;
            }
            rollingBack = true;
        }
        boolean shouldReload = false;
        try {
            shouldReload = RNCenter.getInstance().handleFatalError(getHostKey(), e);
        } finally {
            synchronized (this) {
                rollingBack = false;
            }
        }

        if (shouldReload && beforeHash != null && beforeHash.length() > 0) {
            reloadReactHost("fatal_js_error");
        }
    }

    public synchronized void reloadReactHost(@Nullable String reason) {
        android.util.Log.d("RNCenter", "reloadCenterReactHost reason=" + reason);
        try {
            // clear stops the surface and releases the old host before a new one is built and
            // started; any failure is logged rather than thrown.
            clear();
            Application app = getApplication();
            if (app != null) {
                ReactHost host = getOrCreateReactHost(app);
                if (host != null) {
                    host.start();
                }
                ensureBackgroundSurfaceStarted();
            }
        } catch (Exception e) {
            android.util.Log.d("RNCenter", "reloadCenterReactHost failed: " + e.getMessage());
        }
    }

    public synchronized void ensureBackgroundSurfaceStarted() {
        try {
            if (surface == null) {
                // The surface is created with empty initial props and the host key as component
                // name; the running check makes repeated calls start it at most once.
                surface = getOrCreateReactHost(getApplication()).createSurface(getApplication(), getHostKey(), new Bundle());
                android.util.Log.d("RNCenter", "RNCenterHost.ensureBackgroundSurfaceStarted create surface=" + surface.getSurfaceID());
            }
            if (!surface.isRunning()) {
                surface.start();
                android.util.Log.d("RNCenter", "RNCenterHost.ensureBackgroundSurfaceStarted start surface=" + surface.getSurfaceID());
            }
        } catch (Exception e) {
            android.util.Log.d("RNCenter", "RNCenterHost.ensureBackgroundSurfaceStarted failed: " + e.getMessage());
        }
    }

    @Override
    public synchronized void clear() {
        // Each teardown step has its own try, so one failure does not skip the rest; the surface
        // is nulled before the base clear releases the host.
        ReactSurface activeSurface = surface;
        if (activeSurface != null) {
            try {
                activeSurface.stop();
            } catch (Exception ignored) {
            }
            try {
                activeSurface.clear();
            } catch (Exception ignored) {
            }
            try {
                activeSurface.detach();
            } catch (Exception ignored) {
            }
            surface = null;
        }
        super.clear();
    }
}
