package com.zentaFen.feature.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.mine.RecommendSwitchActivity;
import com.zentaFen.model.Account;

import org.apache.cordova.util.AppUrlUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A page that needs the user opens the login screen first and keeps the page to open afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginInterceptorTest {

    private static final String LOGIN_PAGE = "https://m.carhire.example/account/login.php?from=order";

    @Test
    public void loginPageUrlStartsLoginWithTheRedirect() {
        Activity activity = Robolectric.buildActivity(RecommendSwitchActivity.class).setup().get();
        assertTrue(new LoginInterceptor().interceptUrl(activity, LOGIN_PAGE));

        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        String redirect = login.getStringExtra(BaseLoginActivity.LOGIN_WEB_URL_EXTRA);
        assertEquals(LOGIN_PAGE + "&" + AppUrlUtils.getZZCAppArgKey() + "=au_user", redirect);
        assertEquals(redirect, LoginInterceptor.pendingUrl);
        assertTrue(AppUrlUtils.shouldLoginInFirst(redirect));
    }

    @Test
    public void afterLoginThePendingPageOpensWithItsEncodedParameters() {
        Activity activity = Robolectric.buildActivity(RecommendSwitchActivity.class).setup().get();
        String page = "https://m.carhire.example/order.php?" + AppUrlUtils.getZZCAppArgKey()
                + "=au_user&back=https%3A%2F%2Fm.carhire.example%2Flist.php%3Fa%3D1%26b%3D2";
        assertTrue(new LoginInterceptor().interceptUrl(activity, page));
        Intent login = shadowOf(activity).getNextStartedActivity();

        Account account = new Account();
        account.setUserId("42");
        account.setLogined(true);
        ZZCApplication.getInstance().setAccount(account, false);
        Robolectric.buildActivity(LoginActivity.class, login).create().destroy();
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getStringExtra("home_tab_url"));
    }

    @Test
    public void otherPagesAndSignedInUsersPassThrough() {
        Activity activity = Robolectric.buildActivity(RecommendSwitchActivity.class).setup().get();
        LoginInterceptor interceptor = new LoginInterceptor();
        assertFalse(interceptor.interceptUrl(activity, "https://m.carhire.example/order/list.php"));

        Account account = new Account();
        account.setUserId("42");
        account.setLogined(true);
        ZZCApplication.getInstance().setAccount(account, false);
        assertFalse(interceptor.interceptUrl(activity, LOGIN_PAGE));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
