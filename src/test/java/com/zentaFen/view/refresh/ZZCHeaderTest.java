package com.zentaFen.view.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.zentaFen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pull to refresh with the app's defaults: every refresh layout gets the ZZC header, which tells
 * the user what is happening until the page finishes refreshing.
 */
@RunWith(RobolectricTestRunner.class)
public class ZZCHeaderTest {

    @Test
    public void refreshShowsProgressUntilFinished() {
        SmartRefreshUtils.initDefaults();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmartRefreshLayout layout = new SmartRefreshLayout(activity, null);
        layout.addView(new TextView(activity));
        AtomicInteger refreshes = new AtomicInteger();
        layout.setOnRefreshListener(l -> refreshes.incrementAndGet());
        activity.setContentView(layout);

        assertTrue(layout.getRefreshHeader() instanceof ZZCHeader);
        ZZCHeader header = (ZZCHeader) layout.getRefreshHeader();
        TextView title = header.findViewById(R.id.srl_classics_title);

        assertTrue(layout.autoRefresh());
        assertEquals(1, refreshes.get());
        assertEquals(RefreshState.Refreshing, layout.getState());
        assertEquals(activity.getString(R.string.zzc_srl_header_refreshing), title.getText().toString());

        layout.finishRefresh(true);
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(RefreshState.None, layout.getState());
        assertEquals(activity.getString(R.string.zzc_srl_header_pulling), title.getText().toString());
    }
}
