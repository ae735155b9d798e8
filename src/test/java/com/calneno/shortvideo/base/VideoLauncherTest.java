package com.calneno.shortvideo.base;

import android.app.Activity;
import android.content.Intent;

import com.calneno.shortvideo.choose.ChooseVideoActivity;
import com.calneno.shortvideo.record.VideoRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoLauncherTest {

    @Test
    public void aTopicTitleNeverTravelsWithoutItsId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoLauncher.startVideoRecordWithTopic(activity, "feed", "", "Lakes");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoRecordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("feed", intent.getStringExtra(VideoLauncher.KEY_RELEASE_SOURCE));
        assertEquals("", intent.getStringExtra(VideoLauncher.KEY_TOPIC_NAME));

        VideoLauncher.startVideoChooserWithTopic(activity, "feed", "12", "Lakes");
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChooseVideoActivity.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals(VideoLauncher.REQUEST_CODE_VIDEO, chooser.requestCode);
        assertEquals("Lakes", chooser.intent.getStringExtra(VideoLauncher.KEY_TOPIC_NAME));
        assertEquals(VideoLauncher.REQUEST_CODE_VIDEO, chooser.intent.getIntExtra(VideoLauncher.KEY_MY_VIDEO_RESULT_CODE, 0));
    }

    @Test
    public void withoutAnActivityNoResultIsAskedFor() {
        VideoLauncher.startVideoChooser(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChooseVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.hasExtra(VideoLauncher.KEY_MY_VIDEO_RESULT_CODE));
    }

    @Test
    public void myVideoKeepsTheResultCodeItWasGiven() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoLauncher.startMyVideoForResult(activity, 1010, 1011);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1010, started.requestCode);
        assertEquals(1011, started.intent.getIntExtra(VideoLauncher.KEY_MY_VIDEO_RESULT_CODE, 0));
    }
}
