package com.zentaFen.feature.account;

import static com.zentaFen.network.LocalApiServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.zentaFen.R;
import com.zentaFen.network.LocalApiServer;
import com.zentaFen.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * Phone sign-in on a fresh install: no dialling codes are saved yet, so the screen takes them from
 * the bundled list, and the first "Get code" asks the account API (a local server here) for a
 * text-message code to the number with its +86 prefix.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginActivityTest {

    private HttpServer server;
    private volatile String codeForm;

    @Before
    public void setUp() throws Exception {
        AppUtils.phoneCodeInfo = null;
        server = LocalApiServer.start(exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = "{\"code\":500}";
            if (path.endsWith("/api/security/switch")) {
                body = "{\"switch\":\"99\",\"risktoken\":\"t1\",\"csessionid\":\"s1\"}";
            } else if (path.endsWith("/api/captcha/login")) {
                codeForm = LocalApiServer.form(exchange);
                body = "{\"code\":0,\"data\":{\"mintime\":60}}";
            }
            LocalApiServer.reply(exchange, body);
        });
    }

    @After
    public void tearDown() {
        LocalApiServer.stop(server);
    }

    @Test
    public void theFirstGetCodeOnAFreshInstallSendsTheCodeRequest() {
        QuickLoginActivity activity = Robolectric.buildActivity(QuickLoginActivity.class,
                QuickLoginActivity.createIntent("", RuntimeEnvironment.getApplication(), "", true)).setup().get();
        waitFor(() -> "+86".contentEquals(activity.phoneCodeTv.getText()));

        activity.phoneEt.setText("13800000000");
        activity.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertTrue(codeForm, codeForm.contains("account=86-13800000000"));
        Intent codeScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendCaptchaActivity.class.getName(), codeScreen.getComponent().getClassName());
    }
}
