package com.zentaFen.network;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.calneno.common.util.Utils;
import com.zentaFen.BuildConfig;

/**
 * The backend environment and the service hosts in it.
 * <ul>
 * <li>online: the production hosts, e.g. https://m.carhire.example</li>
 * <li>develop: the same services on https://*.carhire-dev.example</li>
 * <li>test: every service on the proxy host that the developer enters (host or host:port, served
 * over plain http), e.g. a server on this machine</li>
 * </ul>
 * The chosen environment and proxy host are kept in the default preferences; the build's
 * ENVIRONMENT is the default.
 */
public class NetConfig {

    public static final String ENV_ONLINE = "envOnline";
    public static final String ENV_DEVELOP = "envDevelop";
    public static final String ENV_TEST = "envTest";

    /** The rows of the environment menu, in the order of envLabels. */
    public static final String[] envValues = {ENV_ONLINE, ENV_DEVELOP, ENV_TEST};
    public static final String[] envLabels = {"线上环境", "开发环境", "自定义环境"};

    public static final String KEY_ENVIRONMENT = "zzc_net_environment";
    public static final String KEY_PROXY_HOST = "zzc_net_proxy_host";

    public static final String ONLINE_DOMAIN = ".carhire.example";
    public static final String DEVELOP_DOMAIN = ".carhire-dev.example";

    public static String environment;
    public static String proxyHost;

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.getContext());
    }

    public static String getEnvironment() {
        if (environment == null) {
            String saved = prefs().getString(KEY_ENVIRONMENT, null);
            environment = isKnown(saved) ? saved : (isKnown(BuildConfig.ENVIRONMENT) ? BuildConfig.ENVIRONMENT : ENV_ONLINE);
        }
        return environment;
    }

    public static boolean isKnown(String env) {
        for (String value : envValues) {
            if (value.equalsIgnoreCase(env)) {
                return true;
            }
        }
        return false;
    }

    public static void setEnvironment(String env) {
        if (!isKnown(env)) {
            return;
        }
        environment = env;
        prefs().edit().putString(KEY_ENVIRONMENT, env).commit();
    }

    public static String getProxyHost() {
        if (proxyHost == null) {
            proxyHost = prefs().getString(KEY_PROXY_HOST, "");
        }
        return proxyHost;
    }

    public static void setProxyHost(String host) {
        proxyHost = host == null ? "" : host.trim();
        prefs().edit().putString(KEY_PROXY_HOST, proxyHost).commit();
    }

    public static String getEnvironmentLabel() {
        String env = getEnvironment();
        for (int i = 0; i < envValues.length; i++) {
            if (envValues[i].equalsIgnoreCase(env)) {
                return isTestEnvValue(env) ? envLabels[i] + ":" + getProxyHost() : envLabels[i];
            }
        }
        return env;
    }

    public static boolean isTestEnvValue(String env) {
        return ENV_TEST.equalsIgnoreCase(env);
    }

    public static boolean isOnlineEnv() {
        return ENV_ONLINE.equalsIgnoreCase(getEnvironment());
    }

    public static boolean isOnline() {
        return isOnlineEnv();
    }

    public static boolean isDevelopEnv() {
        return ENV_DEVELOP.equalsIgnoreCase(getEnvironment());
    }

    public static boolean isTestEnv() {
        return isTestEnvValue(getEnvironment());
    }

    /** A release build talking to the online hosts. */
    public static boolean isRelease() {
        return !BuildConfig.DEBUG && isOnlineEnv();
    }

    /**
     * The host of a service, e.g. "m" gives m.carhire.example online. In the test environment with a
     * proxy host every service is that host.
     */
    public static String host(String service) {
        if (isTestEnv() && !TextUtils.isEmpty(getProxyHost())) {
            return getProxyHost();
        }
        return service + (isOnlineEnv() ? ONLINE_DOMAIN : DEVELOP_DOMAIN);
    }

    public static String url(String service) {
        String scheme = isTestEnv() && !TextUtils.isEmpty(getProxyHost()) ? "http://" : "https://";
        return scheme + host(service);
    }

    /** The mobile site's host, the one that holds the account cookies. */
    public static String getMobileHost() {
        return host("m");
    }

    public static String getBaseUrl() {
        return url("m");
    }

    public static StringBuilder getBaseUrlBuilder() {
        return new StringBuilder(getBaseUrl());
    }

    public static StringBuilder getMobileHostBuilder() {
        return new StringBuilder(getBaseUrl());
    }

    public static String getWebHost() {
        return getBaseUrl();
    }

    public static String getWebBaseUrl() {
        return getBaseUrl();
    }

    public static String getBookUrl() {
        return url("book");
    }

    public static String getCarsUrl() {
        return url("cars");
    }

    public static String getAccountUrl() {
        return url("account");
    }

    public static String getZjqUrl() {
        return url("zjq");
    }

    public static String getDralabexApiUrl() {
        return url("api");
    }

    public static String getXiheUrl() {
        return url("xihe");
    }

    public static String getSesApiUrl() {
        return url("ses");
    }

    public static String getMapApiUrl() {
        return url("map");
    }

    public static String getCsGatewayUrl() {
        return url("cs");
    }
}
