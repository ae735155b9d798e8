package com.dralabex.supermap.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dralabex.account.login.AccountManageUtils;
import com.dralabex.module.common.LibCommonCtx;
import com.dralabex.module.common.network.UrlConstants;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A super-map screen's page view: method calls Dart sends on the framework page channel reach the
 * handlers FlutterViewState registers, which answer through the screen's event listener.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkPageChannelTest {
    private static final String PAGE_CHANNEL = "com.dralabex.supermap/framework/page";
    private BaseActivity activity;
    private FlutterEngine engine;
    private final List<String> openedUrls = new ArrayList<>();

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
        AccountManageUtils.init(RuntimeEnvironment.getApplication(), false, "ua", 4, "device",
                (Activity context, String url, String title) -> openedUrls.add(url));
        // The module's own listener, as the standalone map app has it; the main app hands in its own.
        BaseActivity.setFlutterListenerHelper(null);
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.flutterViewController.createPageView(activity, 1080, 1920, 0, new HashMap<>(), null);
        engine = activity.flutterViewController.pageViewState().fv.getFlutterEngine();
    }

    private Object callFromDart(String method) {
        return callFromDart(method, new HashMap<>());
    }

    private Object callFromDart(String method, Object args) {
        Object[] reply = {"no reply"};
        engine.getDartExecutor().handleMessageFromDart(PAGE_CHANNEL, new MethodCall(method, args), r -> reply[0] = r);
        shadowOf(Looper.getMainLooper()).idle();
        return reply[0];
    }

    @Test
    public void accountCallsAnswerFromTheEventListener() {
        assertEquals(UrlConstants.Config.userAgent, callFromDart("getUserAgent"));
        assertEquals(Boolean.FALSE, callFromDart("queryLoginStatus"));

        callFromDart("login");
        assertEquals(1, openedUrls.size());
        assertEquals("https://account.travelmap.example/login", openedUrls.get(0));
    }

    /** Dart asks to open an app that is not installed: the call is answered and the screen stays. */
    @Test
    public void openIntentForAnAppNotInstalledIsAnswered() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Map<String, Object> args = new HashMap<>();
        args.put("action", Intent.ACTION_VIEW);
        args.put("uri", "https://m.example/navi?to=camp");
        args.put("pkg", "com.example.navi");

        assertSame(MethodChannel.NULL_REPLY, callFromDart("openIntent", args));
    }

    @Test
    public void unknownMethodIsNotImplementedAndStoppedViewDropsCalls() {
        assertNull(callFromDart("noSuchMethod"));

        activity.flutterViewController.pageViewState().fv.setStopMethodHandle(true);
        assertEquals("no reply", callFromDart("getUserAgent"));
    }
}
