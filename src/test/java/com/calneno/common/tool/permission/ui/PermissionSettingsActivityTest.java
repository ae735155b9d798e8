package com.calneno.common.tool.permission.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calneno.common.R;
import com.calneno.common.util.ClipboardUtils;
import com.calneno.common.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PermissionSettingsActivityTest {

    /** The app's screen is a subclass; this one keeps every default. */
    public static class SettingsActivity extends PermissionSettingsActivity {
    }

    public SettingsActivity activity;
    public RecyclerView list;

    @Before
    public void setUp() {
        Utils.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        PermissionSettingsActivity.startPermissionSettings(host, SettingsActivity.class, null);
        Intent started = shadowOf(host).getNextStartedActivity();
        activity = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        list = activity.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theScreenListsTheDefaultPermissionsWithTheirState() {
        // six default rows, then "other settings" and the clipboard switch
        assertEquals(8, list.getAdapter().getItemCount());
        String tips = ((TextView) activity.findViewById(R.id.tipsTv)).getText().toString();
        assertEquals(activity.getString(R.string.permission_tips, com.calneno.common.util.AppUtils.getAppName()), tips);

        View camera = row(4);
        assertEquals(activity.getString(R.string.common_permission_camera) + activity.getString(R.string.permission_suffix),
                ((TextView) camera.findViewById(R.id.titleTv)).getText().toString());
        assertEquals(activity.getString(R.string.permission_granted),
                ((TextView) camera.findViewById(R.id.arrowTv)).getText().toString());
        View microphone = row(5);
        assertEquals(activity.getString(R.string.permission_denied),
                ((TextView) microphone.findViewById(R.id.arrowTv)).getText().toString());
    }

    @Test
    public void theArrowOpensTheAppsSystemSettings() {
        row(5).findViewById(R.id.arrowTv).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("package:" + activity.getPackageName(), opened.getDataString());
    }

    @Test
    public void theClipboardSwitchTurnsClipboardReadingOff() {
        assertTrue(ClipboardUtils.isReadEnabled());

        row(7).findViewById(R.id.slideButton).performClick();

        assertFalse(ClipboardUtils.isReadEnabled());
        assertEquals(null, ClipboardUtils.getText());
    }
}
