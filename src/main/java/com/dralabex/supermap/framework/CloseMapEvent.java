/*
 * Carries no data; its type alone signals closing the map.
 */
package com.dralabex.supermap.framework;

// 地图上关闭事件
public final class CloseMapEvent {

  public CloseMapEvent() {
  }
}
