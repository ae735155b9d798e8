// Stand-in for the Baidu speech SDK sample's MyRecognizer (the SDK and its speech engine are not
// served): there is no engine here, so a start is answered with ready, then an error and the
// exit, and stop and cancel report the engine's usual end callbacks.
package com.baidu.speech.control;

import android.app.Activity;

import com.baidu.speech.recognization.IRecogListener;

import java.util.Map;

public class MyRecognizer {
    public static final int ERROR_NO_ENGINE = 9;

    private final IRecogListener listener;
    private boolean started;

    public MyRecognizer(Activity activity, IRecogListener listener) {
        this.listener = listener;
    }

    public void start(Map<String, Object> params) {
        started = true;
        listener.onAsrReady();
        listener.onAsrFinishError(ERROR_NO_ENGINE, 0, "speech engine unavailable", "", null);
        started = false;
        listener.onAsrExit();
    }

    public void stop() {
        if (started) {
            started = false;
            listener.onAsrEnd();
        }
    }

    public void cancel() {
        if (started) {
            started = false;
            listener.onAsrCancel();
        }
    }

    public void release() {
        started = false;
    }
}
