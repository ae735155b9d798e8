/*
 * Engine event contract covering the lifecycle (begin, ready, end, exit, cancel), raw audio,
 * volume, partial and final results, errors with main and sub codes, NLU output, long-speech
 * completion, and offline model load and unload.
 */
package com.baidu.speech.recognization;

public interface IRecogListener {

    public void onAsrBegin();

    public void onAsrAudio(byte[] data, int offset, int length);

    public void onAsrEnd();

    public void onAsrOnlineNluResult(String nluResult);

    // 临时识别结果
    public void onAsrPartialResult(String[] results, RecogResult recogResult);

    public void onAsrFinish(RecogResult recogResult);

    // 长语音识别结束
    public void onAsrLongFinish();

    public void onAsrVolume(int volumePercent, int volume);

    public void onAsrExit();

    // 引擎识别报错
    public void onAsrFinishError(int errorCode, int subErrorCode, String descMessage, String subDescMessage,
                                 RecogResult recogResult);

    // 识别取消
    public void onAsrCancel();

    // 识别准备完成
    public void onAsrReady();

    void onAsrFinalResult(String[] result, RecogResult recogResult);

    public void onOfflineLoaded();

    public void onOfflineUnLoaded();

}
