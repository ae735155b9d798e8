package org.apache.cordova.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import org.apache.cordova.LOG;
import org.apache.cordova.ex.CordovaEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Serves the page-side bridge script from the app's assets (www/): a page that asks for
 * cordova.js or cordova_plugins.js gets the local file, and a page that did not ask for it can
 * have it injected.
 */
public class CordovaUtils {
    private static final String TAG = "CordovaUtils";
    private static final String ASSET_DIR = "www/";
    private static final String CORDOVA_JS = "cordova.js";
    private static final String CORDOVA_PLUGINS_JS = "cordova_plugins.js";

    /** The local file name a URL asks for, or null when it asks for none. */
    private static String requestedFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return null;
        }
        if (path.endsWith("/" + CORDOVA_JS) || path.equals(CORDOVA_JS)) {
            return CORDOVA_JS;
        }
        if (path.endsWith("/" + CORDOVA_PLUGINS_JS) || path.equals(CORDOVA_PLUGINS_JS)) {
            return CORDOVA_PLUGINS_JS;
        }
        return null;
    }

    public static boolean isCordovaNeed(String url) {
        return requestedFile(url) != null;
    }

    /** The local file for the URL, or null when it is not a bridge file or the app lacks it. */
    public static WebResourceResponse getCordovaResponse(Context context, String url) {
        String file = requestedFile(url);
        if (file == null) {
            return null;
        }
        try {
            InputStream input = context.getAssets().open(ASSET_DIR + file);
            return new WebResourceResponse("application/javascript", "UTF-8", input);
        } catch (IOException e) {
            LOG.w(TAG, "no local " + file);
            return null;
        }
    }

    /** The bridge script's text (read once), or null when the app lacks it. */
    public static String getCordovaJsString(Context context) {
        CordovaEx cordovaEx = CordovaEx.getInstance();
        if (cordovaEx.cordovaJs == null) {
            try (InputStream input = context.getAssets().open(ASSET_DIR + CORDOVA_JS);
                 ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = input.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                }
                cordovaEx.cordovaJs = output.toString(StandardCharsets.UTF_8.name());
            } catch (IOException e) {
                LOG.w(TAG, "no local " + CORDOVA_JS);
                return null;
            }
        }
        return cordovaEx.cordovaJs;
    }
}
