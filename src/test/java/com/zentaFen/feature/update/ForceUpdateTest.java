package com.zentaFen.feature.update;

import com.zentaFen.network.LocalApiServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zentaFen.R;
import com.zentaFen.feature.home.HomeActivity;
import com.zentaFen.feature.home.popup.HomePopupCoordinator;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The forced update among home's start-up popups: when the server asks this channel to update
 * (rule 2), home shows the update dialog, which can't be cancelled, and the link home was opened
 * with waits.
 */
@RunWith(RobolectricTestRunner.class)
public class ForceUpdateTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // The test environment sends every service to this machine.
        server = LocalApiServer.start(exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            byte[] body = (query.contains("CheckUpdateInfo")
                    ? "{\"status\":200,\"data\":{\"" + UpdateInfo.UPDATE_DATA_KEY + "\":{\"data\":{\"versionConfig\":"
                    + "{\"rule\":2,\"app_version\":\"9.0\",\"title\":\"New version\",\"app_remark\":\"Please update\","
                    + "\"sys_type\":\"android\",\"app_channel\":\"channelDef\"}}}}}"
                    : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(query.contains("CheckUpdateInfo") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    @After
    public void tearDown() {
        LocalApiServer.stop(server);
    }

    @Test
    public void aForcedUpdateStopsHomeStartUpAndKeepsTheLinkWaiting() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                HomeActivity.createIntent(RuntimeEnvironment.getApplication())
                        .putExtra(HomeActivity.PARAM_URL, "zentafen://native.to/settingPermission")).setup().get();
        Dialog dialog = null;
        for (int i = 0; i < 100 && !(dialog instanceof UpdateDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
            if (!(dialog instanceof UpdateDialog)) Thread.sleep(50);
        }
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        assertEquals("Please update", ((TextView) dialog.findViewById(R.id.messageTv)).getText().toString());
        assertTrue(home.popupCoordinator.isAtOrPast(HomePopupCoordinator.Step.TERMINATED));
        assertEquals("zentafen://native.to/settingPermission", home.coldStartUrl);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }
}
