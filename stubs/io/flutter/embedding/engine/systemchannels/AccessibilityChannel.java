// Stand-in for the Flutter embedding (io.flutter), which is not served: no Dart VM, no rendering.
package io.flutter.embedding.engine.systemchannels;

/** The "flutter/accessibility" channel. */
public class AccessibilityChannel {
    private AccessibilityMessageHandler handler;

    public void setAccessibilityMessageHandler(AccessibilityMessageHandler handler) {
        this.handler = handler;
    }

    public interface AccessibilityMessageHandler {
    }
}
