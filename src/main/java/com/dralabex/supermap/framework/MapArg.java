/*
 * Wraps a decoded argument value so callers can read entries by key, with nested maps handed back
 * as new wrappers. A non-map value answers every key with itself, and forEachMapArg walks only map
 * values.
 */
package com.dralabex.supermap.framework;

import java.util.Map;

public class MapArg {
    private final Object args;

    public MapArg(Map<String, Object> args) {
        this.args = args;
    }

    public MapArg(Object args) {
        this.args = args;
    }

    public interface EntryCall {
        void onEntry(String key, MapArg arg);
    }

    public void forEachMapArg(EntryCall call) {
        if (args instanceof Map) {
            for (Map.Entry<String, ?> entry : ((Map<String, ?>)args).entrySet()) {
                call.onEntry(entry.getKey(), new MapArg(entry.getValue()));
            }
        }
    }

    /**
     * The cast is unchecked, so the caller's T decides the type and a mismatch surfaces at the
     * caller's assignment; a missing key gives null.
     */
    public <T> T get(String key) {
        if (args == null)
            return null;
        if (args instanceof Map) {
            Object tmp = (((Map<?, ?>) args).get(key));
            if (tmp instanceof Map)
                return (T)new MapArg(tmp);
            else
                return (T)tmp;
        }

        return (T)args;
    }

    public boolean isNullOrEmpty() {
        if (args == null)
            return true;
        if (args instanceof Map && ((Map<?, ?>) args).isEmpty())
            return true;
        return false;
    }
}
