package com.zentaFen.feature.account;

import com.zentaFen.network.LocalApiServer;
import static com.zentaFen.network.LocalApiServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.calneno.common.util.Utils;
import com.sun.net.httpserver.HttpServer;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.model.Account;
import com.zentaFen.view.CaptchaLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Phone sign-in by text-message code: the typed code goes to the account API (a local server
 * here) and the app is signed in, or the server's message shows under the boxes.
 */
@RunWith(RobolectricTestRunner.class)
public class SendCaptchaActivityTest {

    private HttpServer server;
    private volatile String loginReply;
    private volatile String loginForm;

    @Before
    public void setUp() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        ZZCApplication.getInstance().setAccount(new Account(), false);
        server = LocalApiServer.start(exchange -> {
            String body = "{\"code\":500}";
            if (exchange.getRequestURI().getPath().equals("/api/login/mobile")) {
                loginForm = LocalApiServer.form(exchange);
                body = loginReply;
            }
            LocalApiServer.reply(exchange, body);
        });
    }

    @After
    public void tearDown() {
        LocalApiServer.stop(server);
    }

    private SendCaptchaActivity typeCode(String code) throws Exception {
        SendCaptchaActivity activity = Robolectric.buildActivity(SendCaptchaActivity.class,
                SendCaptchaActivity.newLoginCaptchaIntent("", RuntimeEnvironment.getApplication(), "", null,
                        "86-13800000000", 60, "", "")).setup().get();
        CaptchaLayout boxes = activity.captchaLayout;
        for (char c : code.toCharArray()) {
            ((EditText) boxes.getChildAt(boxes.focusIndex)).setText(String.valueOf(c));
        }
        waitFor(() -> loginForm != null);
        return activity;
    }

    @Test
    public void theTypedCodeSignsTheAppIn() throws Exception {
        loginReply = "{\"code\":0,\"data\":{\"userid\":\"9\",\"app_login_access_token\":\"t9\"}}";
        typeCode("2468");
        waitFor(() -> ZZCApplication.getInstance().getAccount().isLogined());

        assertTrue(loginForm, loginForm.contains("mobile=86-13800000000"));
        assertTrue(loginForm, loginForm.contains("code=2468"));
        assertTrue(ZZCApplication.getInstance().getAccount().isLogined());
        assertEquals("9", ZZCApplication.getInstance().getAccount().getUserId());
    }

    @Test
    public void aWrongCodeShowsTheServerMessageAndClearsTheBoxes() throws Exception {
        loginReply = "{\"code\":100,\"message\":\"Wrong code\"}";
        SendCaptchaActivity activity = typeCode("1111");
        waitFor(() -> activity.errorText.getVisibility() == View.VISIBLE);

        assertEquals("Wrong code", activity.errorText.getText().toString());
        assertEquals("", ((EditText) activity.captchaLayout.getChildAt(0)).getText().toString());
        assertFalse(ZZCApplication.getInstance().getAccount().isLogined());
    }
}
