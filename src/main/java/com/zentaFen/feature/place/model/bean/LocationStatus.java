/*
 * Pairs a location State with an optional Region; the static factories build each state, and only
 * ofSuccess attaches a region, so the other factories leave it null.
 */
package com.zentaFen.feature.place.model.bean;

import java.io.Serializable;

public class LocationStatus implements Serializable {
    /**
     * The no-argument constructor keeps this default, so a plain new LocationStatus() reads as
     * LOCATING.
     */
    public State state = State.LOCATING;
    public Region region;

    public LocationStatus() {
    }

    public static LocationStatus ofNoPermission() {
        return new LocationStatus(State.NO_PERMISSION);
    }

    public static LocationStatus ofLocating() {
        return new LocationStatus(State.LOCATING);
    }

    public static LocationStatus ofFailed() {
        return new LocationStatus(State.FAILED);
    }

    public static LocationStatus ofSuccess(Region region) {
        return new LocationStatus(State.SUCCESS, region);
    }

    public LocationStatus(State state) {
        this.state = state;
    }

    public LocationStatus(State state, Region region) {
        this.state = state;
        this.region = region;
    }

    public enum State {

        NO_PERMISSION, // 无定位权限
        LOCATING, // 定位中
        SUCCESS, // 定位成功
        FAILED; // 定位失败

        /**
         * Returns a fresh array in declaration order with the same contents as values().
         */
        public static State[] getAllStates() {
            return new State[] {NO_PERMISSION, LOCATING, SUCCESS, FAILED};
        }
    }
}
