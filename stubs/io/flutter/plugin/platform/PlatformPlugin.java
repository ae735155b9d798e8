// Stand-in for the Flutter embedding (io.flutter), which is not served: no Dart VM, no rendering.
package io.flutter.plugin.platform;

import android.app.Activity;
import io.flutter.embedding.engine.systemchannels.PlatformChannel;

/** System UI for an activity hosting Flutter; there are no overlay requests without Dart. */
public class PlatformPlugin {
    private Activity activity;
    private PlatformChannel platformChannel;

    public PlatformPlugin(Activity activity, PlatformChannel platformChannel) {
        this.activity = activity;
        this.platformChannel = platformChannel;
    }

    public void updateSystemUiOverlays() {
    }

    public void destroy() {
        activity = null;
        platformChannel = null;
    }
}
