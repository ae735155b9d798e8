package com.dralabex.map.location;

/**
 * A source of fixes that LocationManager starts and stops; it reports to its listener.
 */
public abstract class LocationProvider {
    public OnLocationChangeListener listener;
    public boolean enabled;

    public abstract void startUpdates(long interval, boolean useGps, boolean useNetwork);

    public abstract void stopUpdates();

    public abstract String getProviderName();
}
