/*
 * Hosts the IntCarRental React component and tracks in a static flag whether an instance is in the
 * foreground. buildRentalIntent builds the launch URL from the foreign search storage. It also
 * embeds a web list URL, built from the same parameters, as the downgrade parameter. The custom
 * delegate passes the launch options to BookApi.prepare. onDestroy cancels BookApi and stops the
 * international search trace.
 */
package com.zentaFen.feature.react;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zentaFen.R;
import com.zentaFen.common.APPSentryHelper;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.react.fetch.BookApi;
import com.zentaFen.network.NetConfig;
import com.zentaFen.tool.analytics.PageAnalytics;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;
import com.calneno.react.center.page.ReactActivity;
import com.calneno.react.center.page.ReactActivityDelegate;

import org.json.JSONException;
import org.json.JSONObject;

@PageAnalytics
public class ICRReactActivity extends MainReactActivity {

    public static final String intCarRentalUrl = "carapp://native.example/rn/IntCarRental";

    public static final String homeSearchSource = "home_search";

    public static final String windowSearchSource = "window_search";

    /**
     * Static and shared by every instance: set true in onResume and false in onPause and
     * onDestroy, so the last lifecycle call of any instance decides the value.
     */
    public static boolean resumed;

    /**
     * The URL is passed through resolveLaunchUrl as given: there is no default for an empty URL,
     * and no flags are added.
     */
    public static Intent getIntent(Context context, String url) {
        return ReactActivity.buildIntent(context, resolveLaunchUrl(url, "IntCarRental"), ICRReactActivity.class);
    }

    public static Intent buildRentalIntent(View view) {
        Uri.Builder rnB = new Uri.Builder()
                .scheme("carapp").authority("native.example")
                .appendPath("rn")
                .appendPath("IntCarRental");

        Uri.Builder b = Uri.parse(NetConfig.getBaseUrl() + "/w/book/list.php").buildUpon();
        BaseBundle params = ZZCLocalStorage.getInstance().getForeignStorage().buildBundle(view);
        for (String key : params.keySet()) {
            // Empty keys, null values and values that turn into empty strings are skipped on both
            // URLs.
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            Object valueObject = params.get(key);
            if (valueObject == null) {
                continue;
            }
            // Non-string values are turned into text with toString, so an Integer 3 becomes "3".
            String value = valueObject.toString();
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            rnB.appendQueryParameter(key, value);
            b.appendQueryParameter(key, value);
        }
        // Added to the web URL only, with an empty value, before that URL is encoded into the
        // downgrade parameter.
        b.appendQueryParameter("rn_downgrade", "");
        rnB.appendQueryParameter("downgrade", b.toString());
        String target = rnB.toString();
        return ICRReactActivity.getIntent(view.getContext(), target);
    }

    public static boolean isRentalPageResumed() {
        return resumed;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_icr_react;
    }

    @Override
    public int getRootContainerId() {
        return R.id.reactRootContainer;
    }

    @Override
    public String getMainComponentName() {
        return "IntCarRental";
    }

    @Override
    public ReactActivityDelegate<MainReactActivity> createReactActivityDelegate() {
        return new MainReactActivityDelegate(this, getMainComponentName()) {
            @Override
            public Bundle getLaunchOptions() {
                // Each request for launch options hands the bundle to BookApi.prepare before
                // returning it.
                Bundle b = super.getLaunchOptions();
                BookApi.getInstance().prepare(b);
                return b;
            }
        };
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        return super.getTrackProperties().put("obj_module", "zzc_rental");
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        // The flag is cleared and BookApi is cancelled before the parent's destroy runs.
        resumed = false;
        APPSentryHelper.stopInternationalSearchTrans(true);
        BookApi.getInstance().cancel();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge layout and the status bar mode are set before super.onCreate, so the window
        // is configured before the parent's creation steps.
        SystemBarInsetsUtils.makeWindowEdgeToEdge(this);
        StatusBarUtils.setStatusBarMode(this, true);
        super.onCreate(savedInstanceState);
    }
}
