/*
 * Receives one analytics map from React Native and fans it out to four independent sinks. These
 * are a Sensors event from reportInfo, a Sentry search transaction start or stop chosen by
 * searchState, a Sentry performance transaction from reportSentryTrans, and extra international
 * search parameters from searchCustomSentry. Each section runs only when its key is present, in
 * that order, inside one try block, so an exception in an earlier section skips the later ones and
 * is only logged. reportSentryTrans checks names and timestamps before reporting, and
 * convertReadableMapToMap flattens tags and extra into plain maps.
 */
package com.zentaFen.feature.react.module;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SAViewEventBuilder;
import com.zentaFen.analytics.SensorsManager;
import com.zentaFen.common.APPSentryHelper;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.react.specs.NativeZZCRNAnalyticsHelperSpec;
import com.calneno.react.center.RNUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nonnull;

import org.json.JSONObject;

@ReactModule(name = ZZCRNAnalyticsHelper.NAME)
public class ZZCRNAnalyticsHelper extends NativeZZCRNAnalyticsHelperSpec {

  public ZZCRNAnalyticsHelper(@Nonnull ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public void analytics(ReadableMap info) {
    if (RNUtils.isNullMap(info)) {
      return;
    }

    try {
      ReadableMap eventReportMap = RNUtils.getMapValue(info, "reportInfo");
      if (eventReportMap != null) {
        JSONObject properties = RNUtils.toJsonObject(eventReportMap);
        // The event name is removed from the properties, so it is sent as the event type and not
        // repeated as a property. For example {event:"click", id:"a"} tracks click with properties
        // {id:"a"}. A missing or empty event tracks nothing, and a non-string value makes the cast
        // throw, which ends the whole method.
        String sensorsEvent = properties.has("event")
            ? (String) properties.remove("event")
            : null;
        if (!TextUtils.isEmpty(sensorsEvent)) {
          switch (sensorsEvent) {
            case "page_view":
              // page_view needs a resolvable activity; without one the event is dropped rather
              // than sent as a generic event.
              Activity activity = RNModuleSupport.resolveActivity(getCurrentActivity());
              if (activity != null) {
                SensorsManager.getInstance().trackPage(SATracker.page().properties(properties).enableTrack(true), activity);
              }
              break;
            case "click":
            case "show":
              // click and show are attached to the ReactRootView when one exists; otherwise they
              // fall back to a plain builder event, as the default case does.
              ReactRootView reactRootView = RNModuleSupport.getReactRootView(getCurrentActivity());
              if (reactRootView != null) {
                SAViewEventBuilder viewEventBuilder = (SAViewEventBuilder) SATracker.view(sensorsEvent).properties(properties);
                viewEventBuilder.enableTrack(true);
                SensorsManager.getInstance().trackView(reactRootView, viewEventBuilder);
              } else {
                SensorsManager.getInstance().trackBuilder(SATracker.builder(sensorsEvent).properties(properties).enableTrack(true));
              }
              break;
            default:
              SensorsManager.getInstance().trackBuilder(SATracker.builder(sensorsEvent).properties(properties).enableTrack(true));
              break;
          }
        }
      }
      String searchState = RNUtils.getStringValue(info, "searchState");
      if (searchState != null) {
        // Start values begin a transaction, Finish stops it with true and Exception stops it with
        // false; unknown values are ignored. zzcSearchStart also passes a bundle built from the
        // foreign local storage.
        switch (searchState) {
          case "crcSearchFinish":
            APPSentryHelper.stopDomesticSearchTrans(true);
            break;
          case "crcSearchStart":
            APPSentryHelper.startDomesticSearchTrans();
            break;
          case "crcSearchException":
            APPSentryHelper.stopDomesticSearchTrans(false);
            break;
          case "zzcSearchFinish":
            APPSentryHelper.stopInternationalSearchTrans(true);
            break;
          case "zzcSearchStart":
            APPSentryHelper.startInternationalSearchTrans(ZZCLocalStorage.getInstance().getForeignStorage().buildBundle());
            break;
          case "zzcSearchException":
            APPSentryHelper.stopInternationalSearchTrans(false);
            break;
          default:
            break;
        }
      }
      // 上报 Sentry Transaction
      ReadableMap transInfo = RNUtils.getMapValue(info, "reportSentryTrans");
      if (transInfo != null) {
        reportSentryTrans(transInfo);
      }

      ReadableMap searchCustomSentry = RNUtils.getMapValue(info, "searchCustomSentry");
      if (searchCustomSentry != null) {
        APPSentryHelper.addInternationalSearchParams(RNUtils.toJsonObject(searchCustomSentry));
      }
    } catch (Exception e) {
      Log.e(NAME, "analytics error", e);
    }
  }

  /**
   * 上报 Sentry Transaction 到 Sentry
   * 从 React Native 层接收交易信息并上报到 Sentry
   *
   * @param transInfo 包含交易信息的 ReadableMap
   */
  private void reportSentryTrans(ReadableMap transInfo) {
    try {
      if (RNUtils.isNullMap(transInfo)) {
        Log.d(NAME, "reportSentryTrans: info参数无效");
        return;
      }

      // 提取必需参数
      String tranName = RNUtils.getStringValue(transInfo, "tranName");
      String opName = RNUtils.getStringValue(transInfo, "opName");
      // Timestamps arrive as JS numbers and are truncated to long, so 1.9 becomes 1. A missing key
      // defaults to 0, which the check below rejects.
      long startTime = (long) RNUtils.getDoubleOrDefault(transInfo, "startTime", 0);
      long endTime = (long) RNUtils.getDoubleOrDefault(transInfo, "endTime", 0);

      // 验证必需参数
      if (TextUtils.isEmpty(tranName) || TextUtils.isEmpty(opName) ||
          startTime <= 0 || endTime <= 0) {
        Log.d(NAME, "reportSentryTrans: 缺少必需参数");
        return;
      }

      // 验证时间戳的有效性
      if (startTime > endTime) {
        Log.d(NAME, "reportSentryTrans: 时间戳无效");
        return;
      }

      // 提取可选参数
      ReadableMap tagsMap = RNUtils.getMapValue(transInfo, "tags");
      ReadableMap extraMap = RNUtils.getMapValue(transInfo, "extra");

      // Absent tags or extra are passed on as null, not as empty maps.
      Map<String, Object> tags = tagsMap != null ? convertReadableMapToMap(tagsMap) : null;
      Map<String, Object> extra = extraMap != null ? convertReadableMapToMap(extraMap) : null;

      // 调用 APPSentryHelper 上报到 Sentry
      APPSentryHelper.reportLogicPerformanceTrans(
          tranName,
          opName,
          startTime,
          endTime,
          tags,
          extra
      );

      Log.d(NAME, "成功上报Sentry transaction: " + tranName + " - " + opName);

    } catch (Exception e) {
      Log.e(NAME, "reportSentryTrans异常", e);
    }
  }

  /**
   * 将 ReadableMap 转换为 Map
   */
  private Map<String, Object> convertReadableMapToMap(ReadableMap readableMap) {
    // Values are kept as JSONObject.get returns them, with no further conversion of nested
    // structures. If conversion fails partway, the keys copied so far are returned rather than an
    // error.
    Map<String, Object> map = new HashMap<>();
    try {
      JSONObject jsonObject = RNUtils.toJsonObject(readableMap);
      for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
        String key = it.next();
        map.put(key, jsonObject.get(key));
      }
    } catch (Exception e) {
      Log.e(NAME, "convertReadableMapToMap error", e);
    }
    return map;
  }

  public static final String NAME = "ZZCRNAnalyticsHelper";
}
