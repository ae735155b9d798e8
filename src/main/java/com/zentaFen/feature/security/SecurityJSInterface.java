/*
 * Bridges the page's script to an IActivityCallback: securityResult receives a JSON string and
 * posts its parsing to ThreadManager's handler, and handleResult maps it to a success or failure
 * code.
 */
package com.zentaFen.feature.security;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.calneno.common.tool.ThreadManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SecurityJSInterface {
    public final IActivityCallback callback;

    public SecurityJSInterface(IActivityCallback callback) {
        this.callback = callback;
    }

    /**
     * A JSON code of 0 becomes CODE_SUCCESS: {"code":0,"data":{"csessionid":"abc"}} gives
     * onResult(1, {sessionID=abc}), and an empty csessionid gives an empty map. Any other code, a
     * missing key or malformed JSON, caught below, gives onResult(0, null).
     */
    public final void handleResult(String result) {
        if (callback != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    String sessionId = "";
                    if (dataObject != null) {
                        sessionId = dataObject.getString("csessionid");
                    }
                    Map<String, String> dataMap = new HashMap<>();
                    if (!TextUtils.isEmpty(sessionId)) {
                        dataMap.put("sessionID", sessionId);
                    }
                    callback.onResult(IActivityCallback.CODE_SUCCESS, dataMap);
                } else {
                    callback.onResult(IActivityCallback.CODE_FAILED, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onResult(IActivityCallback.CODE_FAILED, null);
            }
        }
    }

    @JavascriptInterface
    public void securityResult(String result) {
        // Runs on the WebView's JavaScript bridge thread; posting moves the callback onto the
        // handler's thread instead.
        ThreadManager.getHandler().post(() -> handleResult(result));
    }

}
