// Stand-in for the Flutter embedding (io.flutter), which is not served: no Dart VM, no rendering.
package io.flutter.plugin.platform;

/** Platform views of an engine; none are created without Dart. */
public class PlatformViewsController {
    public void onDetachedFromJNI() {
    }
}
