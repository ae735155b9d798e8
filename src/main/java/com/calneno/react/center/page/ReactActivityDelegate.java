/*
 * Drives a React Native page for the activity it was built for. onCreate reads the route from the
 * Intent's "_route" extra and parses it as a URI into a component name, private props and a
 * downgrade value. It then creates a per-activity ReactNativeHost before handing over to the
 * framework and loading the app. The route and props feed getLaunchOptions, which nests common
 * props (the shared launch options plus the route) and private props (the URI's query parameters).
 * Pause, resume and focus callbacks are guarded: framework exceptions are swallowed, and focus is
 * forwarded only once React is running.
 */
package com.calneno.react.center.page;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.IdRes;

import com.facebook.react.ReactHost;
import com.calneno.react.center.BaseReactNativeHost;
import com.calneno.react.center.RNCenter;
import com.calneno.react.center.RNUtils;

import java.io.File;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * 跳转 RN 界面的时候，需要依赖展示的页面的 ReactActivity 的生命周期。这里所有必须的 RN 生命周期在这里实现
 */
public class ReactActivityDelegate<T extends ReactActivity> extends com.facebook.react.ReactActivityDelegate {

    public String downgrade;
    public String componentName;
    public String route;
    public ReactNativeHost<T> nativeHost;
    public boolean appLoaded;
    public Bundle privateProps;

    public ReactActivityDelegate(T activity, @Nullable String componentName) {
        super(activity, componentName);
        this.componentName = componentName;
    }

    public ReactNativeHost<T> createReactNativeHost2() {
        return new ReactNativeHost<>(getPlainActivity());
    }

    @Nullable
    @SuppressWarnings({"unchecked"})
    public <E extends View> E findView(@IdRes int id) {
        Activity activity = getPlainActivity();
        return activity != null ? (E)activity.findViewById(id) : null;
    }


    public String getDowngrade() {
        return downgrade;
    }

    public Bundle getCommonProps() {
        Bundle props = RNCenter.getInstance().getLaunchOptions();
        // Copies the shared launch options before adding the route, so the Bundle from RNCenter is
        // not modified; a null source yields a Bundle holding only "_route".
        Bundle bundle = props == null ? new Bundle() : new Bundle(props);
        bundle.putString("_route", route);
        return bundle;
    }

    public Bundle getPrivateProps() {
        return privateProps;
    }

    @Override
    public Bundle getLaunchOptions() {
        Bundle bundle = new Bundle();
        bundle.putBundle("nativeCommonProps", getCommonProps());
        // privateProps stays null when the route had no query parameters, because parseUrl assigns
        // it only when at least one parameter exists.
        bundle.putBundle("nativePrivateProps", getPrivateProps());
        return bundle;
    }

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    public String getMainComponentName() {
        return componentName;
    }

    @Override
    public ReactHost getReactHost() {
        BaseReactNativeHost host = nativeHost;
        return host == null ? null : host.getOrCreateReactHost(getPlainActivity());
    }

    /**
     * Get the {@link Activity} for which this delegate was created for. This will
     * return {@code null} if the {@link ReactActivity} is not associated to any
     * {@link Activity}.
     */
    @Override
    public T getPlainActivity() {
        return (T) super.getPlainActivity();
    }

    @Override
    public final ReactNativeHost<T> getReactNativeHost() {
        return nativeHost;
    }

    public String getRoute() {
        // Reads the extra once and caches it in route. With no "_route" extra the result stays
        // null or empty, while an extra that is present but empty throws.
        if (TextUtils.isEmpty(route)) {
            Activity activity = getPlainActivity();
            Intent intent = activity.getIntent();
            if (intent != null && intent.hasExtra("_route")) {
                String route = intent.getStringExtra("_route");
                if (TextUtils.isEmpty(route)) {
                    throw new IllegalArgumentException("The intent of " + activity.getClass().getCanonicalName() + " has a null or empty value by this extra: " + "_route");
                }
                this.route = route;
            }
        }
        return route;
    }

    public void parseUrl(String url) {
        Uri uri = Uri.parse(url);
        componentName = RNUtils.getBundleNameFromUri(uri);
        Set<String> paramNames = uri.getQueryParameterNames();
        if (paramNames != null && paramNames.size() > 0) {
            Bundle bundle = new Bundle();
            for (String s : paramNames) {
                if (!TextUtils.isEmpty(s)) {
                    bundle.putString(s, uri.getQueryParameter(s));
                }
            }
            privateProps = bundle;
        }
        downgrade = uri.getQueryParameter("downgrade");
    }

    @Override
    public void loadApp(String appKey) {
        super.loadApp(appKey);
        appLoaded = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registers first so that the activity's getMainComponentName, and through it
        // ReactNativeHost.getHostKey, read this delegate's componentName.
        getPlainActivity().setDelegate(this);
        String route = getRoute();
        if (TextUtils.isEmpty(route)) {
            String componentName = getMainComponentName();
            if (!TextUtils.isEmpty(componentName)) {
                // Without a route the path is built from the component name, so "Page" becomes
                // "/rn/Page" on Android; parseUrl is not run on this branch.
                this.route = File.separatorChar + "rn" + File.separatorChar + componentName;
            } else {
                throw new NullPointerException("getMainComponentName() should return a NonNull value!");
            }
        } else {
            // Parsing must happen before the host is created, because the host's key is the
            // component name that parseUrl sets.
            parseUrl(route);
            this.route = route;
        }

        nativeHost = createReactNativeHost2();
        if (nativeHost != null) {
            super.onCreate(savedInstanceState);
            // appLoaded is set by the loadApp override, so if super.onCreate already loaded the
            // app, this second load is skipped.
            if (!appLoaded) {
                loadApp(getMainComponentName());
            }
        } else {
            throw new NullPointerException("createReactNativeHost() return a null instance!");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ReactNativeHost<T> host = getReactNativeHost();
        // Only a host distinct from the one the framework's delegate reports is cleared here.
        if (host != null && host != super.getReactNativeHost()) {
            host.clear();
        }
    }

    @Override
    public void onPause() {
        // Exceptions from the framework's pause and resume handling are swallowed so the activity
        // lifecycle continues.
        try {
            super.onPause();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            // Focus changes are forwarded only when a React context (new host) or an instance
            // (legacy host) exists; otherwise the call returns early.
            ReactHost host = getReactHost();
            if (host != null) {
                if (host.getCurrentReactContext() == null) {
                    return;
                }
            } else {
                ReactNativeHost rnHost = getReactNativeHost();
                if (rnHost != null && !rnHost.hasInstance()) {
                    return;
                }
            }
            super.onWindowFocusChanged(hasFocus);
        } catch (Exception ignore) {
        }
    }

}
