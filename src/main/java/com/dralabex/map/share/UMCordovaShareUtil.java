/*
 * Bridges a Cordova JavaScript share call to ShareUtils. It reads title, description, image URL,
 * web URL and an array of target names from the call arguments and maps each name to a share type
 * code. On the UI thread it then builds a ShareUtils with those codes, sets web content and shows
 * the share menu.
 */
package com.dralabex.map.share;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONArray;
import org.json.JSONException;

public class UMCordovaShareUtil {

    public String title;
    public String description;
    public String imageUrl;
    public String webUrl;
    public String extraLabel;

    public CordovaArgs cordovaArgs;
    public CallbackContext callbackContext;
    public Activity activity;

    public JSONArray shareTypeNames;
    public int shareTypeCount;
    public List<SharePluginInfo> sharePlugins;

    public UMCordovaShareUtil() {
    }

    /**
     * Arguments are read by position 0 to 4; a missing or mistyped argument raises JSONException
     * out of this method.
     */
    public void shareFromJs(final Activity activity, String extraLabel, CordovaArgs args,
            CallbackContext callbackContext) throws JSONException {
        this.activity = activity;
        title = args.getString(0);
        description = args.getString(1);
        imageUrl = args.getString(2);
        webUrl = args.getString(3);

        shareTypeNames = args.getJSONArray(4);
        shareTypeCount = shareTypeNames.length();
        sharePlugins = new ArrayList<>(shareTypeCount);
        // Final so the Runnable below can capture it.
        final int[] shareTypes = new int[shareTypeCount];

        // For example ["qq","copy"] becomes [1004,1006]; names other than the six listed keep the
        // array's default 0.
        for (int i = 0; i < shareTypeCount; i++) {
            String shareTypeName = shareTypeNames.getString(i);
            if (shareTypeName.equals("wxsession")) {
                shareTypes[i] = 1001;
            } else if (shareTypeName.equals("wxtimeline")) {
                shareTypes[i] = 1002;
            } else if (shareTypeName.equals("sina")) {
                shareTypes[i] = 1003;
            } else if (shareTypeName.equals("qq")) {
                shareTypes[i] = 1004;
            } else if (shareTypeName.equals("qqzone")) {
                shareTypes[i] = 1005;
            } else if (shareTypeName.equals("copy")) {
                shareTypes[i] = 1006;
            }
        }

        // The ShareUtils and its bottom menu are built on the activity's UI thread, since the menu
        // is a view shown from the activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareUtils shareUtils = new ShareUtils(UMCordovaShareUtil.this.activity, shareTypes);
                shareUtils.setWebContent(title, description, imageUrl, webUrl);
                // The empty poiName leaves "poiName" out of the analytics event, and the second
                // argument is recorded as "userroute".
                shareUtils.showShareMenu("", "\u5206\u4eab\u5230\u81ea\u9a7e\u5708");
            }
        });

    }
}
