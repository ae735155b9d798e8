package com.zentaFen.feature.account;

import android.content.Intent;
import android.os.Looper;

import com.calneno.common.util.Utils;
import com.zentaFen.feature.customservice.CustomServiceCatelogActivity;
import com.zentaFen.feature.mine.AccountLoginActivity;
import com.zentaFen.feature.voip.VOIPActivity;
import com.zentaFen.network.NetConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Probe08Test {
    @Before
    public void setUp() {
        Utils.init(RuntimeEnvironment.getApplication());
        NetConfig.setEnvironment(NetConfig.ENV_TEST);
        NetConfig.setProxyHost("127.0.0.1:9");
    }

    private void run(Class<? extends android.app.Activity> c, Intent i) {
        try {
            Robolectric.buildActivity(c, i).setup();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("PROBE OK " + c.getSimpleName());
        } catch (Throwable t) {
            System.out.println("PROBE FAIL " + c.getSimpleName());
            t.printStackTrace(System.out);
        }
    }

    @Test public void login() { Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class); run(LoginActivity.class, i); }
    @Test public void quick() { run(QuickLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuickLoginActivity.class)); }
    @Test public void accountLogin() { run(AccountLoginActivity.class, AccountLoginActivity.createIntent(RuntimeEnvironment.getApplication(), true, true, "", "", "")); }
    @Test public void sendCaptcha() { run(SendCaptchaActivity.class, SendCaptchaActivity.newLoginCaptchaIntent("login_phone", RuntimeEnvironment.getApplication(), "", null, "13800000000", 60, "", "")); }
    @Test public void reset() { run(ResetPasswordsActivity.class, ResetPasswordsActivity.newIntent(RuntimeEnvironment.getApplication(), "forget_password_phone", "13800000000", "t")); }
    @Test public void forget() { run(ForgetPasswordActivity.class, ForgetPasswordActivity.newIntent(RuntimeEnvironment.getApplication(), true)); }
    @Test public void catelog() { run(CustomServiceCatelogActivity.class, new Intent(RuntimeEnvironment.getApplication(), CustomServiceCatelogActivity.class).putExtra("typeId", "1")); }
    @Test public void voip() { run(VOIPActivity.class, new Intent(RuntimeEnvironment.getApplication(), VOIPActivity.class)); }

    private void frag(boolean login) {
        try {
            if (login) {
                com.zentaFen.model.Account a = new com.zentaFen.model.Account();
                a.setUserId("42"); a.setLogined(true);
                com.zentaFen.common.ZZCApplication.getInstance().setAccount(a, false);
            }
            androidx.appcompat.app.AppCompatActivity act = Robolectric.buildActivity(com.zentaFen.feature.mine.RecommendSwitchActivity.class).setup().get();

            com.zentaFen.feature.mine.MineFragment mf = com.zentaFen.feature.mine.MineFragment.newInstance("Mine");
            act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mf).commitNow();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("PROBE OK mine login=" + login + " layout=" + mf.layout);
        } catch (Throwable t) {
            System.out.println("PROBE FAIL mine login=" + login);
            t.printStackTrace(System.out);
        }
    }
    @Test public void mineOut() { frag(false); }
    @Test public void mineIn() { frag(true); }
    @Test public void bind() { run(BindPhoneActivity.class, BindPhoneActivity.createBindPhoneIntent(RuntimeEnvironment.getApplication(), "", "{}", "")); }
    @Test public void recommend() { run(com.zentaFen.feature.mine.RecommendSwitchActivity.class, com.zentaFen.feature.mine.RecommendSwitchActivity.newIntent(RuntimeEnvironment.getApplication())); }
    @Test public void video() { run(com.zentaFen.feature.customservice.video.CustomerServiceVideoActivity.class, com.zentaFen.feature.customservice.video.CustomerServiceVideoActivity.createIntent(RuntimeEnvironment.getApplication(), null)); }
    @Test public void logoutQuery() { run(com.zentaFen.feature.mine.LogoutQueryActivity.class, new Intent(RuntimeEnvironment.getApplication(), com.zentaFen.feature.mine.LogoutQueryActivity.class)); }
}
