package com.zentaFen.feature.react.csp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.browser.BrowserActivity;
import com.zentaFen.network.NetConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The customer-service popup: a signed-out user is sent to sign in, and without the popup's RN
 * bundle a signed-in user gets the online chat page instead.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomServicePopupLauncherTest {

    @Test
    public void withoutItsBundleThePopupFallsBackToTheOnlineChatForSignedInUsers() {
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        assertFalse(CustomServicePopupLauncher.present(host, null));
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        ZZCApplication.getInstance().getAccount().setUserId("42");
        assertTrue(CustomServicePopupLauncher.present(host, null));
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(NetConfig.getBaseUrl() + CustomServicePopupLauncher.ONLINE_PATH,
                chat.getStringExtra(BrowserActivity.PARAM_URL));
    }
}
