/*
 * Opens the shared permission settings screen with a privacy-clause page URL and changes the
 * inherited screen in three ways. App-settings taps are dropped for items of type 1. Detail taps
 * go through the app's URL router. The page also reports its own title and an in-app scheme URL to
 * the analytics SDK.
 */
package com.zentaFen.feature.permission;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SubScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.tool.analytics.PageAnalytics;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.tool.permission.ui.PermissionsInfo;

import org.json.JSONObject;

@PageAnalytics
public class PermissionSettingsActivity extends com.calneno.common.tool.permission.ui.PermissionSettingsActivity implements SubScreenAutoTracker {


    /**
     * Builds the default permission info around the privacy page URL and starts this subclass
     * rather than the base screen, so the overrides below apply.
     */
    public static void startPrivacySettings(Context context) {
        PermissionsInfo permissionsInfo = createDefaultPermissionsInfo(context,
                                                                      "https://open.rentapp" +
                                                                      ".example/page/article?n=common" +
                                                                      ".clause.privacy");
        startPermissionSettings(context, PermissionSettingsActivity.class, permissionsInfo);
    }

    @Override
    public void openAppSettings(View view, PermissionsInfo.PermissionItem item) {
        // A null item still reaches the base implementation; only a non-null item whose type is 1
        // is ignored.
        if (item != null && item.type == 1) {
            return;
        }
        super.openAppSettings(view, item);
    }

    @Override
    public void onDetailClick(View v, PermissionsInfo.PermissionItem item) {
        AppUrlUtils.routeAndOpen(this, item.url);
    }

    @Override
    public CharSequence getPageTitle(Context context) {
        return "权限设置页";
    }


    @Override
    public JSONObject getTrackProperties() {
        return SATracker.page()
                .objModule("unknown")
                .url(new Uri.Builder().scheme( "rentapp" )
                             .authority("native.to")
                             .appendPath("settingPermission").build().toString())
                .title(getPageTitle(this).toString())
                .build();
    }

}
