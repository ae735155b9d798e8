/*
 * Hosts a Flutter engine inside an Android view whose life follows a FragmentActivity's lifecycle.
 * The constructor creates and runs an engine from a shared engine group, attaches it to the
 * activity, and opens a method channel. Calls on that channel are routed through a name-to-handler
 * map, and each handler can run on the delivering thread, the UI thread or an IO thread. Lifecycle
 * callbacks drive the engine: start attaches the view and runs Dart if it is not running yet,
 * resume and pause forward lifecycle state, and destroy tears down the channel, plugin and engine
 * once. Touch and back events are gated by an optional intercept listener.
 */
package com.dralabex.supermap.framework;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.reflect.Reflect;
import com.dralabex.module.common.reflect.ReflectException;
import com.dralabex.module.common.thread.IOThread;
import com.dralabex.module.common.thread.UiThread;

import io.flutter.FlutterInjector;
import io.flutter.embedding.android.ExclusiveAppComponent;
import io.flutter.embedding.android.FlutterSurfaceView;
import io.flutter.embedding.android.FlutterTextureView;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.android.TransparencyMode;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineGroup;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;
import io.flutter.embedding.engine.systemchannels.TextInputChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.editing.TextInputPlugin;
import io.flutter.plugin.platform.PlatformPlugin;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SuperFlutterView extends FlutterView implements MethodChannel.MethodCallHandler, DefaultLifecycleObserver {
    static final String TAG = "SuperFlutterView";

    private static final String FRAMEWORK_RESTORATION_BUNDLE_KEY = "framework";
    private static final String PLUGINS_RESTORATION_BUNDLE_KEY = "plugins";


    private FlutterEngineGroup flutterEngineGroup;
    private FlutterEngine flutterEngine;
    private FlutterLoader flutterLoader;
    private FragmentActivity activity;
    private String initRoute;
    private String mainDartFunctionName;
    private EventInterceptListener eventInterceptListener;
    public MethodChannel channel;
    /**
     * Handlers keyed by Dart method name. A later registration under the same name replaces the
     * earlier one, and onMethodCall answers notImplemented for any name missing here.
     */
    private final Map<String, ChannelCall> methodHandleMap = new HashMap<>();
    private InitCallback initCallback;
    private PlatformPlugin platformPlugin;
    /**
     * Set by onDestroy so that teardown runs only once and input connection proxy checks fail from
     * then on.
     */
    private boolean isDestroyed = false;
    /**
     * Local copy of the listeners added through addOnFirstFrameRenderedListener, so onDestroy can
     * remove each of them from the superclass.
     */
    private final Set<FlutterUiDisplayListener> mFlutterUiDisplayListeners = new HashSet<>();
    /**
     * When true, onMethodCall drops incoming calls without sending any reply.
     */
    private boolean stopMethodHandle = false;
    /**
     * Caches the reflected isAttachedToJni method per engine, so the lookup happens once for each
     * engine.
     */
    private Map<FlutterEngine, Method> flutterMethods = new HashMap<>();
    /**
     * Records that a down event was accepted, so later events of the same gesture skip the
     * listener and go straight to the superclass.
     */
    boolean dispatchedDownEvent = false;
    /**
     * Display density, for example 3.0 on a screen with three physical pixels per logical pixel;
     * both instance pixel conversions use it.
     */
    public final float pixelRadio;

    public static SuperFlutterView create(FragmentActivity activity, String initRoute, String channelName, FlutterEngineGroup engineGroup, String ep) {
        return create(activity, RenderMode.surface, initRoute, channelName, engineGroup, ep);
    }

    /**
     * Registers the new view as a lifecycle observer so it receives start, resume, pause, stop and
     * destroy; building with the constructor directly skips this registration.
     */
    public static SuperFlutterView create(FragmentActivity activity, RenderMode renderMode, String initRoute, String channelName,
                                          FlutterEngineGroup engineGroup, String ep) {

        SuperFlutterView superFlutterView = new SuperFlutterView(activity, renderMode, channelName, initRoute, engineGroup, ep);
        activity.getLifecycle().addObserver(superFlutterView);
        return superFlutterView;
    }

    public SuperFlutterView(FragmentActivity activity, RenderMode renderMode, String channelName, String initRoute,
                            FlutterEngineGroup engineGroup, String ep) {
        super(activity, renderMode, TransparencyMode.transparent);
        mainDartFunctionName = ep;
        this.initRoute = initRoute;

        var metrics = getResources().getDisplayMetrics();
        pixelRadio = metrics.density;
        this.activity = activity;
        flutterLoader = FlutterInjector.instance().flutterLoader();
        this.flutterEngineGroup = engineGroup;
        //注册初始化 Flutter 引擎
        flutterEngine = engineGroup.createAndRunEngine(activity, new DartExecutor.DartEntrypoint(flutterLoader.findAppBundlePath(),
                ep), initRoute);
        // The cast requires the activity to implement ExclusiveAppComponent, or a
        // ClassCastException is thrown here.
        flutterEngine.getActivityControlSurface().attachToActivity((ExclusiveAppComponent) activity, activity.getLifecycle());
        // 初始化重要的 Channel 用于互动
        channel = new MethodChannel(flutterEngine.getDartExecutor(), channelName);
        // Every Dart call on this channel arrives in onMethodCall.
        channel.setMethodCallHandler(this);

        platformPlugin = new PlatformPlugin(activity, flutterEngine.getPlatformChannel());

    }

    /**
     * Consumes the back press and pops the Flutter route only when the intercept listener claims
     * it; with no listener, the caller handles back itself.
     */
    public boolean onBackPressed() {
        if (eventInterceptListener != null && eventInterceptListener.onBackPressed()) {
            flutterEngine.getNavigationChannel().popRoute();
            return true;
        }
        return false;
    }

    public void onStop() {
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        // Posted to the current looper instead of run inline, so attaching and starting Dart
        // happen after this lifecycle dispatch returns; exceptions are logged, not thrown.
        new Handler().post(() -> {
            try {
                LogUtils.logError(TAG, "onStart attachToFlutterEngine");
                attachToFlutterEngine(flutterEngine);
                doInitialFlutterViewRun(initRoute);
            } catch (Exception e) {
                LogUtils.logWarningWithCause(TAG, "onStart",e);
            }
        });

    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        onResume();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        onPause();
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        onStop();
    }

    /**
     * The null check covers resume events that arrive after onDestroy has cleared the engine.
     */
    public void onResume() {
        try {
            if (flutterEngine != null) {
                flutterEngine.getLifecycleChannel().appIsResumed();
                platformPlugin.updateSystemUiOverlays();
            }
        } catch (Exception e) {
            LogUtils.logWarningWithCause(TAG,"onResume", e);
        }
    }

    public void onPause() {
        // Skips the inactive signal when the engine reports that it is no longer attached to
        // native code.
        if (flutterEngine != null && isAttachJNI(flutterEngine)) {
            flutterEngine.getLifecycleChannel().appIsInactive();
        }
    }

    /**
     * Looks up isAttachedToJni on the engine's runtime class and caches it. Any reflection or
     * invocation failure returns true, so callers then treat the engine as attached.
     */
    public boolean isAttachJNI(FlutterEngine engine) {
        try {
            Method method = flutterMethods.get(engine);
            if (method == null) {
                Class<?> aClass = Class.forName(engine.getClass().getName());
                method = aClass.getDeclaredMethod("isAttachedToJni");
                method.setAccessible(true);
                flutterMethods.put(engine, method);
            }
            Object invoke = method.invoke(engine);
            return (boolean) invoke;
        } catch (Exception e) {

        }
        return true;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        LogUtils.logError(TAG, "SuperFlutterView  onDestroy");
        // The guard turns repeated destroy calls into no-ops.
        if (!isDestroyed) {
            initCallback = null;
            try {
                activity.getLifecycle().removeObserver(this);
                if (!mFlutterUiDisplayListeners.isEmpty()) {
                    // Iterates over a copy because removeOnFirstFrameRenderedListener removes
                    // entries from the set being walked.
                    for (var p : new HashSet<>(mFlutterUiDisplayListeners)) {
                        removeOnFirstFrameRenderedListener(p);
                    }
                }
                ViewParent parent = getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(this);
                }
                // Order matters: channel dispatch stops and handlers are dropped first. The view
                // and the activity are then detached from the engine before it is destroyed.
                channel.setMethodCallHandler(null);
                methodHandleMap.clear();
                platformPlugin.destroy();
                detachFromFlutterEngine();
                flutterEngine.getActivityControlSurface().detachFromActivity();
                flutterEngine.destroy();
                platformPlugin = null;
                flutterEngine = null;
                channel = null;
                detachAllViewsFromParent();
            } catch (Exception e) {

            }
            // Runs even when teardown threw part way, so the activity reference is always released
            // and the destroyed flag is always set.
            activity = null;
            isDestroyed = true;

        }

    }

    /**
     * Stores the handler unwrapped, so it runs on whatever thread delivers the channel call.
     */
    public void setMethodhandleOnFlutterThread(String methodName, ChannelCall channelCall) {
        methodHandleMap.put(methodName, channelCall);
    }

    public void setMethodHandle(String methodName, ChannelCall channelCall) {
        // Wraps the handler in a post to the UI thread. onMethodCall returns before the handler
        // runs, so its try block does not catch exceptions the handler throws.
        methodHandleMap.put(methodName, (call, result) -> UiThread.post(() -> channelCall.onCall(call, result)));
    }

    public void setMethodHandleOnIOThread(String methodName, ChannelCall channelCall) {
        // Same wrapping as setMethodHandle, but the handler runs on an IO thread.
        methodHandleMap.put(methodName, (call, result) -> IOThread.execute(() -> channelCall.onCall(call, result)));
    }

    /**
     * 接受 Flutter 消息
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Calls received while stopped get no reply of any kind.
        if (stopMethodHandle) {
            return;
        }
        var ch = methodHandleMap.get(call.method);
        if (ch != null) {
            try {
                // The handler receives the result wrapped in MethodCallResult. A synchronous
                // exception is only logged, and this path sends no reply to Dart.
                ch.onCall(call, new MethodCallResult(result));
            } catch (Exception e) {
                Log.e(TAG, "onMethodCall exception, method:" + call.method + " args:" + call.arguments, e);
            }
        } else {
            result.notImplemented();
        }

    }

    private void doInitialFlutterViewRun(String route) {
        // If Dart is already running, only the pending init callback fires and the route is left
        // unchanged.
        if (flutterEngine.getDartExecutor().isExecutingDart()) {
            if (initCallback != null) {
                initCallback.onInitFinished();
                initCallback = null;
            }
            return;
        }
        // Sets the route before the entrypoint starts so that Dart begins on it.
        flutterEngine.getNavigationChannel().setInitialRoute(route);
        String appBundlePath = flutterLoader.findAppBundlePath();
        DartExecutor.DartEntrypoint uriArray = new DartExecutor.DartEntrypoint(appBundlePath, mainDartFunctionName);
        flutterEngine.getDartExecutor().executeDartEntrypoint(uriArray);
        // The callback fires once and is cleared, so a later onStart does not repeat it.
        if (initCallback != null) {
            initCallback.onInitFinished();
            initCallback = null;
        }

    }


    /**
     * 移除默认提供的Input服务
     */
    private void removeTextInputPlugin() {
        // Clears the engine's handler, then reaches FlutterView's private textInputPlugin field by
        // reflection to clear its channel handler and null the field. A reflection failure is
        // ignored and leaves whatever state had been reached.
        flutterEngine.getTextInputChannel().setTextInputMethodHandler(null);
        try {
            TextInputPlugin textInputPlugin = (TextInputPlugin) Reflect.on(this).get("textInputPlugin");
            TextInputChannel textInputChannel = (TextInputChannel) Reflect.on(textInputPlugin).get("textInputChannel");
            textInputChannel.setTextInputMethodHandler(null);
            Reflect.on(this).set("textInputPlugin", null);
        } catch (ReflectException e) {

        }
    }

    public void setInitCallback(InitCallback initCallback) {
        this.initCallback = initCallback;
    }

    public void setEventInterceptListener(EventInterceptListener eventInterceptListener) {
        this.eventInterceptListener = eventInterceptListener;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, this view accepts no touches.
        if (eventInterceptListener == null) {
            return false;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN || !dispatchedDownEvent) {
            // A gesture is accepted only when the listener and the superclass both take the event
            // and it is a down. Any other action reaching this branch is refused and resets the
            // flag.
            if (eventInterceptListener.onTouchEvent(event) && super.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_DOWN) {
                dispatchedDownEvent = true;
                return true;
            } else {
                if (dispatchedDownEvent) {
                    dispatchedDownEvent = false;
                }

                return false;
            }
        } else {
            // Once a down has been accepted, later events of the gesture go to the superclass
            // without asking the listener.
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean checkInputConnectionProxy(View view) {
        // After destroy, no view is reported as an input connection proxy.
        return !isDestroyed && super.checkInputConnectionProxy(view);
    }

    public double toLogicPixel(float pixel) {
        // Converts physical to logical pixels: 300 px at density 3.0 gives 100.0.
        return pixel / pixelRadio;
    }

    public float fromLogicPixel(double pixel) {
        // Converts logical to physical pixels: 100.0 at density 3.0 gives 300.0f.
        return (float) (pixel * pixelRadio);
    }

    /**
     * Static variant that reads density from the given context instead of this view.
     */
    public static double toLogicPixel(Context ctx, float pixel) {
        var metrics = ctx.getResources().getDisplayMetrics();
        return pixel / metrics.density;
    }

    @Nullable
    public SurfaceHolder.Callback getSurfaceHolderCallback() {
        FlutterSurfaceView surfaceView = getSurfaceView();
        if (surfaceView != null) {
            // Reads the private surfaceCallback field of the surface view. Unlike getSurfaceView,
            // this method does not catch reflection failures.
            return (SurfaceHolder.Callback) Reflect.on(surfaceView).get("surfaceCallback");
        }
        return null;
    }


    @Nullable
    public FlutterSurfaceView getSurfaceView() {
        try {
            // renderSurface is a private FlutterView field. The method returns null when that
            // field holds another surface type or reflection fails.
            Object o = Reflect.on(this).get("renderSurface");
            if (o instanceof FlutterSurfaceView) {
                return (FlutterSurfaceView) o;
            }

        } catch (ReflectException ignored) {

        }
        return null;
    }

    @Nullable
    public FlutterTextureView getTextureView() {
        try {
            Object o = Reflect.on(this).get("renderSurface");
            if (o instanceof FlutterTextureView) {
                return (FlutterTextureView) o;
            }

        } catch (ReflectException ignored) {

        }
        return null;

    }

    /**
     * Null after onDestroy.
     */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }


    @Override
    public void addOnFirstFrameRenderedListener(FlutterUiDisplayListener listener) {
        // Recorded locally so that onDestroy can unregister every listener added through this
        // view.
        mFlutterUiDisplayListeners.add(listener);
        super.addOnFirstFrameRenderedListener(listener);
    }


    @Override
    public void removeOnFirstFrameRenderedListener(FlutterUiDisplayListener listener) {
        mFlutterUiDisplayListeners.remove(listener);
        super.removeOnFirstFrameRenderedListener(listener);
    }


    public void setStopMethodHandle(boolean stopMethodHandle) {
        this.stopMethodHandle = stopMethodHandle;
    }

    /**
     * Invoked at most once per registration, after Dart is running, from doInitialFlutterViewRun.
     */
    public interface InitCallback {

        public void onInitFinished();

    }

    /**
     * Each method returns true to claim its event; see onTouchEvent and onBackPressed for how that
     * result is used.
     */
    public interface EventInterceptListener {

        boolean onTouchEvent(MotionEvent event);

        boolean onBackPressed();

    }
}
