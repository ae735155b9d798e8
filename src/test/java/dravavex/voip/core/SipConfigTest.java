package dravavex.voip.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SipConfigTest {

    @Test
    public void rememberedSecondaryEndpointIsPreferredNextTime() {
        Context context = RuntimeEnvironment.getApplication();
        SipConfig first = SipConfig.getDefault(context);
        String preferred = first.getRemoteEndpoint();

        first.setUsingSecondaryEndpoint(true);
        String secondary = first.getRemoteEndpoint();
        assertNotEquals(preferred, secondary);
        first.rememberPreferedEndpoint();

        SipConfig next = SipConfig.getDefault(context);
        assertEquals(secondary, next.getRemoteEndpoint());
        next.setUsingSecondaryEndpoint(true);
        assertEquals(preferred, next.getRemoteEndpoint());
    }
}
