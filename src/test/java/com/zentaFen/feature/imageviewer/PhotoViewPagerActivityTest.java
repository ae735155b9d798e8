package com.zentaFen.feature.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The full-screen photo pager, opened with a list of image urls. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewPagerActivityTest {

    /** Turned, the viewer still pages through the photos; closed, the caller's list keeps them. */
    @Test
    public void turningAndClosingKeepThePhotos() {
        List<String> urls = new ArrayList<>(Arrays.asList("https://img.example/1.jpg", "https://img.example/2.jpg"));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PhotoViewPagerActivity.launch(host, urls, "US", "Hertz");
        Intent intent = shadowOf(host).getNextStartedActivity();
        Bundle state = new Bundle();
        // As the system turns it: the old viewer saves its state and goes, a new one starts from that state.
        Robolectric.buildActivity(PhotoViewPagerActivity.class, intent).create().saveInstanceState(state).destroy();
        ActivityController<PhotoViewPagerActivity> turned = Robolectric.buildActivity(PhotoViewPagerActivity.class, intent).create(state);
        assertEquals(2, turned.get().viewPager.getAdapter().getCount());

        turned.get().finish();
        turned.destroy();
        assertEquals(2, urls.size());
    }
}
