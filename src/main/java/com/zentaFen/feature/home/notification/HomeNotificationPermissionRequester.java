/*
 * Decides whether to show the notification permission prompt on the home screen, and runs a
 * follow-up action exactly once whatever the outcome. runPermissionFlow asks an Environment
 * whether the activity is alive, whether the app was never updated since install, and whether the
 * prompt was already handled. If all three checks pass, it persists the handled flag before
 * checking SDK level and the current grant, so a later call returns early at the handled check.
 * AndroidEnvironment backs these checks with PackageManager, SPUtils preferences and ZPermission.
 * The result is true only when a system request was actually started.
 */
package com.zentaFen.feature.home.notification;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;

import androidx.annotation.NonNull;

import com.zentaFen.R;
import com.calneno.common.tool.permission.OnPermissionGrantedCallback;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.tool.permission.ZPermissionInterceptor;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.SPUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.cordova.LOG;

public final class HomeNotificationPermissionRequester {

  public static final String LOG_TAG = "HomeNotifyPermission";
  public static final String PERMISSION_HANDLED_KEY = "home_notification_permission_handled";

  /** 请求首页通知权限 */
  public static boolean requestPermission(Activity activity) {
    // Passes a no-op action for callers that only need the boolean result.
    return requestPermissionThen(activity, () -> {});
  }

  /** 请求首页通知权限，并在权限流程结束后执行 action */
  public static boolean requestPermissionThen(Activity activity, Runnable action) {
    return runPermissionFlow(new AndroidEnvironment(activity), action);
  }

  /** 执行权限请求流程 */
  public static boolean runPermissionFlow(Environment environment, Runnable action) {
    // Guards the action so it runs at most once, even when several permission callbacks fire or a
    // callback fires after the catch path has already run it.
    AtomicBoolean completed = new AtomicBoolean(false);
    Runnable once =
        () -> {
          if (completed.compareAndSet(false, true)) {
            action.run();
          }
        };

    // Any failed gate skips the prompt, but the action still runs at once, so the caller's flow
    // never stalls.
    if (!environment.isActivityAlive()
        || !environment.isInstallTimeUnchanged()
        || environment.isHandled()) {
      once.run();
      return false;
    }

    // Marked before the SDK and grant check, so devices below API 33 and already-granted installs
    // also count as handled and are not checked again.
    environment.markHandled();

    // TIRAMISU is API 33, the level at which POST_NOTIFICATIONS became a runtime permission.
    if (environment.getSdkVersion() < Build.VERSION_CODES.TIRAMISU || environment.hasNotificationPermission()) {
      once.run();
      return false;
    }

    try {
      environment.requestSystemPermission(once);
    } catch (RuntimeException ex) {
      LOG.e(LOG_TAG, "request notification permission failed", ex);
      once.run();
      return false;
    }
    return true;
  }

  /** 判断当前安装包是否未更新过 */
  public static boolean isNeverUpdated(long firstInstallTime, long lastUpdateTime) {
    // A non-positive first-install time counts as unknown. Example: 1000 and 1000 gives true,
    // while 1000 and 2000 (updated after install) gives false.
    return firstInstallTime > 0L && firstInstallTime == lastUpdateTime;
  }

  public interface Environment {
    boolean isActivityAlive();

    boolean isInstallTimeUnchanged();

    boolean isHandled();

    int getSdkVersion();

    boolean hasNotificationPermission();

    void markHandled();

    void requestSystemPermission(Runnable callback);
  }

  public static final class AndroidEnvironment implements Environment {

    public final Activity activity;

    public AndroidEnvironment(Activity activity) {
      this.activity = activity;
    }

    @Override
    public boolean isActivityAlive() {
      return ActivityUtils.isActivityAlive(activity);
    }

    @Override
    public boolean isInstallTimeUnchanged() {
      try {
        PackageInfo info =
            activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        return isNeverUpdated(info.firstInstallTime, info.lastUpdateTime);
      } catch (Exception ex) {
        LOG.e(LOG_TAG, "read install time failed", ex);
        return false;
      }
    }

    @Override
    public boolean isHandled() {
      return SPUtils.getBoolean(PERMISSION_HANDLED_KEY, false);
    }

    @Override
    public int getSdkVersion() {
      return Build.VERSION.SDK_INT;
    }

    @Override
    public boolean hasNotificationPermission() {
      return ZPermission.hasPermissions(activity, Manifest.permission.POST_NOTIFICATIONS);
    }

    @Override
    public void markHandled() {
      SPUtils.put(PERMISSION_HANDLED_KEY, true);
    }

    @Override
    public void requestSystemPermission(Runnable callback) {
      // The callback runs on full grant and on denial, but not on a partial grant; duplicate runs
      // are absorbed by the once guard in runPermissionFlow.
      ZPermission.create(activity)
          .setInterceptor(
              new ZPermissionInterceptor()
                  .setTitle(activity.getString(R.string.home_notification_permission_warning_title))
                  .setMessage(
                      activity.getString(R.string.home_notification_permission_warning_message)))
          .requestNotification()
          .setGrantedCallback(
              new OnPermissionGrantedCallback() {
                @Override
                public void onAllGranted(@NonNull List<String> granted) {
                  callback.run();
                }

                @Override
                public void onGranted(@NonNull List<String> granted, boolean all) {
                  if (all) {
                    callback.run();
                  }
                }
              })
          .setDeniedCallback((denied, never) -> callback.run())
          .execute();
    }
  }
}
