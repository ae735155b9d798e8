package dravavex.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallApiTest {

    @Test
    public void callsBeforeInitializeFailWithCodeZero() {
        try {
            CallApi.makeCall("10086");
            fail("makeCall must fail before initialize");
        } catch (CallException e) {
            assertEquals(0, e.getCode());
        }
        try {
            CallApi.terminateCall();
            fail("terminateCall must fail before initialize");
        } catch (CallException e) {
            assertEquals(0, e.getCode());
        }
    }

    @Test
    public void emptyNumberIsRefused() {
        try {
            CallApi.makeCall("");
            fail("an empty number must be refused");
        } catch (CallException e) {
            assertEquals(0, e.getCode());
            assertEquals("Call number is empty.", e.getMessage());
        }
    }
}
