package com.calneno.react.center.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.calneno.react.center.R;
import com.calneno.react.center.RNCenter;
import com.calneno.react.center.RNConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RNTestActivityTest {

    @Before
    public void setUp() throws Exception {
        RNCenter.getInstance().init(RuntimeEnvironment.getApplication());
        JSONArray bundles = new JSONArray()
                .put(new JSONObject().put("bundleName", "CNCarRental").put("os", "android"))
                .put(new JSONObject().put("bundleName", "IosOnly").put("os", "ios"));
        RNCenter.getInstance().getPreferences().edit().clear()
                .putString(RNConstants.bundleConfigurationKey, new JSONObject().put("bundles", bundles).toString())
                .commit();
    }

    @Test
    public void listsTheAndroidBundlesOfTheConfiguration() {
        RNTestActivity activity = Robolectric.buildActivity(RNTestActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<JSONObject> items = ((RNTestAdapter) list.getAdapter()).getItems();
        List<String> names = new ArrayList<>();
        for (JSONObject item : items) {
            if (item.has("bundleName")) {
                names.add(item.optString("bundleName"));
            }
        }
        assertTrue(names.contains("CNCarRental"));
        assertFalse(names.contains("IosOnly"));
        assertTrue(list.getChildCount() > 0);
    }

    @Test
    public void selectingAnotherBundleDropsTheArmedMetroSession() {
        RNDebugConfig.setSelectedBundle("CNCarRental");
        RNDebugConfig.setArmedMetroBundle("CNCarRental", true);
        assertEquals(RNDebugConfig.DEFAULT_HOST, RNDebugConfig.getDebugHost("CNCarRental"));

        RNDebugConfig.setSelectedBundle("IntCarRental");
        assertFalse(RNDebugConfig.isArmedBundle("CNCarRental"));
        assertEquals(null, RNDebugConfig.getDebugHost("CNCarRental"));
    }
}
