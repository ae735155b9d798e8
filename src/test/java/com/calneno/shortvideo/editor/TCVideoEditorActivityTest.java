package com.calneno.shortvideo.editor;

import android.os.Looper;
import com.calneno.shortvideo.LocalVideoServer;
import com.calneno.shortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TCVideoEditorActivityTest {

    @Test
    public void withoutAPreparedVideoTheEditorCloses() {
        LocalVideoServer.initModule();
        TCVideoEditerWrapper.getInstance().clear();
        TCVideoEditorActivity activity = Robolectric.buildActivity(TCVideoEditorActivity.class).create().get();
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.video_editor_error_tips), ShadowToast.getTextOfLatestToast());
    }
}
