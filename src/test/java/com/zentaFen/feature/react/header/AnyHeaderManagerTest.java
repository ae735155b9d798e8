package com.zentaFen.feature.react.header;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnyHeaderManagerTest {

    @Test
    public void spinnerStylePropSetsTheHeadersStyle() {
        AnyHeaderManager manager = new AnyHeaderManager();
        AnyHeader header = new AnyHeader(RuntimeEnvironment.getApplication());
        assertEquals(SpinnerStyle.Translate, header.getSpinnerStyle());

        manager.setSpinnerStyle(header, "fixBehind");
        assertEquals(SpinnerStyle.FixedBehind, header.getSpinnerStyle());
        manager.setSpinnerStyle(header, "matchLayout");
        assertEquals(SpinnerStyle.MatchLayout, header.getSpinnerStyle());
        manager.setSpinnerStyle(header, "unknown");
        assertNull(header.getSpinnerStyle());
        assertEquals("RCTAnyHeader", manager.getName());
    }
}
