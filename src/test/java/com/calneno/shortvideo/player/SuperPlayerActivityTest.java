package com.calneno.shortvideo.player;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SuperPlayerActivityTest {

    @Test
    public void startOpensThePlayerOnlyForAVideo() {
        VideoModel none = new VideoModel();
        SuperPlayerActivity.start(RuntimeEnvironment.getApplication(), none);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        VideoModel model = new VideoModel();
        model.videoUrl = "https://cdn.example/v.mp4";
        model.coverUrl = "https://cdn.example/c.jpg";
        SuperPlayerActivity.start(RuntimeEnvironment.getApplication(), model);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SuperPlayerActivity.class.getName(), intent.getComponent().getClassName());
        VideoModel passed = (VideoModel) intent.getSerializableExtra(SuperPlayerActivity.KEY_VIDEO_MODEL);
        assertEquals(model.videoUrl, passed.videoUrl);
        assertEquals(model.coverUrl, passed.coverUrl);
    }
}
