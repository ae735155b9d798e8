// Stand-in for the Flutter embedding (io.flutter), which is not served: no Dart VM, no rendering.
package io.flutter.embedding.android;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** The surface a FlutterView renders to in surface mode; nothing is drawn on it. */
public class FlutterSurfaceView extends SurfaceView {
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };

    public FlutterSurfaceView(Context context, boolean renderTransparently) {
        super(context);
        getHolder().addCallback(surfaceCallback);
    }
}
