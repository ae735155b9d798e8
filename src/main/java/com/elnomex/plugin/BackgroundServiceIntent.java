/*
 * Plain holder for a message routed through BackgroundServicePlugin: a service id, an action name
 * and an optional data payload.
 */
package com.elnomex.plugin;

import androidx.annotation.NonNull;

public class BackgroundServiceIntent {

  public String serviceId;
  public String action;
  public Object data;

  public BackgroundServiceIntent(@NonNull String sId, @NonNull String action) {
    this(sId, action, null);
  }

  public BackgroundServiceIntent(@NonNull String sId, @NonNull String action, Object data) {
    serviceId = sId;
    this.action = action;
    this.data = data;
  }
}
