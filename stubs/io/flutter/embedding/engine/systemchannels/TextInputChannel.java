// Stand-in for the Flutter embedding (io.flutter), which is not served: no Dart VM, no rendering.
package io.flutter.embedding.engine.systemchannels;

/** The "flutter/textinput" channel. */
public class TextInputChannel {
    private TextInputMethodHandler textInputMethodHandler;

    public void setTextInputMethodHandler(TextInputMethodHandler handler) {
        this.textInputMethodHandler = handler;
    }

    public interface TextInputMethodHandler {
    }
}
