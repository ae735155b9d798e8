/*
 * Exposes a share call to React Native. It copies title, content, photo, URLs, user name, path and
 * an optional platform list from the JS map into a TopbarRightMenuInfo and hands that to
 * UMShareHandler. The promise is rejected when the map is null, when no live activity exists, or
 * when the share listener reports a non-zero status. A zero status resolves with a map whose
 * sharePlatform entry is the listener's actionId. The handler is built inside
 * RNModuleSupport.runSafely, and the activity is looked up again at that point rather than reusing
 * the earlier check.
 */
package com.zentaFen.feature.react.module;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.zentaFen.feature.react.specs.NativeRNShareHelperSpec;
import com.zentaFen.feature.share.UMShareHandler;
import com.zentaFen.feature.topbar.TopbarRightMenuInfo;
import com.calneno.react.center.RNUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

@ReactModule(name = RNShareHelper.NAME)
public class RNShareHelper extends NativeRNShareHelperSpec {

  public RNShareHelper(@Nonnull ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public void share(ReadableMap info, Promise promise) {
    if (RNUtils.isNullMap(info)) {
      promise.reject("share_invalid_params", "share params is null");
      return;
    }
    Activity activity = getCurrentActivity();
    if (!RNModuleSupport.isActivityAlive(activity)) {
      promise.reject("share_activity_unavailable", "current activity is unavailable");
      return;
    }

    TopbarRightMenuInfo menuInfo = new TopbarRightMenuInfo();
    menuInfo.setShareTitle(RNUtils.getStringValue(info, "title"));
    menuInfo.setShareContent(RNUtils.getStringValue(info, "content"));
    menuInfo.setShareIcon(RNUtils.getStringValue(info, "photo"));
    menuInfo.setShareURL(RNUtils.getStringValue(info, "shareUrl"));
    menuInfo.setDrivingClubUrl(RNUtils.getStringValue(info, "drivingClubUrl"));
    menuInfo.setUserName(RNUtils.getStringValue(info, "userName"));
    menuInfo.setPath(RNUtils.getStringValue(info, "path"));

    // Entries in sharePlatform that are not strings are dropped. When the key is absent,
    // setSharePlatforms is not called at all and the menu info keeps its own default.
    ReadableArray sharePlatformArray = RNUtils.getArraySafe(info, "sharePlatform");
    if (sharePlatformArray != null) {
      List<String> platformList = new ArrayList<>();
      for (Object obj : sharePlatformArray.toArrayList()) {
        if (obj instanceof String) {
          platformList.add((String) obj);
        }
      }
      menuInfo.setSharePlatforms(platformList);
    }

    RNModuleSupport.runSafely(getCurrentActivity(), () -> {
      UMShareHandler umShareHandler = new UMShareHandler();
      // Status 0 resolves; any other status rejects with share_failed and the status as its
      // message, so status 1 gives the message "1".
      umShareHandler.setOnShareListener(shareListener -> {
        if (shareListener.getShareStatus() == 0) {
          WritableMap resMap = Arguments.createMap();
          resMap.putString("sharePlatform", shareListener.actionId);
          promise.resolve(resMap);
          return;
        }
        promise.reject("share_failed", String.valueOf(shareListener.getShareStatus()));
      });
      // This second lookup can still fail when the block runs, so it rejects with the same code as
      // the earlier activity check.
      Activity shareActivity = RNModuleSupport.resolveActivity(getCurrentActivity());
      if (shareActivity == null) {
        promise.reject("share_activity_unavailable", "current activity is unavailable");
        return;
      }
      umShareHandler.share(shareActivity, menuInfo);
    });
  }

  public static final String NAME = "RNShareHelper";
}
