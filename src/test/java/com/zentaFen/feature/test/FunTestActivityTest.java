package com.zentaFen.feature.test;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.network.NetConfig;
import com.zentaFen.util.LogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The debug tools screen as the floating debug button opens it: it shows the environment and log level. */
@RunWith(RobolectricTestRunner.class)
public class FunTestActivityTest {

    @Test
    public void theDebugScreenOpensWithTheEnvironmentAndLogLevel() {
        FunTestActivity activity = Robolectric.buildActivity(FunTestActivity.class,
                FunTestActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();

        assertEquals(NetConfig.getEnvironmentLabel(), ((TextView) activity.findViewById(R.id.switchNetHostTv)).getText().toString());
        assertEquals(LogUtils.getLogLevelName(), activity.logLevelTv.getText().toString());
    }
}
