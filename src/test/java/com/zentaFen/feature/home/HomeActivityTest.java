package com.zentaFen.feature.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.zentaFen.feature.homenative.MainFragment;
import com.zentaFen.feature.mine.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home screen's intents pick its bottom tab and show that tab's page. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void tabIntentsSwitchThePage() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                HomeActivity.createTabIntentByTag(context, "account")).setup();
        HomeActivity home = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getCurrentFragment() instanceof MineFragment);
        assertEquals("account", TabsPresenter.getTabName(home.tabsPresenter.getCheckedTabView()));

        // Back to the first tab by its position, as an already running home receives it.
        Fragment mine = home.getCurrentFragment();
        controller.newIntent(HomeActivity.createTabIntent(context, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getCurrentFragment() instanceof MainFragment);
        assertSame(home.getCurrentFragment(), home.getTabFragments().get(0));
        assertTrue(mine.isHidden());

        controller.newIntent(HomeActivity.createExitIntent(context, true));
        assertTrue(home.isFinishing());
    }
}
