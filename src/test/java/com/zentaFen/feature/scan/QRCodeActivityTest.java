package com.zentaFen.feature.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zentaFen.feature.permission.PermissionSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** A decoded code goes back to the web page that asked for it, or else is opened as a link. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

    private static final String CODE = "zentafen://native.to/settingPermission";

    private static QRCodeActivity scan(String referer) {
        QRCodeActivity activity = Robolectric.buildActivity(QRCodeActivity.class,
                QRCodeActivity.getIntent(RuntimeEnvironment.getApplication(), referer)).create().get();
        activity.onDecodeSuccess(new Result(CODE, null, null, BarcodeFormat.QR_CODE), null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aDecodedCodeIsReturnedToTheWebPageOrOpened() {
        QRCodeActivity forWeb = scan("web");
        ShadowActivity shadow = shadowOf(forWeb);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(CODE, shadow.getResultIntent().getStringExtra(QRCodeActivity.RESULT_EXTRA_KEY));
        assertTrue(forWeb.isFinishing());

        QRCodeActivity plain = scan(null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PermissionSettingsActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(plain.isFinishing());
    }
}
