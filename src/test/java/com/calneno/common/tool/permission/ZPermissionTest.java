package com.calneno.common.tool.permission;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.calneno.common.R;
import com.calneno.common.tool.permission.ui.PermissionDialog;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.Utils;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZPermissionTest {

    public AppCompatActivity activity;
    public final List<String> granted = new ArrayList<>();
    public final List<String> denied = new ArrayList<>();

    @Before
    public void setUp() {
        Utils.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
    }

    @After
    public void tearDown() {
        DateUtils.setCurrentTime(System.currentTimeMillis());
    }

    public void requestCamera() {
        ZPermission.create(activity)
                .setPermissions(Manifest.permission.CAMERA)
                .setGrantedCallback(granted::addAll)
                .setDeniedCallback((permissions, doNotAskAgain) -> denied.addAll(permissions))
                .execute();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the system's permission dialog. */
    public void answer(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), java.util.Arrays.asList(request.requestedPermissions));
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aGrantedPermissionIsReportedWithoutAsking() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        requestCamera();

        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), granted);
        assertTrue(denied.isEmpty());
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        assertTrue(ZPermission.hasPermissions(activity, Manifest.permission.CAMERA));
    }

    @Test
    public void theUserIsAskedAndTheirGrantIsReported() {
        requestCamera();
        assertTrue(granted.isEmpty());

        answer(PackageManager.PERMISSION_GRANTED);

        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), granted);
        assertTrue(denied.isEmpty());
    }

    @Test
    public void aConsideredDenialIsReportedToTheCaller() {
        requestCamera();
        // the user takes two seconds to answer
        DateUtils.setCurrentTime(System.currentTimeMillis() + 2000);

        answer(PackageManager.PERMISSION_DENIED);

        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), denied);
        assertTrue(granted.isEmpty());
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof PermissionDialog));
    }

    @Test
    public void anInstantDenialShowsTheSettingsGuideInstead() {
        requestCamera();

        answer(PackageManager.PERMISSION_DENIED);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDialog);
        assertTrue(dialog.isShowing());
        assertTrue(denied.isEmpty());
        assertTrue(!ZPermission.hasPermissions(activity, Manifest.permission.CAMERA));
    }

    @Test
    public void aPlainCallbackHearsADenialOnceWhenTheGuideIsCancelled() {
        List<Integer> results = new ArrayList<>();
        XXPermissions.with(activity)
                .permission(Collections.singletonList(PermissionLists.getCameraPermission()))
                .interceptor(new PermissionInterceptor())
                .request((grantedList, deniedList) -> results.add(deniedList.size()));
        shadowOf(Looper.getMainLooper()).idle();
        answer(PackageManager.PERMISSION_DENIED);

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(1), results);
    }
}
