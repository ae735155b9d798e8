package com.dralabex.supermap.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dralabex.module.common.LibCommonCtx;
import com.dralabex.supermap.framework.FlutterPageViewState;
import com.dralabex.supermap.zzc.ZZCFlutterPageHomeActivity;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The super-map page home shows its Flutter home page once laid out, and Dart closes the screen
 * through the page channel.
 */
@RunWith(RobolectricTestRunner.class)
public class PageHomeActivityTest {

    @Test
    public void homePageIsCreatedAndDartClosesTheScreen() {
        LibCommonCtx.init(RuntimeEnvironment.getApplication(), new LibCommonCtx.DralabexMapSDKAppInfo() {
            @Override
            public int getVersionCode() {
                return 54;
            }

            @Override
            public String getMajiaType() {
                return "";
            }
        });
        ZZCFlutterPageHomeActivity activity = Robolectric.buildActivity(ZZCFlutterPageHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        FlutterPageViewState home = activity.flutterViewController.homepageViewState();
        assertNotNull(home);
        assertFalse(activity.isFinishing());

        home.fv.getFlutterEngine().getDartExecutor().handleMessageFromDart("com.dralabex.supermap/framework/page",
                new MethodCall("standalone_closeHomePage", null), reply -> { });
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }
}
