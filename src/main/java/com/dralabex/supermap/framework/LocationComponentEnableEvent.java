/*
 * Immutable value carrying a single enable flag, set at construction and read through getEnable.
 */
package com.dralabex.supermap.framework;

public final class LocationComponentEnableEvent {
    private final boolean enable;

    public LocationComponentEnableEvent(boolean enable) {
        this.enable = enable;
    }

    public final boolean getEnable() {
        return this.enable;
    }
}
