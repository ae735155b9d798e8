/*
 * Channel handlers built on this run their real work only once a map exists; before that, each
 * call gets a null success.
 */
package com.dralabex.supermap.framework;

import io.flutter.plugin.common.MethodCall;

abstract class MapChannelCall implements ChannelCall {
    @Override
    public void onCall(MethodCall call, MethodCallResult result) {
        if (MapController.get().isMapCreated())
            onCallMapCreated(call, result);
        else
            result.success(null);
    }

    public abstract void onCallMapCreated(MethodCall call, MethodCallResult result);
}
