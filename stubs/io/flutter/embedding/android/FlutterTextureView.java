// Stand-in for the Flutter embedding (io.flutter), which is not served: no Dart VM, no rendering.
package io.flutter.embedding.android;

import android.content.Context;
import android.view.TextureView;

/** The texture a FlutterView renders to in texture mode; nothing is drawn on it. */
public class FlutterTextureView extends TextureView {
    public FlutterTextureView(Context context) {
        super(context);
    }
}
