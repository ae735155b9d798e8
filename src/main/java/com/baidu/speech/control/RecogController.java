/*
 * Abstract controller that connects a speech recognizer to an OnRecogCallback. The constructor
 * calls init, which creates a Handler, builds MyRecognizer with a MessageStatusRecogListener bound
 * to that handler, and asks the subclass for its parameters through getApiParams. Status messages
 * reach handleMsg on the handler's thread. There the latest status is stored and turned into
 * callback calls. start fetches a fresh parameter map each time and passes it to the recognizer,
 * while cancel, stop and release just delegate to it.
 */
package com.baidu.speech.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.baidu.speech.recognization.CommonRecogParams;
import com.baidu.speech.recognization.IStatus;
import com.baidu.speech.recognization.MessageStatusRecogListener;
import com.baidu.speech.recognization.RecogResult;
import com.baidu.speech.util.Logger;

import java.util.Map;

public abstract class RecogController implements IStatus {
    protected static final String TAG = "OnlineController";

    /**
     * Created in init with the no-argument Handler constructor, so it uses the constructing
     * thread's Looper; delayed partial-result copies are queued here too.
     */
    protected Handler mHandler;
    protected MyRecognizer myRecognizer;

    private OnRecogCallback mCallback;

    protected CommonRecogParams apiParams;

    protected Activity mActivity;

    /**
     * Last handled status code: STATUS_NONE after initRecog, then each known msg.what; unknown
     * codes leave it unchanged.
     */
    protected int status;

    public RecogController(Activity activity) {
        // Assigned before init because init calls getApiParams, and OnlineController's override
        // reads mActivity.
        this.mActivity = activity;
        init();
    }

    abstract protected CommonRecogParams getApiParams();

    public void cancel() {
        myRecognizer.cancel();
    }

    protected void handleMsg(Message msg) {
        switch (msg.what) { // 处理MessageStatusRecogListener中的状态回调
            case STATUS_NONE:
                status = msg.what;
                break;
            case STATUS_READY:
                status = msg.what;
                if (null != mCallback) {
                    mCallback.onAsrReady();
                }
                break;
            case STATUS_SPEAKING:
                status = msg.what;
                if (null != mCallback) {
                    switch (msg.arg1) {
                        case FLAG_RESULT:
                            RecogResult recogResult = null;
                            if (null != msg.obj && msg.obj instanceof RecogResult) recogResult = (RecogResult) msg.obj;
                            // 临时结果：延迟补发一条标记为最终的消息，新结果到来时会被移除
                            if (recogResult != null && recogResult.isPartialResult()) {
                                mHandler.removeMessages(STATUS_SPEAKING);
                                if (msg.arg2 != 1) {
                                    Message message = Message.obtain(msg);
                                    message.arg2 = 1;
                                    mHandler.sendMessageDelayed(message, 2500);
                                }
                            }
                            // status is always STATUS_SPEAKING here; recogResult is null when
                            // msg.obj is not a RecogResult.
                            mCallback.onAsrResult(recogResult, status, msg.arg2 == 1);
                            break;
                        case FLAG_VOLUME:
                            // Bundle.getInt returns 0 for a missing key.
                            int volumePercent = msg.getData().getInt("volumePercent");
                            int volume = msg.getData().getInt("volume");
                            mCallback.onAsrVolume(volumePercent, volume);
                            break;
                        default:
                            // Any other arg1 is taken as the start of speech.
                            mCallback.onAsrBegin();
                            break;
                    }
                }
                break;
            case STATUS_RECOGNITION:
                status = msg.what;
                // Removes a pending delayed copy so no final partial result arrives after speech
                // end; the cancel, stopped, finished and error branches do the same.
                mHandler.removeMessages(STATUS_SPEAKING);
                if (null != mCallback) mCallback.onAsrEnd();
                break;
            case STATUS_FINISHED:
            case STATUS_ERROR:
                status = msg.what;
                mHandler.removeMessages(STATUS_SPEAKING);
                if (null != mCallback) {
                    RecogResult result = null;
                    if (null != msg.obj && msg.obj instanceof RecogResult) {
                        result = (RecogResult) msg.obj;
                    }
                    // Finished and error both arrive through onAsrResult, and the status argument
                    // tells them apart.
                    mCallback.onAsrResult(result, status, msg.arg2 == 1);
                }
                break;
            case STATUS_CANCEL:
                status = msg.what;
                mHandler.removeMessages(STATUS_SPEAKING);
                if (null != mCallback) mCallback.onAsrCancel();
                break;
            case STATUS_STOPPED:
                status = msg.what;
                mHandler.removeMessages(STATUS_SPEAKING);
                if (null != mCallback) {
                    mCallback.onAsrExit();
                }
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    protected void init() {
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                RecogController.this.handleMsg(msg);
            }
        };
        Logger.setHandler(mHandler);
        initRecog();
    }

    protected void initRecog() {
        MessageStatusRecogListener listener = new MessageStatusRecogListener(mHandler);
        myRecognizer = new MyRecognizer(mActivity, listener);
        apiParams = getApiParams();
        status = STATUS_NONE;
    }

    public void release() {
        myRecognizer.release();
    }

    public void setOnRecogCallback(OnRecogCallback listener) {
        this.mCallback = listener;
    }

    public void start() {
        Map<String, Object> params = apiParams.fetch();
        myRecognizer.start(params);
    }

    public void stop() {
        myRecognizer.stop();
    }

}
