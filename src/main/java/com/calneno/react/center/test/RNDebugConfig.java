/*
 * Static helpers that keep per-bundle React Native debug settings in the SharedPreferences held by
 * RNCenter. Debug mode, remote host, the show-info and dev flags and a timestamped
 * staging-download flag each use a key prefix plus the bundle name. The selected, expanded, armed
 * and active Metro bundles each use one global key. A bundle counts as armed for Metro only when
 * the armed and selected keys both name it. Debug deep links carry metro=1 and, in remote mode, a
 * metroHost parameter that resolveMetroHost reads back. Setters that change launch-relevant values
 * call applyDefaultDebugProps, which rewrites debug props into RNCenter's launch options for
 * DEFAULT_BUNDLE.
 */
package com.calneno.react.center.test;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calneno.react.center.RNCenter;

import java.util.regex.Pattern;

import org.json.JSONObject;

public final class RNDebugConfig {

    public static final String DEBUG_MODE_USB = "usb";
    public static final String DEBUG_MODE_REMOTE = "remote";
    public static final String DEFAULT_HOST = "localhost:8081";
    public static final String DEFAULT_BUNDLE = "ZZCRNCenter";
    public static final String CAR_RENTAL_BUNDLE = "CNCarRental";
    public static final String INT_CAR_RENTAL_BUNDLE = "IntCarRental";
    public static final String CUSTOM_SERVICE_POPUP_BUNDLE = "CustomServicePopup";
    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes, after which isStagingDownloadInProgress treats a
     * flag as stale.
     */
    public static final long STAGING_DOWNLOAD_TIMEOUT_MS = 5 * 60 * 1000L;

    public static final String KEY_SELECTED_BUNDLE = "rn_test_selected_bundle";
    public static final String KEY_EXPANDED_BUNDLE = "rn_test_expanded_bundle";
    public static final String KEY_ACTIVE_METRO_BUNDLE = "rn_test_active_metro_bundle";
    public static final String KEY_ARMED_METRO_BUNDLE = "rn_test_armed_metro_bundle";
    public static final String KEY_DEBUG_MODE_PREFIX = "rn_test_debug_mode_";
    public static final String KEY_DEBUG_HOST_PREFIX = "rn_test_debug_host_";
    public static final String KEY_SHOW_INFO_PREFIX = "rn_test_show_info_";
    public static final String KEY_IS_DEV_PREFIX = "rn_test_is_dev_";
    public static final String KEY_STAGING_IN_PROGRESS_PREFIX = "rn_test_staging_download_in_progress_";
    public static final String KEY_STAGING_STARTED_AT_PREFIX = "rn_test_staging_download_started_at_";

    /**
     * Also used as the default source query value in debug URLs.
     */
    public static final String KEY_PREFIX = "rn_test";
    public static final String ENV_LABEL_PRODUCTION = "正式环境";
    public static final String ENV_LABEL_TEST = "测试环境";

    public static final Pattern IP_PORT_PATTERN = Pattern.compile(
        "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d):(\\d{2,5})$");

    public static boolean isMetroUrl(@Nullable String bundleName, @Nullable String url) {
        if (!isKnownBundle(bundleName) || TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            // Only known bundles qualify, and the metro parameter must be exactly "1" or "true".
            // Parsing failures, such as an opaque URI whose query cannot be read, count as not
            // Metro.
            String metro = Uri.parse(url).getQueryParameter("metro");
            return TextUtils.equals("1", metro) || TextUtils.equals("true", metro);
        } catch (Exception ignore) {
            return false;
        }
    }

    public static boolean isRemoteMode(@Nullable String bundleName) {
        return TextUtils.equals(DEBUG_MODE_REMOTE, getDebugMode(bundleName));
    }

    public static boolean isSelectedBundle(@Nullable String bundleName) {
        // An empty name matches when no bundle is selected, so null and "" both mean none; the
        // expanded and active checks follow the same rule.
        if (TextUtils.isEmpty(bundleName)) {
            return TextUtils.isEmpty(getSelectedBundle());
        }
        return TextUtils.equals(bundleName, getSelectedBundle());
    }

    public static boolean isStagingDownloadInProgress(@Nullable String bundleName) {
        if (TextUtils.isEmpty(bundleName)) {
            return false;
        }

        SharedPreferences prefs = getPreferences();
        if (!prefs.getBoolean(KEY_STAGING_IN_PROGRESS_PREFIX + bundleName, false)) {
            return false;
        }

        // Reading has a side effect: a flag older than the timeout is cleared and reported false.
        // Example: a start 360000 ms ago exceeds 300000, so the flag is reset. A missing timestamp
        // (0) keeps reporting true.
        long startedAt = prefs.getLong(KEY_STAGING_STARTED_AT_PREFIX + bundleName, 0L);
        if (startedAt > 0L && System.currentTimeMillis() - startedAt > STAGING_DOWNLOAD_TIMEOUT_MS) {
            setStagingDownloadInProgress(bundleName, false);
            return false;
        }
        return true;
    }

    public static boolean isValidHostAddress(@Nullable String hostAddress) {
        // Surrounding whitespace is ignored because the value is trimmed before matching.
        return !TextUtils.isEmpty(hostAddress)
            && IP_PORT_PATTERN.matcher(hostAddress.trim()).matches();
    }

    public static String trimOrEmpty(@Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value.trim();
    }

    public static void resetMetroBundle(@Nullable String bundleName, @Nullable String oldHost) {
        clearActiveMetroBundle(bundleName, oldHost);
    }

    public static void clearActiveMetroBundle(@Nullable String bundleName, @Nullable String oldHost) {
        // Only the active-bundle key is removed; the armed and selected keys are left as they are.
        getPreferences().edit()
            .remove(KEY_ACTIVE_METRO_BUNDLE)
            .apply();
    }

    public static void putDeploymentName(@NonNull JSONObject deploymentNames, @NonNull String bundleName)
        throws Exception {
        deploymentNames.put(bundleName, getDeploymentName(bundleName));
    }

    public static void applyDefaultDebugProps() {
        // Writes into the Bundle that RNCenter returns, the same call the page delegate copies
        // common props from; nothing happens when RNCenter has none.
        Bundle launchOptions = RNCenter.getInstance().getLaunchOptions();
        if (launchOptions != null) {
            putDebugProps(launchOptions, DEFAULT_BUNDLE);
        }
    }

    public static boolean tryStartStagingDownload(@Nullable String bundleName) {
        // Only non-default bundles whose deployment is "Staging" start a download. Debug props are
        // refreshed first, and the result of the sync request, keyed rn_test_download_staging_
        // plus the bundle name, is returned unchanged. The in-progress flag is not set here.
        if (!TextUtils.isEmpty(bundleName)
            && !TextUtils.equals(DEFAULT_BUNDLE, bundleName)
            && "Staging".equals(getDeploymentName(bundleName))) {
            applyDefaultDebugProps();
            return RNCenter.getInstance().requestBundleSync("rn_test_download_staging_" + bundleName);
        }
        return false;
    }

    public static void setActiveMetroBundle(@Nullable String bundleName) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (TextUtils.isEmpty(bundleName)) {
            editor.remove(KEY_ACTIVE_METRO_BUNDLE);
        } else {
            editor.putString(KEY_ACTIVE_METRO_BUNDLE, bundleName);
        }
        editor.apply();
    }

    public static void setDeploymentName(@Nullable String bundleName, @NonNull String deploymentName) {
        if (TextUtils.isEmpty(bundleName)) {
            return;
        }

        RNCenter.getInstance().setDeploymentNameFor(bundleName, deploymentName);
        // Leaving Staging clears any pending staging-download flag so it does not linger for this
        // bundle.
        if (!"Staging".equals(deploymentName)) {
            setStagingDownloadInProgress(bundleName, false);
        }
        applyDefaultDebugProps();
    }

    public static void setDevFlag(@Nullable String bundleName, boolean enabled) {
        if (TextUtils.isEmpty(bundleName)) {
            return;
        }

        SharedPreferences.Editor editor = getPreferences().edit();
        // Disabling removes the key rather than writing false; reads default to false, so both
        // mean off.
        if (enabled) {
            editor.putBoolean(KEY_IS_DEV_PREFIX + bundleName, true);
        } else {
            editor.remove(KEY_IS_DEV_PREFIX + bundleName);
        }
        editor.apply();
        applyDefaultDebugProps();
    }

    public static void setExpandedBundle(@Nullable String bundleName) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (TextUtils.isEmpty(bundleName)) {
            editor.remove(KEY_EXPANDED_BUNDLE);
        } else {
            editor.putString(KEY_EXPANDED_BUNDLE, bundleName);
        }
        editor.apply();
    }

    public static void setArmedMetroBundle(@Nullable String bundleName, boolean armed) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (armed && !TextUtils.isEmpty(bundleName)) {
            editor.putString(KEY_ARMED_METRO_BUNDLE, bundleName);
        } else {
            editor.remove(KEY_ARMED_METRO_BUNDLE);
        }
        editor.apply();
    }

    public static void setDebugMode(@Nullable String bundleName, @NonNull String debugMode) {
        if (TextUtils.isEmpty(bundleName)) {
            return;
        }
        getPreferences().edit()
            .putString(KEY_DEBUG_MODE_PREFIX + bundleName, debugMode)
            .apply();
    }

    public static void setDebugHost(@Nullable String bundleName, @Nullable String hostAddress) {
        if (TextUtils.isEmpty(bundleName)) {
            return;
        }

        SharedPreferences.Editor editor = getPreferences().edit();
        // The host is trimmed but not validated when stored. An empty value removes the key, so
        // getStoredDebugHost then returns "".
        String normalizedHost = trimOrEmpty(hostAddress);
        if (TextUtils.isEmpty(normalizedHost)) {
            editor.remove(KEY_DEBUG_HOST_PREFIX + bundleName);
        } else {
            editor.putString(KEY_DEBUG_HOST_PREFIX + bundleName, normalizedHost);
        }
        editor.apply();
    }

    public static void setSelectedBundle(@Nullable String bundleName) {
        SharedPreferences.Editor editor = getPreferences().edit();
        // The armed bundle is read before editing, since the edits below may remove it.
        String armedBundle = getArmedMetroBundle();

        if (TextUtils.isEmpty(bundleName)) {
            editor.remove(KEY_SELECTED_BUNDLE);
        } else {
            editor.putString(KEY_SELECTED_BUNDLE, bundleName);
        }

        // Selecting a different bundle, or none, disarms Metro and clears the active bundle, while
        // reselecting the armed one keeps both. Example: with A armed, selecting A keeps them and
        // selecting B removes them.
        if (TextUtils.isEmpty(bundleName)) {
            editor.remove(KEY_ARMED_METRO_BUNDLE);
            editor.remove(KEY_ACTIVE_METRO_BUNDLE);
        } else if (!TextUtils.equals(bundleName, armedBundle)) {
            editor.remove(KEY_ARMED_METRO_BUNDLE);
            editor.remove(KEY_ACTIVE_METRO_BUNDLE);
        }

        // This extra key is removed on every selection change, as in clearAllBundleSelections.
        editor.remove("developer_support_bundle");
        editor.apply();
    }

    public static void setShowInfo(@Nullable String bundleName, boolean showInfo) {
        if (TextUtils.isEmpty(bundleName)) {
            return;
        }

        SharedPreferences.Editor editor = getPreferences().edit();
        if (showInfo) {
            editor.putBoolean(KEY_SHOW_INFO_PREFIX + bundleName, true);
        } else {
            editor.remove(KEY_SHOW_INFO_PREFIX + bundleName);
        }
        editor.apply();
        applyDefaultDebugProps();
    }

    public static void setStagingDownloadInProgress(@Nullable String bundleName, boolean inProgress) {
        if (TextUtils.isEmpty(bundleName)) {
            return;
        }

        SharedPreferences.Editor editor = getPreferences().edit();
        if (inProgress) {
            editor.putBoolean(KEY_STAGING_IN_PROGRESS_PREFIX + bundleName, true);
            // The start time is what isStagingDownloadInProgress compares with the five-minute
            // timeout.
            editor.putLong(KEY_STAGING_STARTED_AT_PREFIX + bundleName, System.currentTimeMillis());
        } else {
            editor.remove(KEY_STAGING_IN_PROGRESS_PREFIX + bundleName);
            editor.remove(KEY_STAGING_STARTED_AT_PREFIX + bundleName);
        }
        editor.apply();
    }

    public static boolean isKnownBundle(@Nullable String bundleName) {
        // Exactly four bundle names are recognised, and only they get debug URLs, Metro detection
        // and debug hosts.
        return TextUtils.equals(DEFAULT_BUNDLE, bundleName)
            || TextUtils.equals(CAR_RENTAL_BUNDLE, bundleName)
            || TextUtils.equals(INT_CAR_RENTAL_BUNDLE, bundleName)
            || TextUtils.equals(CUSTOM_SERVICE_POPUP_BUNDLE, bundleName);
    }

    public static void putDebugProps(@Nullable Bundle props, @Nullable String bundleName) {
        if (props == null) {
            return;
        }
        // Empty bundle names fall back to DEFAULT_BUNDLE. All values are strings: _isDev is "true"
        // or "false" and _rn_show_info is "1" or "0". bundle_deployment_names is a JSON object
        // mapping each known bundle to its deployment.
        String targetBundle = TextUtils.isEmpty(bundleName) ? DEFAULT_BUNDLE : bundleName;
        props.putString("_isDev", String.valueOf(isDev(targetBundle)));
        props.putString("_rn_show_info", isShowInfo(targetBundle) ? "1" : "0");
        props.putString("deployment_name", getDeploymentName(targetBundle));
        props.putString("bundle_deployment_names", buildDeploymentNamesJson());
    }

    @NonNull
    public static String buildDeploymentNamesJson() {
        JSONObject deploymentNames = new JSONObject();
        try {
            putDeploymentName(deploymentNames, DEFAULT_BUNDLE);
            putDeploymentName(deploymentNames, CAR_RENTAL_BUNDLE);
            putDeploymentName(deploymentNames, INT_CAR_RENTAL_BUNDLE);
            putDeploymentName(deploymentNames, CUSTOM_SERVICE_POPUP_BUNDLE);
        } catch (Exception ignore) {
        }
        return deploymentNames.toString();
    }

    @NonNull
    public static String buildDebugUrl(@NonNull String bundleName) {
        String url = buildDebugUrlWithSource(bundleName, null);
        // Null from the builder, for an unknown bundle or a remote bundle without a valid host,
        // becomes an empty string.
        return url != null ? url : "";
    }

    @Nullable
    public static String buildDebugUrlWithSource(@NonNull String bundleName, @Nullable String source) {
        if (!isKnownBundle(bundleName)) {
            return null;
        }
        String sourceValue = TextUtils.isEmpty(source) ? KEY_PREFIX : source;

        Uri.Builder builder = new Uri.Builder()
            .scheme("exampleapp")
            .authority("native.to")
            .appendPath("rn")
            .appendPath(bundleName)
            .appendQueryParameter("source", sourceValue)
            .appendQueryParameter("metro", "1");
        if (isRemoteMode(bundleName)) {
            String hostAddress = getStoredDebugHost(bundleName);
            // Remote mode requires a stored host that passes the IPv4:port check; otherwise no URL
            // is produced, rather than one pointing at no host.
            if (!isValidHostAddress(hostAddress)) {
                return null;
            }
            builder.appendQueryParameter("metroHost", hostAddress);
        }
        return builder.build().toString();
    }

    public static boolean isShowInfo(@Nullable String bundleName) {
        if (TextUtils.isEmpty(bundleName)) {
            return false;
        }
        return getPreferences().getBoolean(KEY_SHOW_INFO_PREFIX + bundleName, false);
    }

    public static void clearExpandedBundle() {
        getPreferences().edit().remove(KEY_EXPANDED_BUNDLE).apply();
    }

    public static void clearSelectedBundle() {
        // Unlike setSelectedBundle(null), this keeps the armed and active Metro keys.
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.remove(KEY_SELECTED_BUNDLE);
        editor.apply();
    }

    public static void clearAllBundleSelections() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.remove(KEY_SELECTED_BUNDLE);
        editor.remove(KEY_EXPANDED_BUNDLE);
        editor.remove(KEY_ARMED_METRO_BUNDLE);
        editor.remove(KEY_ACTIVE_METRO_BUNDLE);
        editor.remove("developer_support_bundle");
        editor.apply();
    }

    @Nullable
    public static String getActiveMetroBundle() {
        return getPreferences().getString(KEY_ACTIVE_METRO_BUNDLE, null);
    }

    @Nullable
    public static String getArmedMetroBundle() {
        return getPreferences().getString(KEY_ARMED_METRO_BUNDLE, null);
    }

    @NonNull
    public static String getDeploymentName(@Nullable String bundleName) {
        return RNCenter.getInstance().getDeploymentNameFor(bundleName);
    }

    @NonNull
    public static String getEnvLabel(@Nullable String bundleName) {
        return isDev(bundleName) ? ENV_LABEL_TEST : ENV_LABEL_PRODUCTION;
    }

    @NonNull
    public static String getEnvLabelWithDev(@Nullable String bundleName) {
        boolean isDev = isDev(bundleName);
        // Example: a dev bundle yields the test label followed by "（_isDev=true）".
        return getEnvLabel(bundleName) + "（_isDev=" + isDev + "）";
    }

    @Nullable
    public static String getExpandedBundle() {
        return getPreferences().getString(KEY_EXPANDED_BUNDLE, null);
    }

    @Nullable
    public static String getDebugHost(@Nullable String bundleName) {
        // A host is reported only for a known bundle that is both armed and selected. Remote mode
        // returns the stored host without validating it, possibly "", and USB mode returns
        // DEFAULT_HOST.
        if (!isKnownBundle(bundleName) || !isArmedBundle(bundleName)) {
            return null;
        }
        if (isRemoteMode(bundleName)) {
            return getStoredDebugHost(bundleName);
        }
        return DEFAULT_HOST;
    }

    @Nullable
    public static String resolveMetroHost(@Nullable String bundleName, @Nullable String url) {
        // Lookup order: a valid metroHost in the URL, then the stored host in remote mode if
        // valid, then DEFAULT_HOST. Returns null when the URL is not a Metro URL for a known
        // bundle.
        if (!isMetroUrl(bundleName, url)) {
            return null;
        }
        try {
            String metroHost = trimOrEmpty(Uri.parse(url).getQueryParameter("metroHost"));
            if (isValidHostAddress(metroHost)) {
                return metroHost;
            }
        } catch (Exception ignore) {
        }

        if (isRemoteMode(bundleName)) {
            String remoteHost = getStoredDebugHost(bundleName);
            if (isValidHostAddress(remoteHost)) {
                return remoteHost;
            }
        }
        return DEFAULT_HOST;
    }

    @NonNull
    public static String getDebugMode(@Nullable String bundleName) {
        if (TextUtils.isEmpty(bundleName)) {
            return DEBUG_MODE_USB;
        }
        // Any bundle without a stored mode is treated as USB.
        return getPreferences().getString(KEY_DEBUG_MODE_PREFIX + bundleName, DEBUG_MODE_USB);
    }

    @NonNull
    public static String getDebugStatusText(@Nullable String bundleName) {
        // Checks run in the same order as getDebugHost: unknown bundle, not armed, remote without
        // or with a stored host, then USB with DEFAULT_HOST.
        if (!isKnownBundle(bundleName)) {
            return "待接入";
        }
        if (!isArmedBundle(bundleName)) {
            return "未开启";
        }
        if (isRemoteMode(bundleName)) {
            String hostAddress = getStoredDebugHost(bundleName);
            if (TextUtils.isEmpty(hostAddress)) {
                return "已开启（远程IP未设置）";
            }
            return "已开启 远程IP " + hostAddress;
        }
        return "已开启 USB " + DEFAULT_HOST;
    }

    @NonNull
    public static String getStoredDebugHost(@Nullable String bundleName) {
        if (TextUtils.isEmpty(bundleName)) {
            return "";
        }
        return getPreferences().getString(KEY_DEBUG_HOST_PREFIX + bundleName, "");
    }

    @Nullable
    public static String getSelectedBundle() {
        return getPreferences().getString(KEY_SELECTED_BUNDLE, null);
    }

    public static SharedPreferences getPreferences() {
        // Every read and write in this class goes through this one preferences instance. Writes
        // use apply, which updates memory at once and saves to disk in the background.
        return RNCenter.getInstance().getPreferences();
    }

    public static boolean isActiveMetroBundle(@Nullable String bundleName) {
        if (TextUtils.isEmpty(bundleName)) {
            return TextUtils.isEmpty(getActiveMetroBundle());
        }
        return TextUtils.equals(bundleName, getActiveMetroBundle());
    }

    public static boolean isBundleInstalled(@Nullable String bundleName) {
        if (TextUtils.isEmpty(bundleName)) {
            return false;
        }
        Application app = RNCenter.getInstance().getApplication();
        // Without an Application from RNCenter, the bundle is reported as not installed.
        return app != null && RNCenter.getInstance().isCodePushPackageAvailable(app, bundleName);
    }

    public static boolean isDev(@Nullable String bundleName) {
        if (TextUtils.isEmpty(bundleName)) {
            return false;
        }
        return getPreferences().getBoolean(KEY_IS_DEV_PREFIX + bundleName, false);
    }

    public static boolean isExpandedBundle(@Nullable String bundleName) {
        if (TextUtils.isEmpty(bundleName)) {
            return TextUtils.isEmpty(getExpandedBundle());
        }
        return TextUtils.equals(bundleName, getExpandedBundle());
    }

    public static boolean isArmedBundle(@Nullable String bundleName) {
        String armedBundle = getArmedMetroBundle();
        // With an empty name this reports whether nothing is armed; a named bundle must be both
        // armed and selected.
        if (TextUtils.isEmpty(bundleName)) {
            return TextUtils.isEmpty(armedBundle);
        }
        return TextUtils.equals(bundleName, armedBundle)
            && TextUtils.equals(bundleName, getSelectedBundle());
    }

}
