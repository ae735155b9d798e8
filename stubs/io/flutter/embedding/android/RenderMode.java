// Stand-in for the Flutter embedding (io.flutter), which is not served: no Dart VM, no rendering.
package io.flutter.embedding.android;

public enum RenderMode {
    surface,
    texture
}
