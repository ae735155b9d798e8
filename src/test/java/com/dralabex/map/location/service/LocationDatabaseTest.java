package com.dralabex.map.location.service;

import static org.junit.Assert.assertEquals;

import com.dralabex.map.location.Location;
import com.dralabex.map.location.service.db.LocationDB;
import com.dralabex.map.location.service.db.LocationDBEntity;
import com.dralabex.map.location.service.db.LocationDBEntityKtKt;
import com.dralabex.map.location.service.db.LocationJobEntity;
import com.dralabex.map.location.service.db.TimeTuple;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The location service's database: location jobs give the time window tracking may run in, and
 * recorded fixes are kept for the reporter.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationDatabaseTest {

    /** Room refuses queries on the main thread, as the service's own callers avoid it. */
    private static void offMainThread(Runnable body) throws Exception {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                body.run();
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        thread.start();
        thread.join();
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
    }

    @Test
    public void jobsDefineTheTrackingWindow() throws Exception {
        LocationDB db = LocationService.Companion.buildDatabase(RuntimeEnvironment.getApplication());
        offMainThread(() -> {
            assertEquals(0, db.getLocationJobDao().getTimeSpan().getEndTime());
            LocationService.Companion.insertJob(db, "trip-1", 1000, 2000);
            LocationService.Companion.insertJobs(db, Arrays.asList(
                    new LocationJobEntity("trip-2", 1500, 3000), new LocationJobEntity("trip-3", 500, 900)));
            TimeTuple span = db.getLocationJobDao().getTimeSpan();
            assertEquals(500, span.getStartTime());
            assertEquals(3000, span.getEndTime());

            LocationService.Companion.deleteJob(db, "trip-2");
            LocationService.Companion.insertJob(db, "trip-1", 1200, 2500);
            span = db.getLocationJobDao().getTimeSpan();
            assertEquals(500, span.getStartTime());
            assertEquals(2500, span.getEndTime());
            assertEquals(2, db.getLocationJobDao().getAllJobs().size());
        });
        db.close();
    }

    @Test
    public void recordedFixesKeepTheirFieldsAndCanBeTrimmed() throws Exception {
        LocationDB db = LocationService.Companion.buildDatabase(RuntimeEnvironment.getApplication());
        offMainThread(() -> {
            for (int i = 1; i <= 3; i++) {
                Location fix = new Location("gps");
                fix.setLatitude(30.0 + i);
                fix.setLongitude(120.0);
                fix.setCity("Hangzhou");
                LocationDBEntity row = LocationDBEntityKtKt.fromLocation(fix);
                row.setTimestamp(i * 1000L);
                db.getLocationDao().insertLocation(row);
            }
            List<LocationDBEntity> after = db.getLocationDao().getLocationsAfter(1000L);
            assertEquals(2, after.size());
            assertEquals(32.0, after.get(0).getLatitude(), 0);
            assertEquals("Hangzhou", after.get(0).getCity());
            assertEquals("gps", after.get(0).getProvider());

            db.getLocationDao().deleteLocationsUpTo(2000L);
            assertEquals(1, db.getLocationDao().getLocationsAfter(0L).size());
        });
        db.close();
    }
}
