package com.zentaFen.feature.account;

import static com.zentaFen.network.LocalApiServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ViewModelProviders;

import com.sun.net.httpserver.HttpServer;
import com.zentaFen.R;
import com.zentaFen.feature.mine.model.WechatLoginViewModel;
import com.zentaFen.network.LocalApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * WeChat sign-in from the login screen (the local server places the IP in France): the
 * "authorising" dialog is hidden while the user is away in WeChat, and coming back with no answer
 * cancels the sign-in; from abroad it opens the phone-verify mini program.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalApiServer.start(exchange -> LocalApiServer.reply(exchange,
                exchange.getRequestURI().getPath().endsWith("/car/api/basic/ipRegion")
                        ? "{\"status\":0,\"data\":{\"province\":\"\",\"city\":\"Paris\",\"country\":\"France\",\"is_in_china\":false}}"
                        : "{\"code\":500}"));
    }

    @After
    public void tearDown() {
        LocalApiServer.stop(server);
    }

    @Test
    public void pausingHidesTheAuthorisingDialogAndResumingCancels() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("is_other", false);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        LoginActivity activity = controller.get();
        activity.logoutLayout.agreementCheck.setChecked(true);
        activity.findViewById(R.id.icLoginIv).performClick();
        waitFor(() -> activity.isProgressDialogShowing() && ShadowToast.shownToastCount() > 0);

        controller.pause();
        assertFalse(activity.isProgressDialogShowing());

        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(activity.getString(R.string.wechat_auth_cancel), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fromAbroadWechatOpensThePhoneVerifyMiniProgram() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("is_other", false);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        activity.logoutLayout.agreementCheck.setChecked(true);
        activity.findViewById(R.id.icLoginIv).performClick();
        // The server places this IP in France. With no WeChat on this device, the mini program
        // launcher answers that WeChat is not installed (the WeChat app's authorisation would fail instead).
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("未安装微信APP", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedIpLookupEndsTheSignInWithAMessage() throws Exception {
        LocalApiServer.stop(server);
        server = LocalApiServer.start(exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("is_other", false);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        activity.logoutLayout.agreementCheck.setChecked(true);
        activity.findViewById(R.id.icLoginIv).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(activity.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isProgressDialogShowing());
    }

    @Test
    public void agreeingAfterTheMiniProgramCodeLoginRetriesThatCodeLogin() throws Exception {
        List<String> logins = new CopyOnWriteArrayList<>();
        LocalApiServer.stop(server);
        server = LocalApiServer.start(exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.contains("/api/login/")) {
                logins.add(path.substring(path.lastIndexOf('/') + 1) + " " + LocalApiServer.params(exchange).get("code"));
                LocalApiServer.reply(exchange, "{\"code\":60001,\"message\":\"agree first\"}");
            } else {
                LocalApiServer.reply(exchange, "{\"code\":500}");
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("is_other", false);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        WechatLoginViewModel wechat = ViewModelProviders.of(activity).get(WechatLoginViewModel.class);
        // The code the mini program answers with; the server asks for the agreement first.
        wechat.requestLoginWithCode("mini-code");
        waitFor(() -> wechat.agreementDialog != null && wechat.agreementDialog.isShowing());

        wechat.agreementDialog.findViewById(R.id.yesTv).performClick();
        waitFor(() -> logins.size() == 2);
        assertEquals("weixin mini-code", logins.get(1));
    }
}
