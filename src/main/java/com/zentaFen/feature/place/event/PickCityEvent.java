/*
 * Event carrying a chosen Region plus two flags; the one-argument constructor sets both isLocated
 * and isForced to false, and all fields stay public and mutable.
 */
package com.zentaFen.feature.place.event;

import com.zentaFen.feature.place.model.bean.Region;

public class PickCityEvent {
    public Region region;
    public boolean isLocated;
    public boolean isForced;

    public PickCityEvent(Region region) {
        this(region, false,false);
    }


    public PickCityEvent(Region region, boolean isLocated, boolean isForced) {
        this.region = region;
        this.isLocated = isLocated;
        this.isForced = isForced;
    }
}
