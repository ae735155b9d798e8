/*
 * Sends analytics events for the international rental search swap control. trackClick and
 * trackShow each wrap their action in an EventSpec. buildEvent turns that spec into an SATracker
 * view event with a fixed module, object type and id, category and label. ExposureState lets a
 * caller report visibility again and again while a show event is due only when the control goes
 * from hidden to visible.
 */
package com.zentaFen.feature.homenative.foreign.holder;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SAViewEventBuilder;

/**
 * 国际租车首页异地取还置换埋点
 */
final class ForeignHomeSwapTracker {

    public static final String CATEGORY = "预定流程";
    public static final String LABEL = "国际租车搜索-异地取还置换";
    public static final String CLICK_ACTION = "click";
    public static final String SHOW_ACTION = "show";

    public ForeignHomeSwapTracker() {
    }

    public static void trackClick(View target) {
        track(target, clickSpec());
    }

    public static EventSpec clickSpec() {
        return new EventSpec(CLICK_ACTION);
    }

    public static void trackShow(View target) {
        track(target, showSpec());
    }

    public static EventSpec showSpec() {
        return new EventSpec(SHOW_ACTION);
    }

    public static void track(View target, EventSpec spec) {
        buildEvent(spec).track(target);
    }

    public static SAViewEventBuilder<?> buildEvent(EventSpec spec) {
        // Only the "show" type gives a show event; every other type, including null, gives a click
        // event.
        return (SHOW_ACTION.equals(spec.getEventType()) ? SATracker.show() : SATracker.click())
                .objModule("zzc_rental")
                .objType(spec.getObjType())
                .objId(spec.getObjId())
                .category(spec.getCategory())
                .label(spec.getLabel())
                .action(spec.getType());
    }

    public static final class ExposureState {
        public boolean exposed;

        public boolean markExposed(boolean visible) {
            // For visibility reported as true, true, false, true, this returns true, false, false,
            // true.
            boolean shouldTrack = visible && !exposed;
            exposed = visible;
            return shouldTrack;
        }
    }

    public static final class EventSpec {
        public final String type;

        public EventSpec(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public String getCategory() {
            return CATEGORY;
        }

        public String getLabel() {
            return LABEL;
        }

        public String getEventType() {
            return type;
        }

        public String getObjType() {
            return "zentafen://native.to/main/index/zzc";
        }

        /**
         * The object id is the same fixed in-app URI as the object type.
         */
        public String getObjId() {
            return getObjType();
        }
    }
}
