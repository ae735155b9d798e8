package com.zentaFen.feature.mine;

import com.zentaFen.network.LocalApiServer;
import static com.zentaFen.network.LocalApiServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calneno.common.util.Utils;
import com.sun.net.httpserver.HttpServer;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Password sign-in with an email address: the password leaves the page encrypted, the account
 * API (a local server here) answers, and the app is signed in or the page shows the error.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginActivityTest {

    private HttpServer server;
    private volatile String loginReply;
    private volatile String loginForm;

    @Before
    public void setUp() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        ZZCApplication.getInstance().setAccount(new Account(), false);
        server = LocalApiServer.start(exchange -> {
            String body = "{\"code\":500}";
            if (exchange.getRequestURI().getPath().equals("/api/login/account")) {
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

    private AccountLoginActivity signInWith(String password) throws Exception {
        AccountLoginActivity activity = Robolectric.buildActivity(AccountLoginActivity.class,
                AccountLoginActivity.createIntent(RuntimeEnvironment.getApplication(), true, false,
                        "traveller@mail.example", "", "")).setup().get();
        activity.passwordInput.setText(password);
        activity.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> loginForm != null);
        return activity;
    }

    @Test
    public void passwordSignInSignsTheAppIn() throws Exception {
        loginReply = "{\"code\":0,\"data\":{\"userid\":\"7\",\"app_login_access_token\":\"t7\"}}";
        AccountLoginActivity activity = signInWith("abc12345");
        waitFor(() -> ZZCApplication.getInstance().getAccount().isLogined());

        assertTrue(loginForm.contains("account=traveller@mail.example"));
        assertTrue(loginForm.contains("encrypt=1"));
        assertFalse(loginForm.contains("abc12345"));
        Account account = ZZCApplication.getInstance().getAccount();
        assertTrue(account.isLogined());
        assertEquals("7", account.getUserId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        loginReply = "{\"code\":201,\"message\":\"Wrong password\"}";
        AccountLoginActivity activity = signInWith("abc12345");
        waitFor(() -> activity.passwordErrorView.getVisibility() == View.VISIBLE);

        assertEquals("Wrong password", activity.passwordErrorView.getText().toString());
        assertFalse(ZZCApplication.getInstance().getAccount().isLogined());
    }
}
