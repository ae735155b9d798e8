package com.zentaFen.feature.driving;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.calneno.shortvideo.base.VideoLauncher;
import com.zentaFen.tool.image.PickedVideoCopyTxnStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.calneno.shortvideo.LocalVideoServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StandardVideoPickerActivityTest {

    private static final byte[] VIDEO = "not really a video, but bytes to copy".getBytes(StandardCharsets.UTF_8);

    /** Pick a video from the album: it is copied under a stored transaction and handed to the cutter. */
    @Test
    public void pickedVideoIsCopiedThenEditedAndTheResultPassedBack() throws Exception {
        ActivityController<StandardVideoPickerActivity> controller =
                Robolectric.buildActivity(StandardVideoPickerActivity.class).setup();
        StandardVideoPickerActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);

        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertNotNull(pick);
        assertEquals(StandardVideoPickerActivity.REQUEST_PHOTO_PICK, pick.requestCode);

        Uri picked = Uri.parse("content://album.example/video/42");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(VIDEO));
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The transaction stands while the copy runs and the editor is open.
        PickedVideoCopyTxnStore.Persistence store = PickedVideoCopyTxnStore.createPersistence(activity);
        final Intent[] cutter = new Intent[1];
        assertTrue(await(() -> {
            ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
            if (next != null) cutter[0] = next.intent;
            return cutter[0] != null;
        }));
        String copiedPath = cutter[0].getStringExtra(VideoLauncher.KEY_VIDEO_EDITOR_PATH);
        File copied = new File(copiedPath);
        assertArrayEquals(VIDEO, Files.readAllBytes(copied.toPath()));
        PickedVideoCopyTxnStore.Txn txn = PickedVideoCopyTxnStore.loadTxn(store, "short_video_editor");
        assertNotNull(txn);
        assertEquals("editing", txn.state);
        assertEquals(copiedPath, txn.copiedPath);
        assertEquals(picked.toString(), txn.targetPath);

        Intent edited = new Intent().putExtra("video_path", "/edited.mp4");
        shadow.receiveResult(cutter[0], Activity.RESULT_OK, edited);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("/edited.mp4", shadow.getResultIntent().getStringExtra("video_path"));
        assertNull(PickedVideoCopyTxnStore.loadTxn(store, "short_video_editor"));
        assertFalse(copied.exists());
    }

    /** Backing out of the system picker leaves nothing behind and cancels. */
    @Test
    public void cancelledPickFinishesCancelled() {
        StandardVideoPickerActivity activity = Robolectric.buildActivity(StandardVideoPickerActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
    }

    /** The phone is turned as the copy ends: the turned page opens the cutter on that copy, and it stays. */
    @Test
    public void aCopyTakenAfterTurningThePhoneStaysForTheCutter() throws Exception {
        ActivityController<StandardVideoPickerActivity> controller =
                Robolectric.buildActivity(StandardVideoPickerActivity.class).setup();
        StandardVideoPickerActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://album.example/video/43");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(VIDEO));
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The copy is recorded in the transaction; its answer waits on the main thread.
        PickedVideoCopyTxnStore.Persistence store = PickedVideoCopyTxnStore.createPersistence(activity);
        for (int i = 0; i < 250 && (PickedVideoCopyTxnStore.loadTxn(store, "short_video_editor").copiedPath == null
                || shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            Thread.sleep(20);
        }
        controller.recreate();
        ShadowActivity.IntentForResult cutter = shadowOf(controller.get()).getNextStartedActivityForResult();
        shadowOf(Looper.getMainLooper()).idle();

        File copied = new File(cutter.intent.getStringExtra(VideoLauncher.KEY_VIDEO_EDITOR_PATH));
        assertArrayEquals(VIDEO, Files.readAllBytes(copied.toPath()));
    }
}
