package com.zentaFen.feature.home.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeNotificationPermissionRequesterTest {

    /** A device state for the flow: a fresh install on API 33 without the permission. */
    static class Device implements HomeNotificationPermissionRequester.Environment {
        boolean handled;
        boolean updated;
        boolean failRequest;
        int requests;
        Runnable pending;

        public boolean isActivityAlive() { return true; }
        public boolean isInstallTimeUnchanged() { return !updated; }
        public boolean isHandled() { return handled; }
        public int getSdkVersion() { return 33; }
        public boolean hasNotificationPermission() { return false; }
        public void markHandled() { handled = true; }
        public void requestSystemPermission(Runnable callback) {
            requests++;
            if (failRequest) throw new IllegalStateException("no permission host");
            pending = callback;
        }
    }

    @Test
    public void asksOnceOnAFreshInstallAndGoesOnOnce() {
        Device device = new Device();
        AtomicInteger goOn = new AtomicInteger();

        assertTrue(HomeNotificationPermissionRequester.runPermissionFlow(device, goOn::incrementAndGet));
        assertEquals(0, goOn.get());
        // Both the grant and the deny path may call back; the flow goes on once.
        device.pending.run();
        device.pending.run();
        assertEquals(1, goOn.get());

        // A later home start doesn't ask again.
        assertFalse(HomeNotificationPermissionRequester.runPermissionFlow(device, goOn::incrementAndGet));
        assertEquals(1, device.requests);
        assertEquals(2, goOn.get());
    }

    @Test
    public void updatedAppOrFailedRequestGoesOnWithoutWaiting() {
        AtomicInteger goOn = new AtomicInteger();
        Device updated = new Device();
        updated.updated = true;
        assertFalse(HomeNotificationPermissionRequester.runPermissionFlow(updated, goOn::incrementAndGet));
        assertEquals(0, updated.requests);

        Device failing = new Device();
        failing.failRequest = true;
        assertFalse(HomeNotificationPermissionRequester.runPermissionFlow(failing, goOn::incrementAndGet));
        assertTrue(failing.handled);
        assertEquals(2, goOn.get());
        assertTrue(HomeNotificationPermissionRequester.isNeverUpdated(1000L, 1000L));
        assertFalse(HomeNotificationPermissionRequester.isNeverUpdated(1000L, 2000L));
    }
}
