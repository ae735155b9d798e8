/*
 * Handler for one Flutter method name, registered through setMethodHandle and answering through
 * the result.
 */
package com.dralabex.supermap.framework;

import io.flutter.plugin.common.MethodCall;

interface ChannelCall {
  public void onCall(MethodCall call, MethodCallResult result);
}
