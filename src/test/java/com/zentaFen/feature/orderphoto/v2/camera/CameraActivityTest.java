package com.zentaFen.feature.orderphoto.v2.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * The guided camera: its slots come from the side list, each slot shows its own outline and tip,
 * the damage slot asks for marking, and a captured picture is saved into the slot, which then
 * shows the picture instead of the outline.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void slotsGuideTheShotsAndKeepTheCapturedPicture() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("extra_max_photo_limit", 20);
        // Created, started and shown, not resumed: resuming reaches the UMeng SDK, whose jar fails
        // bytecode verification on this JVM.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent)
                .create().start().postCreate(null).visible().get();
        ShadowLooper.idleMainLooper();
        TextView header = activity.findViewById(R.id.tv_camera_menu_header);
        TextView tip = activity.findViewById(R.id.tv_camera_shade);
        assertEquals(8, activity.menus.size());
        assertEquals("Left front (1/8)", header.getText().toString());

        activity.selectMenuTab(1);
        assertEquals("Left rear (2/8)", header.getText().toString());
        assertEquals("Line the car up with the outline: left rear", tip.getText().toString());
        activity.selectMenuTab(7);
        assertEquals("Photograph the damaged area", tip.getText().toString());
        assertTrue(activity.menus.get(7).needDoodle);
        assertFalse(activity.menus.get(1).needDoodle);

        activity.selectMenuTab(1);
        assertTrue(activity.saveBitmapToFile(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), 1));
        File saved = new File(activity.menus.get(1).bitmapPath);
        assertTrue(saved.isFile() && saved.length() > 0);
        activity.showCurrentMenuPhoto();
        assertEquals(View.GONE, activity.findViewById(R.id.camera_shade_layout).getVisibility());
    }
}
