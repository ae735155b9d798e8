package com.calneno.react.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.model.ReactModuleInfo;
import com.microsoft.codepush.react.CodePush;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RNCenterModuleTest {

    private Application app;
    private RNCenterModule module;

    /** Records the one settlement a module method makes. */
    static class RecordingPromise implements Promise {
        Object resolved;
        String code;
        String message;
        Throwable error;
        int settled;

        @Override public void resolve(Object value) { resolved = value; settled++; }
        @Override public void reject(String code, String message) { this.code = code; this.message = message; settled++; }
        @Override public void reject(String code, Throwable t) { this.code = code; error = t; settled++; }
        @Override public void reject(String code, String message, Throwable t) { this.code = code; this.message = message; error = t; settled++; }
        @Override public void reject(Throwable t) { error = t; settled++; }
        @Override public void reject(Throwable t, WritableMap userInfo) { error = t; settled++; }
        @Override public void reject(String code, WritableMap userInfo) { this.code = code; settled++; }
        @Override public void reject(String code, Throwable t, WritableMap userInfo) { this.code = code; error = t; settled++; }
        @Override public void reject(String code, String message, WritableMap userInfo) { this.code = code; this.message = message; settled++; }
        @Override public void reject(String code, String message, Throwable t, WritableMap userInfo) { this.code = code; this.message = message; error = t; settled++; }
        @Override public void reject(String message) { this.message = message; settled++; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        RNCenter.getInstance().init(app);
        RNCenter.getInstance().getPreferences().edit().clear().commit();
        NativeModule nativeModule = new RNCenterPackage().getModule(RNConstants.moduleName, new BridgeReactContext(app));
        module = (RNCenterModule) nativeModule;
    }

    private void saveCenterConfiguration() throws Exception {
        JSONObject entry = new JSONObject().put("bundleName", "CNCarRental").put("os", "android")
                .put("productionKey", "prod-key").put("stagingKey", "staging-key");
        JSONObject configuration = new JSONObject().put("bundles", new org.json.JSONArray().put(entry));
        RecordingPromise promise = new RecordingPromise();
        module.saveBundleState(RNConstants.centerModuleName, "app", "Production",
                JavaOnlyMap.of("bundleConfiguration", com.microsoft.codepush.react.CodePushUtils.convertJsonObjectToWritable(configuration)),
                null, promise);
        assertEquals(1, promise.settled);
        assertNull(promise.error);
    }

    @Test
    public void packageServesOnlyTheCenterModule() {
        RNCenterPackage rnPackage = new RNCenterPackage();
        assertNull(rnPackage.getModule("Other", new BridgeReactContext(app)));
        ReactModuleInfo info = rnPackage.getReactModuleInfoProvider().getReactModuleInfos().get(RNConstants.moduleName);
        assertEquals("RNCenterModule", info.name());
        assertEquals(RNCenterModule.class.getName(), info.className());
        assertEquals(RNConstants.moduleName, module.getName());
    }

    @Test
    public void getBundlePathsResolvesUnderTheBundleFolder() {
        RecordingPromise promise = new RecordingPromise();
        module.getBundlePaths("home", "app", "Production", promise);
        ReadableMap paths = (ReadableMap) promise.resolved;
        File bundleRoot = new File(app.getFilesDir(), "rncenter/bundles/home");
        assertEquals(bundleRoot.getAbsolutePath(), paths.getString("bundleRootDir"));
        assertEquals(new File(bundleRoot, "state.json").getAbsolutePath(), paths.getString("statusFile"));
        assertEquals(new File(bundleRoot, "packages").getAbsolutePath(), paths.getString("packageDir"));
    }

    @Test
    public void bundleStateRoundTripsAndRejectsAStaleVersion() {
        RecordingPromise empty = new RecordingPromise();
        module.loadBundleState("home", "app", "Production", empty);
        assertEquals(1, empty.settled);
        assertNull(empty.resolved);

        RecordingPromise first = new RecordingPromise();
        module.saveBundleState("home", "app", "Production",
                JavaOnlyMap.of("identity", JavaOnlyMap.of("stateVersion", 3), "label", "v3"), null, first);
        assertNull(first.code);

        RecordingPromise loaded = new RecordingPromise();
        module.loadBundleState("home", "app", "Production", loaded);
        assertEquals("v3", ((ReadableMap) loaded.resolved).getString("label"));

        RecordingPromise stale = new RecordingPromise();
        module.saveBundleState("home", "app", "Production", JavaOnlyMap.of("label", "old"), 2.0, stale);
        assertEquals("E_STATE_VERSION_CONFLICT", stale.code);

        RecordingPromise current = new RecordingPromise();
        module.saveBundleState("home", "app", "Production", JavaOnlyMap.of("label", "v4"), 3.9, current);
        assertNull(current.code);
        assertEquals("v4", ((ReadableMap) current.resolved).getString("label"));
    }

    @Test
    public void centerStateCarriesTheConfigurationAndItsDeploymentKeys() throws Exception {
        saveCenterConfiguration();
        assertEquals("prod-key", RNCenter.getInstance().getBundleDeploymentKey(app, "CNCarRental"));
        RNCenter.getInstance().setDeploymentNameFor("CNCarRental", "Staging");
        assertEquals("staging-key", RNCenter.getInstance().getBundleDeploymentKey(app, "CNCarRental"));
        assertNull(RNCenter.getInstance().getBundleDeploymentKey(app, "Unknown"));
    }

    @Test
    public void installRejectsWithoutKeyOrDownloadUrl() throws Exception {
        RecordingPromise noKey = new RecordingPromise();
        module.installBundlePackage("CNCarRental", "app", "Production", JavaOnlyMap.of("packageHash", "h1"), "x.bundle", null, noKey);
        assertEquals("E_INSTALL_PACKAGE", noKey.code);
        assertTrue(noKey.error instanceof IllegalStateException);

        saveCenterConfiguration();
        RecordingPromise noUrl = new RecordingPromise();
        module.installBundlePackage("CNCarRental", "app", "Production", JavaOnlyMap.of("packageHash", "h1"), "x.bundle", null, noUrl);
        assertEquals("E_INSTALL_PACKAGE", noUrl.code);
        assertEquals("downloadUrl is required", noUrl.message);
    }

    @Test
    public void promoteMakesAPackageCurrentAndRollbackRemovesIt() throws Exception {
        saveCenterConfiguration();
        CodePush codePush = RNCenter.getInstance().prepareCodePush(app, "CNCarRental", "app", "Production");
        File folder = new File(codePush.getUpdateManager().getPackageFolderPath("h1"));
        assertTrue(folder.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(folder, "CNCarRental.android.bundle"))) {
            out.write("bundle".getBytes(StandardCharsets.UTF_8));
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, "app.json"))) {
            out.write(new JSONObject().put("packageHash", "h1").put("bundlePath", "CNCarRental.android.bundle")
                    .toString().getBytes(StandardCharsets.UTF_8));
        }

        RecordingPromise unknown = new RecordingPromise();
        module.atomicPromotePackage("CNCarRental", "app", "Production", "nope", unknown);
        assertEquals("E_PACKAGE_NOT_FOUND", unknown.code);

        RecordingPromise promote = new RecordingPromise();
        module.atomicPromotePackage("CNCarRental", "app", "Production", "h1", promote);
        assertEquals("", promote.resolved);
        assertEquals("h1", codePush.getPendingUpdateHash());
        assertTrue(RNCenter.getInstance().isCodePushPackageAvailable(app, "CNCarRental"));
        JSONObject info = RNCenter.getInstance().getBundleDebugInfo("CNCarRental");
        assertEquals("codepush", info.getString("from"));
        assertEquals(new File(folder, "CNCarRental.android.bundle").getAbsolutePath(), info.getString("bundlePath"));

        RecordingPromise rollback = new RecordingPromise();
        module.rollbackBundlePackage("CNCarRental", "app", "Production", "h1", rollback);
        assertEquals("", rollback.resolved);
        assertFalse(folder.exists());
        assertFalse(RNCenter.getInstance().isCodePushPackageAvailable(app, "CNCarRental"));
    }

    @Test
    public void restartCenterRejectsWithoutACenterHost() {
        // The app's start-up may have started one in an earlier test.
        RNCenter.getInstance().host = null;
        RecordingPromise promise = new RecordingPromise();
        module.restartCenter(promise);
        assertEquals("E_NOT_CENTER", promise.code);
    }

    @Test
    public void rnRouteOpensAReactPageWithTheRoute() {
        String url = "exampleapp://native.to/rn/CNCarRental?from=home";
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        RNCenter.getInstance().notifyCallback(page, url);
        Intent started = shadowOf(page).getNextStartedActivity();
        // The app's routes (MainReactNativeHost.ROUTES, set at start) give this bundle its own page.
        assertEquals("com.zentaFen.feature.react.CNCarRentalActivity", started.getComponent().getClassName());

        RNCenter.getInstance().notifyCallback(page, "exampleapp://native.to/web/page");
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
