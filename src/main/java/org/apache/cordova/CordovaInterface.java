package org.apache.cordova;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

/**
 * What a plugin may ask of its host. Besides the engine's members it holds the objects that
 * plugins leave for the host page ({@link #putObjectFromPlugin}, {@link #getPluginObject}), kept
 * per host for as long as the host lives.
 */
public interface CordovaInterface {

    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    void setActivityResultCallback(CordovaPlugin plugin);

    AppCompatActivity getActivity();

    Context getContext();

    Object onMessage(String id, Object data);

    ExecutorService getThreadPool();

    void requestPermission(CordovaPlugin plugin, int requestCode, String permission);

    void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions);

    boolean hasPermission(String permission);

    /** Stores an object under key for this host; null removes it. */
    default void putObjectFromPlugin(String key, Object value) {
        synchronized (PluginObjects.STORE) {
            Map<String, Object> objects = PluginObjects.STORE.get(this);
            if (objects == null) {
                objects = new HashMap<>();
                PluginObjects.STORE.put(this, objects);
            }
            if (value == null) {
                objects.remove(key);
            } else {
                objects.put(key, value);
            }
        }
    }

    /** The object stored under key for this host, or null. */
    default Object getPluginObject(String key) {
        synchronized (PluginObjects.STORE) {
            Map<String, Object> objects = PluginObjects.STORE.get(this);
            return objects == null ? null : objects.get(key);
        }
    }

    final class PluginObjects {
        static final Map<CordovaInterface, Map<String, Object>> STORE = new WeakHashMap<>();

        private PluginObjects() {
        }
    }
}
