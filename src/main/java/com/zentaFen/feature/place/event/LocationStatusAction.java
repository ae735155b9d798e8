/*
 * Event object pairing a location-status action type with an optional Region; the single-argument
 * constructor leaves the region null.
 */
package com.zentaFen.feature.place.event;

import com.zentaFen.feature.place.model.bean.Region;

public class LocationStatusAction {

    public final Type type;

    public final Region mRegion;

    public enum Type {
        REQUEST_PERMISSION,
        RETRY,
        SELECT_CITY;


        /**
         * Builds a fresh array on each call, listing the three constants in declaration order.
         */
        public static Type[] allTypes() {
            return new Type[]{REQUEST_PERMISSION, RETRY, SELECT_CITY,};
        }
    }

    public LocationStatusAction(Type type) {
        this(type, null);
    }

    public LocationStatusAction(Type type,Region region) {
        this.type = type;
        mRegion = region;
    }

}
