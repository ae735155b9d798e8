package com.zentaFen.feature.mediaviewer;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zentaFen.R;
import com.zentaFen.view.dialog.MenuDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen image viewer, opened with a list of images and the one to show first. */
@RunWith(RobolectricTestRunner.class)
public class MediaViewerPluginActivityTest {

    private static List<MediaViewerDataItem> images(int count) {
        List<MediaViewerDataItem> items = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            items.add(new MediaViewerDataItem(MediaViewerDataItemType.IMAGE, "p" + i, null, null, "https://img.example/" + i + ".jpg"));
        }
        return items;
    }

    private static MediaViewerPluginActivity open(List<MediaViewerDataItem> items, int showIndex) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MediaViewerPluginActivity.start(host, new MediaViewerData(null, null, items, showIndex));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        MediaViewerPluginActivity viewer = Robolectric.buildActivity(MediaViewerPluginActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        return viewer;
    }

    @Test
    public void opensAtTheChosenImageAndCountsPages() {
        MediaViewerPluginActivity viewer = open(images(3), 1);
        TextView title = viewer.findViewById(R.id.titleTv);

        assertEquals(1, viewer.photoViewPager.getCurrentItem());
        assertEquals("2/3", title.getText().toString());
        viewer.photoViewPager.setCurrentItem(2);
        assertEquals("3/3", title.getText().toString());
    }

    /** Without the delete entry, the first menu row is "save": choosing it must not delete the photo. */
    @Test
    public void saveOnAPhotoThatCannotBeDeletedKeepsIt() {
        List<MediaViewerDataItem> items = images(2);
        MediaViewerDataItem.Exif exif = new MediaViewerDataItem.Exif();
        exif.timeShot = "2024-05-01 10:00";
        exif.canDelete = false;
        items.get(0).setExif(exif);
        MediaViewerPluginActivity viewer = open(items, 0);

        MediaViewerPluginImageFragment page = null;
        for (Fragment fragment : viewer.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MediaViewerPluginImageFragment && ((MediaViewerPluginImageFragment) fragment).item == items.get(0)) {
                page = (MediaViewerPluginImageFragment) fragment;
            }
        }
        assertNotNull(page);
        page.getView().findViewById(R.id.btn_more_info).performClick();
        MenuDialog menu = (MenuDialog) ShadowDialog.getLatestDialog();
        assertEquals(viewer.getString(R.string.media_viewer_save2album), menu.getMenus().get(0).title);
        View save = menu.getMenus().get(0).view;
        save.performClick();

        assertEquals(2, viewer.items.size());
        assertEquals(MediaViewerDataItem.EVENT_TAPPED, items.get(0).getEvent());
    }
}
