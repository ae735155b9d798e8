/* Stand-in for the Sensors Analytics SDK (com.sensorsdata.analytics.android, a customised build that is not served): written from the app's callers. Events are built and queued here and posted as a batch through the configured HttpPostHooker. */
package com.sensorsdata.analytics.android.sdk.eventbuilder;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

import java.util.Map;

/** One event's name and properties, set fluently; track() queues it on the shared client. */
public class SAEventBuilder<T extends SAEventBuilder<T>> {
    public final String eventName;
    public final JSONObject properties = new JSONObject();
    public boolean enableTrack = true;

    public SAEventBuilder(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    public T put(String key, Object value) {
        try {
            properties.put(key, value);
        } catch (Exception ignored) {
        }
        return (T) this;
    }

    public T category(String category) {
        return put("category", category);
    }

    public T action(String action) {
        return put("action", action);
    }

    public T label(String label) {
        return put("label", label);
    }

    public T objModule(String objModule) {
        return put("obj_module", objModule);
    }

    public T objType(String objType) {
        return put("obj_type", objType);
    }

    public T objId(String objId) {
        return put("obj_id", objId);
    }

    public T url(String url) {
        return put("$url", url);
    }

    public T title(String title) {
        return put("$title", title);
    }

    public T properties(JSONObject more) {
        SensorsDataAPI.merge(properties, more);
        return (T) this;
    }

    public T properties(Map<String, ?> more) {
        if (more != null) {
            for (Map.Entry<String, ?> entry : more.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
        return (T) this;
    }

    /** Extra properties of the event, merged into it. */
    public T extProperties(JSONObject more) {
        return properties(more);
    }

    /** false builds the event without sending it. */
    public T enableTrack(boolean enable) {
        this.enableTrack = enable;
        return (T) this;
    }

    /** A copy of the properties. */
    public JSONObject build() {
        JSONObject copy = new JSONObject();
        SensorsDataAPI.merge(copy, properties);
        return copy;
    }

    public JSONObject track() {
        if (!enableTrack) {
            return build();
        }
        return SensorsDataAPI.sharedInstance().track(this);
    }

    @Override
    public String toString() {
        return eventName + properties;
    }
}
