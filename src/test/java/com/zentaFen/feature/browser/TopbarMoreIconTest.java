package com.zentaFen.feature.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.search.bean.UserMessage;

import org.apache.cordova.ShadowServiceWorkerController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The web screen's top bar "more" icons as a link opens the screen: they show an icon, and a new
 * unread-message count marks them until the messages are read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class TopbarMoreIconTest {

    @Test
    public void theMoreIconShowsAndMarksUnreadMessages() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                BrowserActivity.getIntent(RuntimeEnvironment.getApplication(), "https://m.example/help/faq")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView more = activity.findViewById(R.id.iv_topbar_right);
        ImageView moreTransparent = activity.findViewById(R.id.iv_topbar_right_transparent);
        Drawable read = more.getDrawable().getCurrent();
        assertNotNull(read);
        assertNotNull(moreTransparent.getDrawable().getCurrent());

        UserMessage message = new UserMessage();
        message.total = "2";
        UserMessage.update(message);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, more.getDrawable().getLevel());
        assertNotSame(read, more.getDrawable().getCurrent());
        assertEquals(1, moreTransparent.getDrawable().getLevel());

        UserMessage.resetUnreadCount();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(read, more.getDrawable().getCurrent());
    }
}
