/*
 * Builds the "more" menu in the native top bar for a React Native screen and answers red-dot
 * queries. createBtnList serialises the optional customItems array to JSON with Gson and passes it
 * to a RightTopBarPresenter anchored at the rightMenuPlaceholder view. Each item click is tracked
 * before being handed back to the presenter. One click event is recorded after the menu is shown.
 * Both red-dot methods always resolve false.
 */
package com.zentaFen.feature.react.module;

import android.app.Activity;
import android.view.View;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.react.specs.NativeRNTopMoreBtnHelperSpec;
import com.zentaFen.feature.rentcar.IntCarListTracker;
import com.zentaFen.feature.topbar.RightMoreMenuAdapter;
import com.zentaFen.feature.topbar.RightTopBarPresenter;
import com.zentaFen.feature.topbar.TopbarRightMenuInfo;
import com.zentaFen.util.LogUtils;
import com.calneno.react.center.RNUtils;

import javax.annotation.Nonnull;

@ReactModule(name = RNTopMoreBtnHelper.NAME)
public class RNTopMoreBtnHelper extends NativeRNTopMoreBtnHelperSpec {

  public static final String NAME = "RNTopMoreBtnHelper";

  public RNTopMoreBtnHelper(@Nonnull ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /**
   * 更多按钮列表，显示在顶部导航栏的右上角
   */
  @Override
  public void createBtnList(ReadableMap info) {
    // These early returns cover a null map, a dead activity, an activity that cannot be resolved,
    // and a layout without the placeholder view. The method has no promise, so each case just ends
    // with no menu and no signal to JS.
    if (RNUtils.isNullMap(info)) {
      return;
    }
    if (!RNModuleSupport.isActivityAlive(getCurrentActivity())) {
      return;
    }
    final Activity activity = RNModuleSupport.resolveActivity(getCurrentActivity());
    if (activity == null) {
      return;
    }
    final View anchor = activity.findViewById(R.id.rightMenuPlaceholder);
    if (anchor == null) {
      return;
    }
    try {
      ReadableArray customItems = RNUtils.getArraySafe(info, "customItems");
      // A missing customItems gives an empty string for the menu JSON, not "[]".
      String menuJson = customItems == null ? "" : new Gson().toJson(customItems.toArrayList());
      final RightTopBarPresenter presenter = new RightTopBarPresenter(activity);
      presenter
          .setFrom("rn_zzc_rental")
          .setMenuJson(menuJson)
          .setItemClickListener(new RightMoreMenuAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(TopbarRightMenuInfo item, int position) {
              // A null item is ignored but still reported as handled by the true return.
              if (item != null) {
                IntCarListTracker.trackClick(anchor, IntCarListTracker.moreMenuLabel(item.getType(), item.getTitle()));
                presenter.onItemClick(item, position);
              }
              return true;
            }
          })
          .show(anchor);

      // This event is tracked only when show returns without throwing. Any exception from
      // building, showing or tracking is logged and swallowed.
      SATracker.click()
          .objModule(LEFT_TOP_DOT)
          .objType("carapp://native.example/rn/IntCarRental")
          .objId("carapp://native.example/rn/IntCarRental")
          .category("顶部搜索栏")
          .action("")
          .label("分享")
          .track(anchor);
    } catch (Exception e) {
      LogUtils.errorWithThrowable("RNTopMoreBtnHelper: Failed to show share menu", e);
    }
  }

  /**
   * Module name used by the tracking event in createBtnList.
   */
  private static final String LEFT_TOP_DOT = "zzc_rental";

  @Override
  public void getNotificationRedDot(Promise promise) {
    promise.resolve(Boolean.FALSE);
  }

  @Override
  public void requestNotificationRedDot(Promise promise) {
    promise.resolve(Boolean.FALSE);
  }
}
