package com.calneno.shortvideo.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calneno.shortvideo.base.VideoLauncher;
import com.calneno.shortvideo.editor.TCVideoPreProcessActivity;
import com.tencent.ugc.TXRecordCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The record screen, opened from a topic, up to the recorder's native start (LiteAV can't load on
 * the JVM): a finished recording goes on to the pre-process screen with its video, cover, source
 * and topic; a failed one stays on the record screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordActivityTest {

    @Test
    public void aFinishedRecordingGoesOnWithItsTopicAndAFailedOneStays() {
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        VideoLauncher.startVideoRecordWithTopic(feed, "feed", "12", "Lakes");
        Intent intent = shadowOf(feed).getNextStartedActivityForResult().intent;

        ActivityController<VideoRecordActivity> controller = Robolectric.buildActivity(VideoRecordActivity.class, intent);
        try {
            controller.create();
        } catch (UnsatisfiedLinkError recorderNativeStart) {
            // The screen's views and the launch extras are in place before the recorder loads.
        }
        VideoRecordActivity page = controller.get();

        TXRecordCommon.TXRecordResult failed = new TXRecordCommon.TXRecordResult();
        failed.retCode = -1;
        page.onRecordComplete(failed);
        assertNull(shadowOf(page).getNextStartedActivityForResult());
        assertFalse(page.isFinishing());

        TXRecordCommon.TXRecordResult done = new TXRecordCommon.TXRecordResult();
        done.retCode = 0;
        done.videoPath = "/sdcard/record/a.mp4";
        done.coverPath = "/sdcard/record/a.jpg";
        page.onRecordComplete(done);
        ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(TCVideoPreProcessActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(VideoLauncher.REQUEST_CODE_VIDEO, next.requestCode);
        assertEquals("/sdcard/record/a.mp4", next.intent.getStringExtra(VideoLauncher.KEY_VIDEO_EDITOR_PATH));
        assertEquals("/sdcard/record/a.jpg", next.intent.getStringExtra(VideoLauncher.KEY_VIDEO_THUMB_PATH));
        assertEquals("feed", next.intent.getStringExtra(VideoLauncher.KEY_RELEASE_SOURCE));
        assertEquals("12", next.intent.getStringExtra(VideoLauncher.KEY_TOPIC_ID));
        assertEquals("Lakes", next.intent.getStringExtra(VideoLauncher.KEY_TOPIC_NAME));
    }
}
