// Stand-in for the Flutter embedding (io.flutter), which is not served: no Dart VM, no rendering.
package io.flutter.plugin.editing;

import io.flutter.embedding.engine.systemchannels.TextInputChannel;

/** Keyboard input for a FlutterView; holds its engine's text input channel. */
public class TextInputPlugin {
    private final TextInputChannel textInputChannel;

    public TextInputPlugin(TextInputChannel textInputChannel) {
        this.textInputChannel = textInputChannel;
    }
}
