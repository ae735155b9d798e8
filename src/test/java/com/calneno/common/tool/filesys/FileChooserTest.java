package com.calneno.common.tool.filesys;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.calneno.common.util.IntentUtils;
import com.calneno.common.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileChooserTest {

    public FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        // FileProvider keeps the folders of the first test that used it, and each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void pickedFilesComeBackToTheCallback() {
        FileChooser chooser = new FileChooser(activity);
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        chooser.openPickFile("image/*", true, picked::set);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(chooser.requestCode, started.requestCode);

        Uri first = Uri.parse("content://media/external/images/1");
        Uri second = Uri.parse("content://media/external/images/2");
        Intent result = new Intent();
        ClipData clip = ClipData.newRawUri("picked", first);
        clip.addItem(new ClipData.Item(second));
        result.setClipData(clip);
        chooser.onActivityResult(chooser.requestCode, Activity.RESULT_OK, result);

        assertArrayEquals(new Uri[]{first, second}, picked.get());
    }

    @Test
    public void aCancelledPickGivesNullAndOtherRequestsAreIgnored() {
        FileChooser chooser = new FileChooser(activity);
        AtomicReference<Uri[]> picked = new AtomicReference<>(new Uri[0]);
        chooser.openPickFile("image/*", false, picked::set);

        chooser.onActivityResult(chooser.requestCode + 1, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://x/1")));
        assertEquals(0, picked.get().length);

        chooser.onActivityResult(chooser.requestCode, Activity.RESULT_CANCELED, null);
        assertNull(picked.get());
    }

    @Test
    public void videoCaptureWithCameraGrantedWritesThroughTheFileProvider() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FileChooser chooser = new FileChooser(activity);
        AtomicReference<Uri[]> captured = new AtomicReference<>();
        chooser.requestVideoCapture(captured::set);
        shadowOf(Looper.getMainLooper()).idle();

        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        assertEquals("content", output.getScheme());
        assertEquals(activity.getPackageName() + ".fileprovider", output.getAuthority());
        assertTrue(output.getPath().endsWith(".mp4"));

        Uri video = Uri.parse("content://media/external/video/7");
        chooser.onActivityResult(chooser.requestCode, Activity.RESULT_OK, new Intent().setData(video));
        assertArrayEquals(new Uri[]{video}, captured.get());

        // A camera that saved to the output location and handed back no intent gives that location.
        chooser.requestVideoCapture(captured::set);
        shadowOf(Looper.getMainLooper()).idle();
        output = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        chooser.onActivityResult(chooser.requestCode, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, captured.get());
    }

    @Test
    public void aSharedFileGoesOutThroughTheFileProviderAsAnyType() throws Exception {
        File file = new File(activity.getFilesDir(), "notes.pdf");
        assertTrue(file.createNewFile());

        Intent share = IntentUtils.getShareFileIntent("notes", file);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(activity.getPackageName() + ".fileprovider", stream.getAuthority());
        assertEquals("*/*", share.getType());
    }
}
