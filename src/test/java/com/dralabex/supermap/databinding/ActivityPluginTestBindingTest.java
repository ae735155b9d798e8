package com.dralabex.supermap.databinding;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's resources apk reaches Robolectric: a layout that aapt compiled inflates with its ids. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPluginTestBindingTest {

    @Test
    public void inflatesWithEveryBoundView() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        ActivityPluginTestBinding binding = ActivityPluginTestBinding.inflate(inflater);
        assertNotNull(binding.getRoot());
        assertNotNull(binding.rvResult);
        assertNotNull(binding.spinnerHost);
    }
}
