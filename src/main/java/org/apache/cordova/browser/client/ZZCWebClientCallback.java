package org.apache.cordova.browser.client;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.browser.controller.WebViewController;

/**
 * The app's page callback for web screens: a page's file input opens the system file picker
 * through the controller's Cordova host, and the picked files go back to the page (none when the
 * user cancels).
 */
public class ZZCWebClientCallback extends WebClientCallback {
    public static final int REQUEST_CHOOSE_FILE = 5173;

    public ZZCWebClientCallback(WebViewController controller) {
        super(controller);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback) {
        return pick("*/*", true, uris -> filePathCallback.onReceiveValue(uris));
    }

    @Override
    public boolean openFileChooser(ValueCallback<Uri> uriValueCallback, String acceptType, String capture) {
        return pick(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType, false,
                uris -> uriValueCallback.onReceiveValue(uris == null || uris.length == 0 ? null : uris[0]));
    }

    private boolean pick(String mimeType, boolean multiple, ValueCallback<Uri[]> result) {
        CordovaInterface cordova = mController.getCordovaInterface();
        if (cordova == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(mimeType)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        cordova.startActivityForResult(new CordovaPlugin() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                result.onReceiveValue(resultCode == Activity.RESULT_OK ? urisOf(data) : null);
            }
        }, Intent.createChooser(intent, null), REQUEST_CHOOSE_FILE);
        return true;
    }

    static Uri[] urisOf(Intent data) {
        if (data == null) {
            return null;
        }
        ClipData clip = data.getClipData();
        if (clip != null && clip.getItemCount() > 0) {
            Uri[] uris = new Uri[clip.getItemCount()];
            for (int i = 0; i < uris.length; i++) {
                uris[i] = clip.getItemAt(i).getUri();
            }
            return uris;
        }
        return data.getData() == null ? null : new Uri[]{data.getData()};
    }
}
