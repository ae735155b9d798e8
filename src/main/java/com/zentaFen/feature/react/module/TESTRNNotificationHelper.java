/*
 * Gives React Native the notification permission state, a notification permission request, the
 * status bar height and a way to quit the app. exitApp finishes every activity on the
 * application's stack that is not already finishing. Two seconds later it notifies MobclickAgent
 * and kills the current process.
 */
package com.zentaFen.feature.react.module;

import android.app.Activity;
import android.os.Handler;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;
import com.umeng.analytics.MobclickAgent;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.react.specs.NativeTESTRNNotificationHelperSpec;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.NotifyUtils;

import java.util.List;

import javax.annotation.Nonnull;

@ReactModule(name = TESTRNNotificationHelper.NAME)
public class TESTRNNotificationHelper extends NativeTESTRNNotificationHelperSpec {

  public TESTRNNotificationHelper(@Nonnull ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public void checkPushState(Promise promise) {
    promise.resolve(NotifyUtils.isNotificationEnabled());
  }

  @Override
  public void openPushSetting() {
    // With no resolvable activity, the permission request is skipped and JS is not told.
    Activity activity = RNModuleSupport.resolveActivity(getCurrentActivity());
    if (activity == null) {
      return;
    }
    ZPermission.create(activity).requestNotification().execute();
  }

  @Override
  public void getNavigationHeight(Promise p) {
    Activity activity = RNModuleSupport.resolveActivity(getCurrentActivity());
    // Without an activity the height resolves to 0 rather than rejecting.
    p.resolve(activity == null ? 0 : SystemBarInsetsUtils.getStatusBarHeightOfActivity(activity));
  }

  @Override
  public void exitApp() {
    killProcess();
  }

  private void killProcess() {
    List<Activity> activityList = ZZCApplication.getInstance().getActivityStack();
    if (activityList != null && activityList.size() > 0) {
      for (int i = 0; i < activityList.size(); i++) {
        Activity ac = activityList.get(i);
        // Activities already finishing are skipped, so finish is called at most once on each here.
        if (ac != null && !ac.isFinishing()) {
          ac.finish();
        }
      }
    }

    // The kill is deferred by 2000 ms, after all the finish calls above have been issued.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        MobclickAgent.onKillProcess(ZZCApplication.getInstance());
        android.os.Process.killProcess(android.os.Process.myPid());
      }
    }, 2000);
  }

  public static final String NAME = "TESTRNNotificationHelper";
}
