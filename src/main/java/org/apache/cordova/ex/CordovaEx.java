/*
 * Holds process-wide settings for the web container in one instance created when the class loads:
 * the Application, the key name for app arguments, an app host and a user agent. Settings are read
 * through getters and written through setters that return the same instance so calls can be
 * chained. A static helper handles a WebView SSL error either by proceeding directly or by asking
 * the user in a dialog posted to the view.
 */
package org.apache.cordova.ex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.annotation.NonNull;

public class CordovaEx {
    
    /**
     * Because it is created eagerly, getInstance never returns null and every caller shares these
     * fields, which have no synchronization.
     */
    private static final CordovaEx sCordovaEx = new CordovaEx();
    private Application app;
    /**
     * getAppArgKey returns this default until setAppArgKey is given a non-empty replacement.
     */
    private String zzcAppArg  = "ZZCAppArg";
    private String appHost;
    private String userAgent;
    public String cordovaJs;
    
    private CordovaEx() {
        
    }
    
    public static CordovaEx getInstance() {
        return sCordovaEx;
    }

    
    public Application getApp() {
        // Throws instead of returning null, so a missing withApp call fails at the first read.
        if (app == null) {
            throw new NullPointerException("u should call withApp(Application app) first");
        }
        return app;
    }
    
    public CordovaEx withApp(Application app) {
        this.app = app;
        return this;
    }

    public String getAppArgKey() {
        return zzcAppArg;
    }

    /**
     * @deprecated u should call {@link #getAppArgKey()}
     */
    @Deprecated
    public String getZZCAppArg() {
        return getAppArgKey();
    }

    public String getAppHost() {
        return appHost;
    }

    public String getUserAgent() {
        return userAgent;
    }


    /**
     * @deprecated u should call {@link #setAppArgKey(String)} to replace
     */
    @Deprecated
    public CordovaEx setZZCAppArg(@NonNull String zzcAppArg) {
        return setAppArgKey(zzcAppArg);
    }

    public CordovaEx setAppArgKey(@NonNull String appArgKey) {
        // A null or empty key is ignored and the previous key stays; @NonNull is not enforced at
        // runtime, which is why null is checked here.
        if (appArgKey != null && !appArgKey.isEmpty()) {
            zzcAppArg = appArgKey;
        }

        return this;
    }

    @Deprecated
    public CordovaEx setCordovaJsVersion(int cordovaJsVersion) {
        return this;
    }
    
    public CordovaEx setAppHost(String appHost) {
        this.appHost = appHost;
        return this;
    }
    
    public CordovaEx setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    /**
     * Returns false only when view is null; every other path returns true, even when nothing is
     * shown because handler is null or the activity is finishing.
     */
    public static boolean ignoreWebViewSslError(final Activity ctx, final WebView view, final SslErrorHandler handler, final SslError error) {
        if (view == null) {
            return false;
        }

        if (handler == null) {
            return true;
        }


        // ctx must be non-null, since it is dereferenced here without a check.
        if (ctx.isFinishing() || ctx.isDestroyed()) {
            return true;
        }

        if (error == null) {
            // The decision runs later on the view's queue, so the activity state is checked again
            // in case it finished in between.
            view.post(() -> {
                if (ctx.isFinishing() || ctx.isDestroyed()) {
                    return;
                }

                handler.proceed();
            });
        } else {
            view.post(() -> {
                if (ctx.isFinishing() || ctx.isDestroyed()) {
                    return;
                }

                AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
                dialog.setMessage(R.string.notification_ssl_error);
                // Confirm proceeds, while the cancel button and dismissing by back or outside
                // touch both cancel, so each way the user closes the dialog answers the handler.
                dialog.setPositiveButton(R.string.common_confirm, (dialogInterface, which) -> handler.proceed());
                dialog.setNegativeButton(R.string.common_cancel, (dialogInterface, which) -> handler.cancel());
                dialog.setOnCancelListener(dialogInterface -> handler.cancel());
                dialog.create().show();
            });
        }

        return true;
    }
}
