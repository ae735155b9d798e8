// Stand-in for the Flutter embedding (io.flutter), which is not served: no Dart VM, no rendering.
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;
import io.flutter.plugin.editing.TextInputPlugin;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The view that shows an engine's UI. It holds a render surface but draws nothing: once attached
 * to an engine it reports the first frame as displayed (on the next main-looper turn).
 */
public class FlutterView extends FrameLayout {
    private final View renderSurface;
    private FlutterEngine flutterEngine;
    private TextInputPlugin textInputPlugin;
    private boolean isFlutterUiDisplayed;
    private final Set<FlutterUiDisplayListener> flutterUiDisplayListeners = new LinkedHashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FlutterView(Context context) {
        this(context, RenderMode.surface, TransparencyMode.opaque);
    }

    public FlutterView(Context context, RenderMode renderMode, TransparencyMode transparencyMode) {
        super(context);
        if (renderMode == RenderMode.texture) {
            renderSurface = new FlutterTextureView(context);
        } else {
            renderSurface = new FlutterSurfaceView(context, transparencyMode == TransparencyMode.transparent);
        }
        addView(renderSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void attachToFlutterEngine(FlutterEngine engine) {
        if (flutterEngine == engine) {
            return;
        }
        if (flutterEngine != null) {
            detachFromFlutterEngine();
        }
        flutterEngine = engine;
        textInputPlugin = new TextInputPlugin(engine.getTextInputChannel());
        handler.post(() -> {
            if (flutterEngine == engine && !isFlutterUiDisplayed) {
                isFlutterUiDisplayed = true;
                for (FlutterUiDisplayListener listener : new LinkedHashSet<>(flutterUiDisplayListeners)) {
                    listener.onFlutterUiDisplayed();
                }
            }
        });
    }

    public void detachFromFlutterEngine() {
        if (flutterEngine == null) {
            return;
        }
        if (isFlutterUiDisplayed) {
            isFlutterUiDisplayed = false;
            for (FlutterUiDisplayListener listener : new LinkedHashSet<>(flutterUiDisplayListeners)) {
                listener.onFlutterUiNoLongerDisplayed();
            }
        }
        textInputPlugin = null;
        flutterEngine = null;
    }

    public FlutterEngine getAttachedFlutterEngine() {
        return flutterEngine;
    }

    public boolean hasRenderedFirstFrame() {
        return isFlutterUiDisplayed;
    }

    public void addOnFirstFrameRenderedListener(FlutterUiDisplayListener listener) {
        flutterUiDisplayListeners.add(listener);
    }

    public void removeOnFirstFrameRenderedListener(FlutterUiDisplayListener listener) {
        flutterUiDisplayListeners.remove(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return flutterEngine != null || super.onTouchEvent(event);
    }

    @Override
    public boolean checkInputConnectionProxy(View view) {
        return flutterEngine != null && super.checkInputConnectionProxy(view);
    }
}
