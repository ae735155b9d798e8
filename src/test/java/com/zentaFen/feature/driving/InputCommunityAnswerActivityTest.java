package com.zentaFen.feature.driving;

import com.zentaFen.R;
import com.zentaFen.model.InputCommunityAnswerEvent;
import com.zentaFen.model.QAInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Q&A answer box: a long enough answer is handed back as JSON and the box closes. */
@RunWith(RobolectricTestRunner.class)
public class InputCommunityAnswerActivityTest {

    public static class Answers {
        public final List<String> json = new ArrayList<>();

        @Subscribe
        public void onAnswer(InputCommunityAnswerEvent event) {
            json.add(event.getCallbackJson());
        }
    }

    private final Answers answers = new Answers();

    @Before
    public void setUp() {
        EventBus.getDefault().register(answers);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(answers);
    }

    @Test
    public void answerIsHandedBackOnlyOnceLongEnough() throws Exception {
        InputCommunityAnswerActivity activity = Robolectric.buildActivity(InputCommunityAnswerActivity.class,
                InputCommunityAnswerActivity.createIntent(RuntimeEnvironment.getApplication(), new QAInfo())).setup().get();

        activity.messageInput.setText(" abc ");
        activity.findViewById(R.id.submit_btn).performClick();
        assertFalse(activity.isFinishing());
        assertTrue(answers.json.isEmpty());

        activity.messageInput.setText("  Take the coast road  ");
        activity.findViewById(R.id.submit_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, answers.json.size());
        assertEquals("Take the coast road", new JSONObject(answers.json.get(0)).getString("content"));
    }
}
