// Stand-in for the Flutter embedding (io.flutter), which is not served: no Dart VM, no rendering.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import androidx.lifecycle.Lifecycle;
import io.flutter.embedding.android.ExclusiveAppComponent;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.systemchannels.AccessibilityChannel;
import io.flutter.embedding.engine.systemchannels.LifecycleChannel;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;
import io.flutter.embedding.engine.systemchannels.PlatformChannel;
import io.flutter.embedding.engine.systemchannels.TextInputChannel;
import io.flutter.plugin.platform.PlatformViewsController;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One engine: its messenger (DartExecutor), system channels, plugins and the activity it is
 * attached to. Plugins get onAttachedToEngine when added, and ActivityAware plugins get the
 * activity while one is attached.
 */
public class FlutterEngine {
    private static final String TAG = "FlutterEngine";

    private final Context context;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final NavigationChannel navigationChannel = new NavigationChannel(dartExecutor);
    private final LifecycleChannel lifecycleChannel = new LifecycleChannel(dartExecutor);
    private final PlatformChannel platformChannel = new PlatformChannel(dartExecutor);
    private final AccessibilityChannel accessibilityChannel = new AccessibilityChannel();
    private final TextInputChannel textInputChannel = new TextInputChannel();
    private final PlatformViewsController platformViewsController = new PlatformViewsController();
    private final Plugins plugins = new Plugins();
    private final List<EngineLifecycleListener> engineLifecycleListeners = new ArrayList<>();
    private boolean destroyed;

    public FlutterEngine(Context context) {
        this(context, null);
    }

    public FlutterEngine(Context context, String[] dartVmArgs) {
        this(context, dartVmArgs, true);
    }

    public FlutterEngine(Context context, String[] dartVmArgs, boolean automaticallyRegisterPlugins) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (automaticallyRegisterPlugins) {
            try {
                Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                        .getDeclaredMethod("registerWith", FlutterEngine.class)
                        .invoke(null, this);
            } catch (Exception e) {
                Log.w(TAG, "Could not register plugins with GeneratedPluginRegistrant", e);
            }
        }
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public NavigationChannel getNavigationChannel() {
        return navigationChannel;
    }

    public LifecycleChannel getLifecycleChannel() {
        return lifecycleChannel;
    }

    public PlatformChannel getPlatformChannel() {
        return platformChannel;
    }

    public AccessibilityChannel getAccessibilityChannel() {
        return accessibilityChannel;
    }

    public TextInputChannel getTextInputChannel() {
        return textInputChannel;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public ActivityControlSurface getActivityControlSurface() {
        return plugins;
    }

    public void addEngineLifecycleListener(EngineLifecycleListener listener) {
        engineLifecycleListeners.add(listener);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /** Detaches the activity and every plugin; the engine is not used again. */
    public void destroy() {
        if (destroyed) {
            return;
        }
        for (EngineLifecycleListener listener : new ArrayList<>(engineLifecycleListeners)) {
            listener.onEngineWillDestroy();
        }
        plugins.detachFromActivity();
        plugins.removeAll();
        platformViewsController.onDetachedFromJNI();
        destroyed = true;
    }

    public interface EngineLifecycleListener {
        void onEngineWillDestroy();
    }

    private final class Plugins implements PluginRegistry, ActivityControlSurface {
        private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> all = new LinkedHashMap<>();
        private ExclusiveAppComponent<?> exclusiveActivity;
        private ActivityPluginBinding activityPluginBinding;

        private FlutterPlugin.FlutterPluginBinding pluginBinding() {
            return new FlutterPlugin.FlutterPluginBinding(context, FlutterEngine.this, dartExecutor);
        }

        @Override
        public void add(FlutterPlugin plugin) {
            if (has(plugin.getClass())) {
                Log.w(TAG, "Plugin " + plugin.getClass().getName() + " is already added");
                return;
            }
            all.put(plugin.getClass(), plugin);
            plugin.onAttachedToEngine(pluginBinding());
            if (plugin instanceof ActivityAware && activityPluginBinding != null) {
                ((ActivityAware) plugin).onAttachedToActivity(activityPluginBinding);
            }
        }

        @Override
        public boolean has(Class<? extends FlutterPlugin> pluginClass) {
            return all.containsKey(pluginClass);
        }

        @Override
        public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
            return all.get(pluginClass);
        }

        @Override
        public void removeAll() {
            for (FlutterPlugin plugin : new ArrayList<>(all.values())) {
                if (plugin instanceof ActivityAware && activityPluginBinding != null) {
                    ((ActivityAware) plugin).onDetachedFromActivity();
                }
                plugin.onDetachedFromEngine(pluginBinding());
            }
            all.clear();
        }

        @Override
        public void attachToActivity(ExclusiveAppComponent<?> component, Lifecycle lifecycle) {
            if (exclusiveActivity != null && exclusiveActivity != component) {
                exclusiveActivity.detachFromFlutterEngine();
            }
            detachFromActivity();
            exclusiveActivity = component;
            activityPluginBinding = new ActivityPluginBinding((Activity) component.getAppComponent(), lifecycle);
            for (FlutterPlugin plugin : all.values()) {
                if (plugin instanceof ActivityAware) {
                    ((ActivityAware) plugin).onAttachedToActivity(activityPluginBinding);
                }
            }
        }

        @Override
        public void detachFromActivityForConfigChanges() {
            if (activityPluginBinding != null) {
                for (FlutterPlugin plugin : all.values()) {
                    if (plugin instanceof ActivityAware) {
                        ((ActivityAware) plugin).onDetachedFromActivityForConfigChanges();
                    }
                }
                activityPluginBinding = null;
                exclusiveActivity = null;
            }
        }

        @Override
        public void detachFromActivity() {
            if (activityPluginBinding != null) {
                for (FlutterPlugin plugin : all.values()) {
                    if (plugin instanceof ActivityAware) {
                        ((ActivityAware) plugin).onDetachedFromActivity();
                    }
                }
                activityPluginBinding = null;
                exclusiveActivity = null;
            }
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return false;
        }

        @Override
        public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
            return false;
        }
    }
}
