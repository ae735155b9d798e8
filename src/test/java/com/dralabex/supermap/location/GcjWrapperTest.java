package com.dralabex.supermap.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dralabex.map.location.Location;
import com.dralabex.map.location.OnLocationChangeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixes handed to the map screens are moved to GCJ-02 inside China and left alone elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class GcjWrapperTest {

    @Test
    public void shiftsFixesInsideChinaOnly() {
        List<Location> received = new ArrayList<>();
        GcjWrapper wrapper = new GcjWrapper(new OnLocationChangeListener() {
            @Override
            public void onGpsStateChange(String provider, boolean enable) {
            }

            @Override
            public void onLocationUpdate(Location location) {
                received.add(location);
            }
        });

        Location beijing = new Location("gps");
        beijing.setLatitude(39.9087);
        beijing.setLongitude(116.3975);
        wrapper.onLocationUpdate(beijing);
        Location paris = new Location("gps");
        paris.setLatitude(48.8566);
        paris.setLongitude(2.3522);
        wrapper.onLocationUpdate(paris);

        // GCJ-02 moves a Beijing fix by a few hundred metres (about +0.0014 lat, +0.0062 lng).
        assertNotEquals(39.9087, received.get(0).getLatitude(), 1e-4);
        assertEquals(39.9101, received.get(0).getLatitude(), 5e-4);
        assertEquals(116.4037, received.get(0).getLongitude(), 5e-4);
        assertEquals(48.8566, received.get(1).getLatitude(), 0);
        assertEquals(2.3522, received.get(1).getLongitude(), 0);
    }
}
