package zz04tmp;

import android.webkit.WebSettings;
import com.umeng.commonsdk.UMConfigure;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Zz04UmengProbeTest {
    @Test
    public void probe() throws Exception {
        System.out.println("UA=" + WebSettings.getDefaultUserAgent(RuntimeEnvironment.getApplication()));
        UMConfigure.preInit(RuntimeEnvironment.getApplication(), null, "test");
        io.sentry.Sentry.init(o -> o.setDsn(""));
        System.out.println("sentry enabled=" + io.sentry.Sentry.isEnabled());
        Thread.sleep(500);
    }
}
