/*
 * Waits for the first draw of any registered activity's decor view. On that callback it passes
 * Util.z a Runnable that calls HardwareConfigState.c().i(), sets b, unhooks the listener and
 * empties a. After that, b makes a() return at once for every later activity.
 */
package com.bumptech.glide.manager;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.resource.bitmap.HardwareConfigState;
import com.bumptech.glide.util.Util;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Waits for the first frame to be drawn on an {@link android.app.Activity} before notifying
 * {@link HardwareConfigState}.
 */
@RequiresApi(Build.VERSION_CODES.O)
final class FirstFrameWaiter implements FrameWaiter {
  /**
   * Weak keys let registered activities be garbage-collected while the wait is still pending.
   */
  public final Set<Activity> a = Collections.newSetFromMap(new WeakHashMap<>());

  /**
   * Volatile because it is written inside the Runnable handed to Util.z and read in a().
   */
  public volatile boolean b;

  public FirstFrameWaiter() { }

  public static void b(View decorView, ViewTreeObserver.OnDrawListener listener) {
    decorView.getViewTreeObserver().removeOnDrawListener(listener);
  }

  @Override
  public void a(Activity activity) {
    if (b) {
      return;
    }

    // Each activity is registered once; the first draw of any registered decor view ends the wait.
    if (!a.add(activity)) {
      return;
    }
    View decorView = activity.getWindow().getDecorView();

    ViewTreeObserver.OnDrawListener listener =
        new ViewTreeObserver.OnDrawListener() {
          @Override
          public void onDraw() {
            // Captured so the Runnable can remove this exact listener, since inside the Runnable
            // this refers to the Runnable.
            final ViewTreeObserver.OnDrawListener drawListener = this;
            Util.z(
                new Runnable() {
                  @Override
                  public void run() {
                    HardwareConfigState.c().i();
                    b = true;
                    b(decorView, drawListener);
                    a.clear();
                  }
                });
          }
        };

    decorView.getViewTreeObserver().addOnDrawListener(listener);
  }
}
