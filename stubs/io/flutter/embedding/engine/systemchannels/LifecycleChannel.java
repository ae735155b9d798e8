// Stand-in for the Flutter embedding (io.flutter), which is not served: no Dart VM, no rendering.
package io.flutter.embedding.engine.systemchannels;

import io.flutter.embedding.engine.dart.DartExecutor;

/** The "flutter/lifecycle" channel: tells Dart the app's state. */
public class LifecycleChannel {
    private final DartExecutor dartExecutor;
    private String lastState;

    public LifecycleChannel(DartExecutor dartExecutor) {
        this.dartExecutor = dartExecutor;
    }

    private void send(String state) {
        if (!state.equals(lastState)) {
            lastState = state;
            dartExecutor.send("flutter/lifecycle", state, null);
        }
    }

    public void appIsResumed() {
        send("AppLifecycleState.resumed");
    }

    public void appIsInactive() {
        send("AppLifecycleState.inactive");
    }

    public void appIsPaused() {
        send("AppLifecycleState.paused");
    }

    public String getLastState() {
        return lastState;
    }
}
