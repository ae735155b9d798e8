package com.zentaFen.feature.security;

import com.zentaFen.network.LocalApiServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.sun.net.httpserver.HttpServer;
import com.zentaFen.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The risk check before a sensitive request: the server's switch asks for a risk check, a risky
 * device gets the verification page, and the page's result hands the request its token and the
 * page's session.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityManagerTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // The test environment sends every service to this machine.
        server = LocalApiServer.start(exchange -> {
            String path = exchange.getRequestURI().getPath();
            String answer = path.endsWith("/api/security/switch") ? "{\"switch\":\"3\",\"risktoken\":\"t1\",\"csessionid\":\"s0\"}"
                    : path.endsWith("/api/security/info") ? "{\"FnalDecision\":\"1\",\"csessionid\":\"s0\",\"fnalUrl\":\"https://m.example/verify\"}"
                    : null;
            byte[] body = (answer == null ? "{}" : answer).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    @After
    public void tearDown() {
        LocalApiServer.stop(server);
    }

    @Test
    public void aRiskyDeviceVerifiesOnThePageBeforeTheRequestGoesOn() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> events = new ArrayList<>();
        SecurityManager manager = new SecurityManager(activity);
        manager.setVerifyInputCallback(new SecurityManager.VerifyInputCallback() {
            @Override public void onVerifyStart() { events.add("start"); }
            @Override public void onVerifyInput(String token, String sessionId, String scene, int verifyType) {
                events.add("input:" + token + "," + sessionId + "," + scene + "," + verifyType);
            }
            @Override public void onGraphicCaptchaRequired(ZZCSecuritySwitch ss, String scene) { events.add("captcha"); }
            @Override public void onSecurityUrlRequired(ZZCSecurityInfo info, String scene) { events.add("page"); }
            @Override public void onVerifyCancel() { events.add("cancel"); }
            @Override public void onError(String errorMsg) { events.add("error"); }
        });

        manager.startVerify("login");
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof SecurityDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!(ShadowDialog.getLatestDialog() instanceof SecurityDialog)) Thread.sleep(50);
        }
        SecurityDialog dialog = (SecurityDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = dialog.findViewById(R.id.security_web_view);
        assertEquals("https://m.example/verify", shadowOf(page).getLastLoadedUrl());

        SecurityJSInterface bridge = (SecurityJSInterface) shadowOf(page).getJavascriptInterface("AndroidSecurity");
        bridge.securityResult("{\"code\":0,\"data\":{\"csessionid\":\"s9\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The risk answer ends the waiting (cancel) before the page shows.
        assertEquals("[start, cancel, page, input:t1,s9,login,2]", events.toString());
    }

    @Test
    public void aRiskyAnswerWithoutAPageEndsTheWaitWithAnError() throws Exception {
        LocalApiServer.stop(server);
        server = LocalApiServer.start(exchange -> LocalApiServer.reply(exchange,
                exchange.getRequestURI().getPath().endsWith("/api/security/switch")
                        ? "{\"switch\":\"3\",\"risktoken\":\"t1\",\"csessionid\":\"s0\"}"
                        : "{\"FnalDecision\":\"1\",\"csessionid\":\"s0\",\"fnalUrl\":\"\"}"));
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> events = new ArrayList<>();
        SecurityManager manager = new SecurityManager(activity);
        manager.setVerifyInputCallback(new SecurityManager.VerifyInputCallback() {
            @Override public void onVerifyStart() { events.add("start"); }
            @Override public void onVerifyInput(String token, String sessionId, String scene, int verifyType) { events.add("input"); }
            @Override public void onGraphicCaptchaRequired(ZZCSecuritySwitch ss, String scene) { events.add("captcha"); }
            @Override public void onSecurityUrlRequired(ZZCSecurityInfo info, String scene) { events.add("page"); }
            @Override public void onVerifyCancel() { events.add("cancel"); }
            @Override public void onError(String errorMsg) { events.add("error"); }
        });

        manager.startVerify("login");
        assertTrue(manager.isProgressShowing());
        LocalApiServer.waitFor(() -> events.contains("cancel"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[start, cancel, error]", events.toString());
        assertFalse(manager.isProgressShowing());
    }

    @Test
    public void closingThePageEndsTheWaitWithAnError() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> events = new ArrayList<>();
        new SecurityManager(activity).showSecurityDialog("https://m.example/verify", new SecurityManager.VerifyUICallback() {
            @Override public void onSuccess(String sessionId) { events.add("success"); }
            @Override public void onError(String errorMsg) { events.add("error"); }
        });
        SecurityDialog dialog = (SecurityDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_security_close).performClick();

        assertFalse(dialog.isShowing());
        assertEquals("[error]", events.toString());
    }
}
