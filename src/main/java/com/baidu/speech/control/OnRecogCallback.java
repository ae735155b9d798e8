/*
 * Callbacks that RecogController makes from its handler; onAsrResult also carries finished, error
 * and delayed final partial results.
 */
package com.baidu.speech.control;

import com.baidu.speech.recognization.RecogResult;

public interface OnRecogCallback {

    void onAsrBegin();

    void onAsrReady();

    void onAsrEnd();

    void onAsrExit();

    void onAsrVolume(int volumePercent, int volume);

    void onAsrResult(RecogResult recogResult, int witchStatus, boolean isLast);

    void onAsrCancel();
}
