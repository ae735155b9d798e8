package org.apache.cordova.util;

import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import org.apache.cordova.LOG;

/**
 * Runs script in a web page. Given one statement, it runs it; given more, the first names an
 * object of the page (such as "window.zzc.trigger") and the others run only when it exists.
 * A leading "javascript:" is dropped.
 */
public class JSUtils {
    private static final String TAG = "JSUtils";
    private static final String JS_PREFIX = "javascript:";

    public static void loadJavascript(WebView webView, String... jsStatements) {
        if (webView == null || jsStatements == null || jsStatements.length == 0) {
            return;
        }
        final String script = buildScript(jsStatements);
        if (TextUtils.isEmpty(script)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluate(webView, script);
        } else {
            webView.post(() -> evaluate(webView, script));
        }
    }

    /** The script loadJavascript runs for these statements. */
    public static String buildScript(String... jsStatements) {
        if (jsStatements.length == 1) {
            return strip(jsStatements[0]);
        }
        StringBuilder body = new StringBuilder();
        for (int i = 1; i < jsStatements.length; i++) {
            String statement = strip(jsStatements[i]);
            if (!TextUtils.isEmpty(statement)) {
                body.append(statement);
                if (!statement.trim().endsWith(";")) {
                    body.append(';');
                }
            }
        }
        String guard = strip(jsStatements[0]);
        if (TextUtils.isEmpty(guard)) {
            return body.toString();
        }
        return "if(typeof(" + guard + ")!=='undefined'){" + body + "}";
    }

    private static String strip(String statement) {
        if (statement == null) {
            return null;
        }
        return statement.startsWith(JS_PREFIX) ? statement.substring(JS_PREFIX.length()) : statement;
    }

    private static void evaluate(WebView webView, String script) {
        try {
            webView.evaluateJavascript(script, null);
        } catch (RuntimeException e) {
            LOG.e(TAG, "loadJavascript", e);
        }
    }
}
