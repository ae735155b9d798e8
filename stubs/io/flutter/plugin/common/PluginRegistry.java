// Stand-in for the Flutter embedding (io.flutter), which is not served: no Dart VM, no rendering.
package io.flutter.plugin.common;

/** The v1 plugin registry; only its Registrar is referenced. */
public interface PluginRegistry {
    interface Registrar {
        BinaryMessenger messenger();
    }
}
