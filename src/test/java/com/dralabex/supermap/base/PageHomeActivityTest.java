package com.dralabex.supermap.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dralabex.module.common.LibCommonCtx;
import com.dralabex.supermap.framework.FlutterPageViewState;
import com.dralabex.supermap.zzc.ZZCFlutterPageHomeActivity;
import com.dralabex.supermap.zzc.event.UserLoginSuccessEvent;
import com.dralabex.supermap.zzc.event.UserLogoutSuccessEvent;

import io.flutter.plugin.common.MethodCall;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The super-map page home shows its Flutter home page once laid out, and Dart closes the screen
 * through the page channel; the app's login and logout events are passed on to Dart.
 */
@RunWith(RobolectricTestRunner.class)
public class PageHomeActivityTest {

    private ZZCFlutterPageHomeActivity activity;

    @Before
    public void setUp() {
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
        activity = Robolectric.buildActivity(ZZCFlutterPageHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homePageIsCreatedAndDartClosesTheScreen() {
        FlutterPageViewState home = activity.flutterViewController.homepageViewState();
        assertNotNull(home);
        assertFalse(activity.isFinishing());

        home.fv.getFlutterEngine().getDartExecutor().handleMessageFromDart("com.dralabex.supermap/framework/page",
                new MethodCall("standalone_closeHomePage", null), reply -> { });
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void appLoginAndLogoutEventsReachDart() {
        List<Object> toDart = new ArrayList<>();
        activity.flutterViewController.pageViewState().fv.getFlutterEngine().getDartExecutor()
                .setDartMessageHandler("com.dralabex.supermap/framework/page", (message, reply) -> {
                    MethodCall call = (MethodCall) message;
                    if ("onLoginStateChange".equals(call.method)) {
                        toDart.add(call.argument("isLogin"));
                    }
                    reply.reply(null);
                });

        EventBus.getDefault().post(new UserLoginSuccessEvent());
        EventBus.getDefault().post(new UserLogoutSuccessEvent());

        assertEquals(List.of(true, false), toDart);
    }
}
