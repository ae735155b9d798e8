package com.zentaFen.feature.home.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calneno.common.util.Utils;
import com.zentaFen.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuidePresenterTest {

    @Before
    public void setUp() {
        Utils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void guideShowsUntilItIsFinishedInThisVersion() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(GuidePresenter.shouldShowGuide());

        View guide = LayoutInflater.from(activity).inflate(R.layout.layout_launch_guide, new FrameLayout(activity), false);
        GuidePresenter presenter = new GuidePresenter(activity, 800);
        List<String> calls = new ArrayList<>();
        presenter.setOnFinishListener(new GuidePresenter.OnFinishListener() {
            @Override
            public void onGuideDismiss() {
                calls.add("dismiss");
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        });
        presenter.bindViews(guide);
        assertEquals(800, guide.getLayoutParams().height);

        guide.findViewById(R.id.guide_enter).performClick();

        assertEquals(Arrays.asList("dismiss", "finish"), calls);
        assertFalse(GuidePresenter.shouldShowGuide());
    }
}
