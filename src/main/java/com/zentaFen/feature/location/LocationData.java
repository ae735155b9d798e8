package com.zentaFen.feature.location;

import java.io.Serializable;

/**
 * The place that ShowLocationActivity shows; passed as a Serializable extra.
 */
public class LocationData implements Serializable {
    public double latitude;
    public double longitude;
    public String address;
}
