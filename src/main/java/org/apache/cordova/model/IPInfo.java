package org.apache.cordova.model;

/**
 * Where the user is: a position and whether it is in the mainland. Posted on the event bus when
 * the user's location changes.
 */
public class IPInfo {
    private Location location;
    private boolean mainland;

    public IPInfo() {
    }

    public IPInfo(Location location, boolean mainland) {
        this.location = location;
        this.mainland = mainland;
    }

    public Location getLocation() {
        return location;
    }

    public boolean isMainland() {
        return mainland;
    }

    public static class Location {
        private double lat;
        private double lng;

        public Location() {
        }

        public Location(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
