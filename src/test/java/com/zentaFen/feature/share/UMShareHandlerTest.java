package com.zentaFen.feature.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;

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
}
