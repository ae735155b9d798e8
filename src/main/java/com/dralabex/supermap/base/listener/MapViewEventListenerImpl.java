/*
 * Forwards map-view callbacks to the default EventBus. Closing the map posts a close event, and
 * tapping any POI posts a marker-clear event whatever its id.
 */
package com.dralabex.supermap.base.listener;

import com.dralabex.supermap.framework.ClearMarkerEvent;
import com.dralabex.supermap.framework.CloseMapEvent;
import com.dralabex.supermap.framework.FlutterViewController;

import org.greenrobot.eventbus.EventBus;

public class MapViewEventListenerImpl implements FlutterViewController.MapViewEventListener {
    @Override
    public void closeMap() {
        EventBus.getDefault().post(new CloseMapEvent());
    }

    @Override
    public void onTapPoi(String poiId) {
        EventBus.getDefault().post(new ClearMarkerEvent(0, 0));
    }
}
