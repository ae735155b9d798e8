// Stand-in for the Flutter embedding (io.flutter), which is not served: no Dart VM, no rendering.
package io.flutter.embedding.android;

/** A host component that only one engine may be attached to at a time. */
public interface ExclusiveAppComponent<T> {
    void detachFromFlutterEngine();

    T getAppComponent();
}
