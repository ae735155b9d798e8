package com.zentaFen.feature.location;

import java.io.Serializable;

/**
 * One location fix as LocationFetcher hands it to its listeners: coordinates in degrees and the
 * accuracy in metres.
 */
public class LocationResultData implements Serializable {
    public double lat;
    public double lng;
    public float accuracy;
}
