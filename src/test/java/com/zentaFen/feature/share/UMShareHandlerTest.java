package com.zentaFen.feature.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calneno.common.ui.BaseActivity;
import com.zentaFen.R;
import com.zentaFen.common.base.BaseAppFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The share panel: its entries come from the share info, and a tapped entry shares and reports. */
@RunWith(RobolectricTestRunner.class)
public class UMShareHandlerTest {

    @Test
    public void thePanelSharesThroughTheTappedEntry() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareInfo info = new ShareInfo();
        info.setShareURL("https://m.example/article?id=7");
        info.setShareTitle("Road trip");
        info.setSharePlatforms(new ArrayList<>(Arrays.asList("qq", "wxsession", "copy")));
        List<String> results = new ArrayList<>();
        UMShareHandler handler = new UMShareHandler();
        handler.setOnShareListener(shared -> results.add(shared.actionId + ":" + shared.getShareStatus()));

        handler.share(activity, info);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(handler.getDialog().isShowing());
        RecyclerView entries = handler.getDialog().findViewById(R.id.rv_share);
        entries.measure(0, 0);
        entries.layout(0, 0, 1080, 400);
        // QQ is left out of the panel.
        assertEquals(2, entries.getAdapter().getItemCount());

        // WeChat is not installed here, so its entry reports 1001; copy puts the link, marked as
        // shared from the app, on the clipboard.
        entries.getChildAt(0).performClick();
        entries.getChildAt(1).performClick();
        assertEquals(Arrays.asList("wxsession:1001", "copy:0"), results);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://m.example/article?id=7&ref=app",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Share data that comes back after the page was closed opens no panel and does not crash. */
    @Test
    public void shareDataForAClosedPageSharesNothing() {
        Host activity = Robolectric.buildActivity(Host.class).setup().get();
        Page page = new Page();
        activity.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        ScreenShotShareData data = new ScreenShotShareData();
        data.setBitmap(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));

        BaseAppFragment.drawScreenShotOn(page, data);
        assertNull(page.shareHandler);
    }

    public static class Host extends BaseActivity {
        @Override
        public void onClick(View v) {
        }
    }

    public static class Page extends BaseAppFragment {
        @Override
        public int getLayoutId() {
            return 0;
        }

        @Override
        public void onClick(View v) {
        }
    }
}
