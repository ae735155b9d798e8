/*
 * Immutable event carrying the latitude and longitude of a marker to clear from the map.
 */
package com.dralabex.supermap.framework;

/**
 * 地图上清除marker事件
 */
public final class ClearMarkerEvent {
  private final double lat;
  private final double lng;

  public ClearMarkerEvent(double lat, double lng) {
    this.lat = lat;
    this.lng = lng;
  }

  public final double getLat() {
    return this.lat;
  }

  public final double getLng() {
    return this.lng;
  }
}
