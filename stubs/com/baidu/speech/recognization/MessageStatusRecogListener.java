// Stand-in for the Baidu speech SDK sample's MessageStatusRecogListener (the SDK is not served):
// turns the recognizer's callbacks into messages for the controller's handler, with the IStatus
// codes that RecogController.handleMsg reads.
package com.baidu.speech.recognization;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class MessageStatusRecogListener implements IRecogListener, IStatus {
    private final Handler handler;

    public MessageStatusRecogListener(Handler handler) {
        this.handler = handler;
    }

    private void send(int status, int arg1, Object obj) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(status, arg1, 0, obj);
        handler.sendMessage(msg);
    }

    @Override
    public void onAsrReady() {
        send(STATUS_READY, 0, null);
    }

    @Override
    public void onAsrBegin() {
        send(STATUS_SPEAKING, 0, null);
    }

    @Override
    public void onAsrAudio(byte[] data, int offset, int length) {
    }

    @Override
    public void onAsrEnd() {
        send(STATUS_RECOGNITION, 0, null);
    }

    @Override
    public void onAsrOnlineNluResult(String nluResult) {
    }

    @Override
    public void onAsrPartialResult(String[] results, RecogResult recogResult) {
        send(STATUS_SPEAKING, FLAG_RESULT, recogResult);
    }

    @Override
    public void onAsrFinalResult(String[] result, RecogResult recogResult) {
        send(STATUS_FINISHED, FLAG_RESULT, recogResult);
    }

    @Override
    public void onAsrFinish(RecogResult recogResult) {
    }

    @Override
    public void onAsrLongFinish() {
    }

    @Override
    public void onAsrVolume(int volumePercent, int volume) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(STATUS_SPEAKING, FLAG_VOLUME, 0);
        Bundle data = new Bundle();
        data.putInt("volumePercent", volumePercent);
        data.putInt("volume", volume);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @Override
    public void onAsrExit() {
        send(STATUS_STOPPED, 0, null);
    }

    @Override
    public void onAsrFinishError(int errorCode, int subErrorCode, String descMessage, String subDescMessage,
                                 RecogResult recogResult) {
        send(STATUS_ERROR, 0, recogResult);
    }

    @Override
    public void onAsrCancel() {
        send(STATUS_CANCEL, 0, null);
    }

    @Override
    public void onOfflineLoaded() {
    }

    @Override
    public void onOfflineUnLoaded() {
    }
}
