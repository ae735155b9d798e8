package com.dralabex.supermap.zzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.dralabex.supermap.base.OnlyFlutterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The super-map entry routes a url to the map home, a Flutter-only page or the page home, passing
 * its query on as extras, and closes itself.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkActivityTest {

    private Intent route(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkActivity.class).setData(Uri.parse(url));
        LinkActivity activity = Robolectric.buildActivity(LinkActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void routesByPathAndQuery() {
        Intent map = route("framework://com.dralabex.supermap/home/map?lat=30.5");
        assertEquals(ZZCFlutterMapHomeActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("30.5", map.getStringExtra("lat"));

        Intent onlyFlutter = route("framework://com.dralabex.supermap/page?c=camp&dr=campMain&homePageTransparency=true");
        assertEquals(OnlyFlutterActivity.class.getName(), onlyFlutter.getComponent().getClassName());
        assertEquals("campMain", onlyFlutter.getStringExtra("mainRunFunction"));
        assertTrue(onlyFlutter.getBooleanExtra("homePageTransparency", false));

        Intent page = route("framework://com.dralabex.supermap/page?id=3");
        assertEquals(ZZCFlutterPageHomeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("3", page.getStringExtra("id"));
    }
}
