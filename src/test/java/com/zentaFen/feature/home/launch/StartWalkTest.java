package com.zentaFen.feature.home.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zentaFen.R;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The way in from the start on a phone of 360 by 740 dp, by touch alone: the agreement, the guide,
 * home and each bottom tab, and the sign-in that the Mine tab's avatar opens. On each screen every
 * control that the code listens to must have a size, lie on the screen and take a touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class StartWalkTest {

    @Test
    public void everyControlOnTheWayInHasRoomAndTakesATouch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        touch(agreement.getWindow().getDecorView(), agreement.findViewById(R.id.yesTv));
        Dialog guide = ShadowDialog.getLatestDialog();
        assertNotSame("the agreement's touch went nowhere", agreement, guide);
        touch(guide.getWindow().getDecorView(), guide.findViewById(R.id.guide_enter));

        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null) Thread.sleep(100);
        }
        assertNotNull("the guide's touch never opened home", next);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = home.getWindow().getDecorView();
        ViewGroup tabs = home.findViewById(R.id.home_tab_layout);
        // Home's tab is shown first; shown again, its top bar redraws each frame and the looper
        // never falls idle here, so the walk goes on through the other tabs.
        for (int i = 1; i < tabs.getChildCount(); i++) {
            touch(screen, tabs.getChildAt(i));
            assertTrue("tab " + i + " took no touch", tabs.getChildAt(i).isSelected());
        }
        // On Mine, a touch on the avatar of a guest opens the sign-in.
        touch(screen, home.findViewById(R.id.iv_head_img));
        Intent signIn = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        checkControls(login.getWindow().getDecorView());
    }

    /** Checks every control of the window, then touches the given one at its centre. */
    private static void touch(View root, View control) {
        checkControls(root);
        assertNotNull(control);
        Rect shown = new Rect();
        assertTrue(name(control) + " is not on the screen", control.getGlobalVisibleRect(shown));
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, shown.exactCenterX(), shown.exactCenterY(), 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each shown view with a click listener has a size, lies on the screen (or in a list or pager
     * that scrolls it there) and is the view a touch at its centre lands on, or holds that view.
     */
    private static void checkControls(View root) {
        List<String> faults = new ArrayList<>();
        List<View> controls = new ArrayList<>();
        collectControls(root, controls);
        for (View control : controls) {
            Rect shown = new Rect();
            if (control.getWidth() == 0 || control.getHeight() == 0) {
                faults.add(name(control) + " is 0 px");
            } else if (!control.getGlobalVisibleRect(shown) || shown.width() * 2 < control.getWidth()
                    || shown.height() * 2 < control.getHeight()) {
                if (!inScroller(control)) faults.add(name(control) + " is off the screen");
            } else {
                View taker = takerAt(root, shown.exactCenterX(), shown.exactCenterY());
                if (taker == null || !isWithin(taker, control) && !isWithin(control, taker)) {
                    faults.add(name(control) + " is covered by " + (taker == null ? "nothing" : name(taker)));
                }
            }
        }
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    private static void collectControls(View view, List<View> controls) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.hasOnClickListeners()) controls.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectControls(group.getChildAt(i), controls);
        }
    }

    private static boolean inScroller(View view) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            View parent = (View) p;
            if (parent.canScrollVertically(1) || parent.canScrollVertically(-1)
                    || parent.canScrollHorizontally(1) || parent.canScrollHorizontally(-1)) return true;
        }
        return false;
    }

    /** The view that a touch at the window point (x, y) lands on, as ViewGroup hands a touch down. */
    private static View takerAt(View view, float x, float y) {
        Rect shown = new Rect();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(shown) || !shown.contains((int) x, (int) y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<View> children = new ArrayList<>();
            for (int i = 0; i < group.getChildCount(); i++) children.add(0, group.getChildAt(i));
            children.sort(Comparator.comparing(View::getZ).reversed());
            for (View child : children) {
                View taker = takerAt(child, x, y);
                if (taker != null) return taker;
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static boolean isWithin(View view, View ancestor) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (v == ancestor) return true;
        }
        return false;
    }

    private static String name(View view) {
        String id = "";
        try {
            id = " " + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException notAResource) {
            // a view without an id, or with one the code made
        }
        return view.getClass().getSimpleName() + id;
    }
}
