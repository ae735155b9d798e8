package com.calneno.flutter.common.utils.zzc_common_utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZzcCommonUtilsPluginTest {

    public final List<String> opened = new ArrayList<>();

    public final ZzcCommonUtilsEventListener host = new ZzcCommonUtilsEventListener() {
        @Override
        public String getMUID() {
            return "muid-1";
        }

        @Override
        public void login() {
        }

        @Override
        public boolean isLogin() {
            return true;
        }

        @Override
        public String queryLoginUserId() {
            return "42";
        }

        @Override
        public String queryLoginCookies() {
            return "sid=abc";
        }

        @Override
        public String getUserAgent() {
            return "ua";
        }

        @Override
        public void openUrl(String url) {
            opened.add(url);
        }
    };

    @After
    public void tearDown() {
        ZzcCommonUtilsPlugin.setEventListener(null);
    }

    /** Sends a call from the Dart side of the engine and returns the reply. */
    public static Object[] call(FlutterEngine engine, String channel, String method, Object arguments) {
        Object[] reply = new Object[1];
        engine.getDartExecutor().handleMessageFromDart(channel, new MethodCall(method, arguments), r -> reply[0] = r);
        return reply;
    }

    @Test
    public void dartCallsAreAnsweredByTheHostApp() {
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        engine.getPlugins().add(new ZzcCommonUtilsPlugin());
        ZzcCommonUtilsPlugin.setEventListener(host);

        assertEquals("muid-1", call(engine, "zzc_common_utils", "getMUID", null)[0]);
        assertEquals(true, call(engine, "zzc_common_utils", "isLogin", null)[0]);
        assertEquals("sid=abc", call(engine, "zzc_common_utils", "queryLoginCookies", null)[0]);

        Object reply = call(engine, "zzc_common_utils", "openUrl", Collections.singletonMap("url", "https://m.example/a"))[0];
        assertSame(MethodChannel.NULL_REPLY, reply);
        assertEquals(Collections.singletonList("https://m.example/a"), opened);

        // an unknown method is not implemented (a null reply)
        assertNull(call(engine, "zzc_common_utils", "unknown", null)[0]);
    }

    @Test
    public void withoutAHostEveryCallIsNotImplemented() {
        // The app's start (in an earlier test) may have set one.
        ZzcCommonUtilsPlugin.setEventListener(null);
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        engine.getPlugins().add(new ZzcCommonUtilsPlugin());

        assertNull(call(engine, "zzc_common_utils", "getMUID", null)[0]);
    }
}
