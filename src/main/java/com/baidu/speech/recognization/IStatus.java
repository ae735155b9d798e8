package com.baidu.speech.recognization;

/**
 * 识别状态及消息标记常量
 **/
public interface IStatus {

    /**
     * FLAG values travel in Message.arg1 under STATUS_SPEAKING, while STATUS values travel in
     * Message.what.
     */
    int FLAG_RESULT = 7001;
    int FLAG_VOLUME = 6001;

    int STATUS_NONE = 2; // 初始状态

    int STATUS_READY = 3; // 引擎准备就绪，可以开始说话

    int STATUS_SPEAKING = 4; // 检测到语音起点

    int STATUS_RECOGNITION = 5; // 已经检测到语音终点，等待识别结果

    int STATUS_FINISHED = 6; // 一句话识别完成

    int STATUS_ERROR = 7; // 识别错误

    int STATUS_CANCEL = 8; // 识别取消

    // 引擎退出，对应onAsrExit回调

    int STATUS_STOPPED = 10;
}
