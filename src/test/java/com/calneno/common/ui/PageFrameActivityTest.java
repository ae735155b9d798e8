package com.calneno.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calneno.common.R;
import com.calneno.common.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageFrameActivityTest {

    public static class HostedFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(inflater.getContext());
        }
    }

    @Test
    public void theFrameHostsTheNamedFragmentWithTheIntentExtrasAndTitle() {
        Utils.init(RuntimeEnvironment.getApplication());
        Intent intent = PageFrameActivity.createIntent(RuntimeEnvironment.getApplication(), HostedFragment.class)
                .putExtra(PageFrameActivity.KEY_FRAGMENT_TITLE, "Orders")
                .putExtra("orderId", "A1");

        PageFrameActivity activity = Robolectric.buildActivity(PageFrameActivity.class, intent).setup().get();

        Fragment root = activity.getSupportFragmentManager().findFragmentByTag("root");
        assertTrue(root instanceof HostedFragment);
        assertEquals("A1", root.getArguments().getString("orderId"));
        assertEquals(HostedFragment.class.getName(), root.getArguments().getString(PageFrameActivity.KEY_FRAGMENT_CLASS_NAME));
        assertEquals("Orders", ((TextView) activity.findViewById(R.id.custom_title_name)).getText().toString());
        assertNotNull(root.getView());
    }

    @Test
    public void anUnknownFragmentLeavesTheFrameEmpty() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageFrameActivity.class)
                .putExtra(PageFrameActivity.KEY_FRAGMENT_CLASS_NAME, "com.example.Missing");

        PageFrameActivity activity = Robolectric.buildActivity(PageFrameActivity.class, intent).setup().get();

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("root"));
        assertNotNull(activity.findViewById(R.id.fragment_content));
    }
}
