package com.zentaFen.feature.react;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zentaFen.common.APPSentryHelper;
import com.zentaFen.feature.home.bean.JSLocalStorage;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.react.fetch.BookApi;
import com.zentaFen.network.NetConfig;
import com.zentaFen.tool.analytics.PageAnalytics;
import com.calneno.react.center.page.ReactActivity;
import com.calneno.react.center.page.ReactActivityDelegate;

import org.json.JSONException;
import org.json.JSONObject;

@PageAnalytics
public class BookReactActivity extends MainReactActivity {
  /**
   * Builds the booking list intent; the web list URL is passed along as "downgrade".
   */
  public static Intent getBookIntent(View view) {
    Uri.Builder nativeUri = new Uri.Builder().scheme("zentafen").authority("native.to").appendPath("rn").appendPath("BookRN");
    // The web list URL gets exactly the same search parameters as the native link, so both routes
    // open the same search.
    Uri.Builder geekUri = Uri.parse(NetConfig.getBaseUrl() + "/w/book/list.php").buildUpon();
    BaseBundle bundle = JSLocalStorage.buildSearchBundle(ZZCLocalStorage.getInstance().getBookLocalStorage(), view);
    // Empty keys, null values and values whose toString() is empty are skipped, so neither URI
    // gets blank parameters such as "city=".
    for (String key : bundle.keySet()) {
      if (TextUtils.isEmpty(key)) {
        continue;
      }
      Object object = bundle.get(key);
      if (object == null) {
        continue;
      }
      String value = object.toString();
      if (TextUtils.isEmpty(value)) {
        continue;
      }
      nativeUri.appendQueryParameter(key, value);
      geekUri.appendQueryParameter(key, value);
    }
    // This is appended after the loop so the web URL already holds every search parameter;
    // Uri.Builder encodes it as one query value.
    nativeUri.appendQueryParameter("downgrade", geekUri.toString());

    return getIntent(view.getContext(), nativeUri.toString());
  }

  public static Intent getIntent(Context context, String uri) {
    return ReactActivity.buildIntent(context, uri, BookReactActivity.class);
  }

  @Override
  public JSONObject getTrackProperties() throws JSONException {
    return super.getTrackProperties().put("obj_module", "zzc_rental");
  }

  @Override
  public void onDestroy() {
    APPSentryHelper.onBookPageDestroy(true);
    // Clearing the shared BookApi state before super.onDestroy() means the next booking page
    // starts without this page's data.
    BookApi.getInstance().clear();
    super.onDestroy();
  }

  @Override
  public ReactActivityDelegate<MainReactActivity> createReactActivityDelegate() {
    return new MainReactActivityDelegate(this, getMainComponentName()) {
      @Override
      public Bundle getLaunchOptions() {
        Bundle bundle = super.getLaunchOptions();
        // BookApi adds its own entries into the bundle built by the parent delegate, and the same
        // bundle is returned to React.
        BookApi.getInstance().putLaunchOptions(bundle);

        return bundle;
      }
    };
  }
}
