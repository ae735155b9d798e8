package com.zentaFen.feature.swtich;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calneno.common.util.Utils;
import com.zentaFen.common.ZZCApplication;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Remote switches: the downloaded config is stored, installed app-wide (and posted to whoever
 * waits for it), and then decides which switches are open.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSwitchTest {

    @Test
    public void aStoredConfigIsInstalledAndDecidesTheSwitches() {
        assertTrue(AppSwitch.needUpdate());
        String body = "{\"data\":{\"version\":\"42\",\"switchs\":{"
                + "\"" + AppSwitch.SWITCH_ID_FUN_TEST + "\":{\"switchDefState\":0,\"switchState\":0},"
                + "\"" + AppSwitch.SWITCH_ID_JPUSH + "\":{\"switchDefState\":1,\"switchState\":1}}}}";
        // What the download does with the server's answer.
        assertTrue(AppSwitch.writeSwitchConfig(body));
        AppSwitch.setSwitch(AppSwitch.getSwitchConfigFile(Utils.getContext()), true);

        AppSwitch installed = AppSwitch.getSwitch(true);
        assertSame(ZZCApplication.getInstance().appSwitch, installed);
        assertSame(installed, EventBus.getDefault().getStickyEvent(AppSwitch.class));
        assertFalse(AppSwitch.needUpdate());
        assertFalse(AppSwitch.isOpen(AppSwitch.SWITCH_ID_FUN_TEST));
        assertTrue(AppSwitch.isOpen(AppSwitch.SWITCH_ID_JPUSH));
        // A switch the config doesn't name keeps the caller's default.
        assertFalse(AppSwitch.isOpen(AppSwitch.SWITCH_ID_UNIONPAY, false));
    }
}
