package com.zentaFen.feature.home.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.calneno.common.util.SPUtils;
import com.zentaFen.R;
import com.zentaFen.tool.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Crashes the app's handler records make the next start offer recovery: the splash screen shows
 * "clear cache" and "skip" instead of going on, and skip forgets the crashes and goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashCrashRecoveryTest {

    @Test
    public void twoRecordedCrashesShowTheRecoveryViewUntilSkipped() {
        CrashHandler.getInstance().handleException(new IllegalStateException("first"));
        CrashHandler.getInstance().handleException(new IllegalStateException("second"));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        View crashLayout = splash.findViewById(R.id.crash_layout);
        assertNotNull(crashLayout);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        crashLayout.findViewById(R.id.skipTv).performClick();
        assertEquals(0, SPUtils.getSp("zzc_crash_count_record").getInt("key_app_crash_count", 0));
        assertFalse(crashLayout.isShown());
        assertTrue(ShadowDialog.getLatestDialog() instanceof HomeAgreementDialog);
    }
}
