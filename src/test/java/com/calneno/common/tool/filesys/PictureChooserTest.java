package com.calneno.common.tool.filesys;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.calneno.common.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PictureChooserTest {

    public FragmentActivity activity;

    @Before
    public void setUp() {
        Utils.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void aSinglePictureChosenAsClipDataReachesTheSingleListener() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PictureChooser chooser = new PictureChooser(activity);
        AtomicReference<Uri> picked = new AtomicReference<>();
        chooser.getPicture(PictureChooser.FROM_CHOOSER, (fromCamera, contentUri) -> picked.set(contentUri));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // the document picker sets both the data uri and clip data for its one item
        Intent result = new Intent().setData(photo);
        result.setClipData(ClipData.newRawUri("picked", photo));
        chooser.onActivityResult(started.requestCode, Activity.RESULT_OK, result);

        assertEquals(photo, picked.get());
    }
}
