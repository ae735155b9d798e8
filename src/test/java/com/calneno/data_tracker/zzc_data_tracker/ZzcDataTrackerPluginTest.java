package com.calneno.data_tracker.zzc_data_tracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZzcDataTrackerPluginTest {

    @After
    public void tearDown() {
        ZzcDataTrackerPlugin.setDataTracker(null);
    }

    @Test
    public void trackedEventsReachTheDataTracker() {
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        engine.getPlugins().add(new ZzcDataTrackerPlugin());
        List<String> events = new ArrayList<>();
        List<Map<String, Object>> properties = new ArrayList<>();
        ZzcDataTrackerPlugin.setDataTracker((name, props) -> {
            events.add(name);
            properties.add(props);
        });
        Map<String, Object> args = new HashMap<>();
        args.put("eventName", "map_open");
        args.put("eventProperties", Collections.singletonMap("city", "Berlin"));

        Object[] reply = new Object[1];
        engine.getDartExecutor().handleMessageFromDart("zzc_data_tracker", new MethodCall("track", args), r -> reply[0] = r);

        assertEquals("success", reply[0]);
        assertEquals(Collections.singletonList("map_open"), events);
        assertEquals("Berlin", properties.get(0).get("city"));
    }
}
