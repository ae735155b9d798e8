/*
 * Runs one video customer-service call from a single lazily created instance.
 * requestConnectionCredentials fetches the call data, and notifyJoin registers the user with the
 * server; on success it creates the RTC engine, joins the channel and starts polling the channel
 * state every two seconds. rtcEventHandler receives the SDK callbacks: it updates the shared flags
 * (remoteJoined, remoteVideoOn, networkState), moves the local and remote video layouts between
 * the global float window, the activity float window or a caller-supplied custom container, and
 * forwards each event to the external eventHandler. Timed release tasks on a main-looper Handler
 * end a call that stays unanswered for 90 seconds or disconnected for 30 seconds. State changes go
 * out on EventBus, and release() tears the session down so that the next initEngine starts from
 * cleared state.
 */
package com.zentaFen.feature.customservice.video;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.zhy.http.okhttp.IOkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zentaFen.R;
import com.zentaFen.common.APPSentryHelper;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.customservice.bean.CSVideoBean;
import com.zentaFen.feature.customservice.event.CSVideoStateEvent;
import com.zentaFen.feature.customservice.floatwindow.AVCallFloatView;
import com.zentaFen.feature.customservice.floatwindow.FloatWindowHelper;
import com.zentaFen.network.NetConfig;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.network.xapi.response.ResponseCallback;
import com.zentaFen.util.LogUtils;
import com.zentaFen.view.dialog.ZZCProgressDialog;
import com.calneno.common.tool.ThreadManager;
import com.calneno.common.util.ScreenUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;

import io.agora.rtc2.ChannelMediaOptions;
import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcEngineConfig;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.protocol.Message;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

/**
 * 视频客服管理
 */
public class ZZCRtcEngine {
    /**
     * 系统配置
     */
    public GlobalSettings globalSettings;
    /**
     * 音视频控制
     */
    public RtcEngine rtcEngine;
    /**
     * 外部注册的事件回调
     */
    public IRtcEngineEventHandler eventHandler;
    /**
     * 浮层View
     */
    public AVCallFloatView floatView;
    /**
     * 浮层小窗口 FrameLayout
     */
    public FrameLayout smallContainer;
    /**
     * 浮层大窗口 FrameLayout
     */
    public FrameLayout largeContainer;
    /**
     * 浮层 Toast提示
     */
    public AppCompatTextView toastView;
    /**
     * 浮层 关闭按钮
     */
    public AppCompatTextView closeView;
    /**
     * 客服视频view
     */
    public VideoReportLayout remoteVideoLayout;
    /**
     * 用户视频 view
     */
    public VideoReportLayout localVideoLayout;
    /**
     * 标记：为true时本地画面显示在大窗口
     */
    public boolean swapped;
    /**
     * activity浮层 FrameLayout
     */
    public FrameLayout activityContainer;
    /**
     * activity浮层 关闭按钮
     */
    public AppCompatTextView activityCloseView;
    /**
     * 自定义浮层 FrameLayout
     */
    public FrameLayout customContainer;
    /**
     * 远端视频TextureView
     */
    public TextureView remoteTextureView;
    /**
     * 本地视频TextureView
     */
    public TextureView localTextureView;
    /**
     * 声音
     */
    public MediaPlayer mediaPlayer;
    /**
     * 本地 Uid
     */
    public int localUid;
    /**
     * 频道状态
     */
    public int channelState;
    /**
     * 网络状态
     */
    public String networkState = "";
    /**
     * 视频信息
     */
    public CSVideoBean videoBean;
    /**
     * 客服 是否在线
     */
    public boolean remoteJoined;
    /**
     * 对端 视频是否开启
     */
    public boolean remoteVideoOn;
    /**
     * 通话时长
     */
    public long callTime;
    /**
     * activity浮层窗口 宽
     */
    public int floatWidth;
    /**
     * activity浮层窗口 高
     */
    public int floatHeight;
    /**
     * activity浮层
     */
    public AVCallFloatView activityFloatView;
    /**
     * ProgressDialog
     */
    public ZZCProgressDialog progressDialog;
    /**
     * Handler
     */
    public Handler handler;
    /**
     * 释放资源task
     */
    public Runnable releaseTask;
    /**
     * 断网结束通话的task
     */
    private Runnable disconnectTask;

    /**
     * Maps a network state key to the elapsedRealtime of the last tip shown for it; only the
     * "poor_network" entry is read back, to throttle that tip, and resetState clears the map.
     */
    public Map<String, Object> networkTipTimes = new HashMap<>();
    /**
     * 悬浮窗是否隐藏关闭按钮
     */
    public boolean hideClose = true;
    /**
     * Only stored and read through setStandBy and isStandBy; release() puts it back to false for
     * the next call.
     */
    public boolean standBy;
    /**
     * Only stored and read through setReconnected and isReconnected; release() puts it back to
     * false.
     */
    public boolean reconnected;
    /**
     * 录音按钮是否可用
     */
    public boolean recordEnabled = true;
    /**
     * Subscription of the two-second channel-state polling, captured in onSubscribe so that
     * stopPolling can dispose of it; null while no polling runs.
     */
    public Disposable pollingDisposable;

    /**
     * Declared volatile so that the double-checked locking in getInstance hands other threads a
     * fully constructed instance.
     */
    public static volatile ZZCRtcEngine sInstance;

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an engine.
     */
    public static ZZCRtcEngine getInstance() {
        if (sInstance == null) {
            synchronized (ZZCRtcEngine.class) {
                if (sInstance == null) {
                    sInstance = new ZZCRtcEngine();
                }
            }
        }
        return sInstance;
    }


    /**
     * SDK 事件回调，处理后转发给 eventHandler。
     */
    public final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {

        /**
         * 远端用户加入频道
         *
         * @param uid     remote userId
         * @param elapsed elapsed time
         */
        @Override
        public void onUserJoined(final int uid, int elapsed) {
            // Binding the remote video touches views, so it is posted to the UI thread. The
            // external handler is called at once on the callback thread and can run before the
            // remote view is bound.
            super.onUserJoined(uid, elapsed);
            ThreadManager.runOnUiThread(() -> bindRemoteVideo(uid));
            if (eventHandler != null) {
                eventHandler.onUserJoined(uid, elapsed);
            }
        }

        /**
         * 客服离开
         * @param uid
         * @param reason
         */
        @Override
        public void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);
            // Cleared first, so any release task that runs later no longer returns early because
            // an agent is present.
            remoteJoined = false;
            // The in-window notice and the delayed teardown happen only while the global float
            // window exists; otherwise only the dialog or short toast below is shown and the
            // engine stays alive.
            if (floatView != null && toastView != null) {
                // 提示用户
                toastView.post(new Runnable() {
                    @Override
                    public void run() {
                        toastView.setVisibility(View.VISIBLE);
                        toastView.setText("视频通话结束~");
                    }
                });
                // 3秒后结束通话并关闭浮层
                toastView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // getVideoBean returns a fresh empty bean if an earlier release cleared
                        // videoBean, so the empty-channel check skips the leave request instead of
                        // reading a null bean.
                        if (!TextUtils.isEmpty(getVideoBean().channel)) {
                            notifyLeave(String.valueOf(getVideoBean().agoraUid), getVideoBean().channel);
                        }
                        release();
                        releaseFloatWindow();
                    }
                }, 3000L);
            }
            // The end tip goes through the progress dialog when one was set, else a short system
            // toast, whichever window is showing.
            ThreadManager.runOnUiThread(() -> showCallEndTip());
            if (eventHandler != null) {
                eventHandler.onUserOffline(uid, reason);
            }
        }

        /**
         * 远端视频统计
         * @param stats
         */
        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            super.onRemoteVideoStats(stats);
            if (eventHandler != null) {
                eventHandler.onRemoteVideoStats(stats);
            }
        }

        /**
         * 本地视频统计
         * @param source
         * @param stats
         */
        @Override
        public void onLocalVideoStats(Constants.VideoSourceType source, LocalVideoStats stats) {
            super.onLocalVideoStats(source, stats);
            if (eventHandler != null) {
                eventHandler.onLocalVideoStats(source, stats);
            }
        }

        /**
         * 本地视频状态
         * @param source
         * @param state
         * @param error
         */
        @Override
        public void onLocalVideoStateChanged(Constants.VideoSourceType source, int state, int error) {
            super.onLocalVideoStateChanged(source, state, error);
        }

        /**
         * 远端视频流切换变化
         * @param uid     远端视频流的用户 ID
         * @param state   当前远端视频流状态
         * @param reason  视频状态改变的原因
         * @param elapsed 从本地用户调用 joinChannel 到该回调触发的延迟（毫秒）。
         */
        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            // 5：远端关闭视频
            if (reason == 5) {
                // The view change is posted to the container's queue, while remoteVideoOn changes
                // at once; the background updaters read that flag to decide whether to show the
                // placeholder image.
                updateRemoteVideoView(false);
                remoteVideoOn = false;
            } else if (reason == 3) {
            } else if (reason == 6) {
                // 6：远端开启视频
                updateRemoteVideoView(true);
                remoteVideoOn = true;
            }
            // Forwarded for every reason, including those that leave the views untouched.
            if (eventHandler != null) {
                eventHandler.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            }
        }

        /**
         * 远端音频流切换变化
         * @param uid     远端音频流的用户 ID
         * @param state   当前远端Audio流状态
         * @param reason  Audio状态改变的原因
         * @param elapsed 从本地用户调用 joinChannel 到该回调触发的延迟（毫秒）。
         */
        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteAudioStateChanged(uid, state, reason, elapsed);
            if (eventHandler != null) {
                eventHandler.onRemoteAudioStateChanged(uid, state, reason, elapsed);
            }
        }

        /**
         * 本地音频统计
         * @param stats
         */
        @Override
        public void onLocalAudioStats(LocalAudioStats stats) {
            super.onLocalAudioStats(stats);
            if (eventHandler != null) {
                eventHandler.onLocalAudioStats(stats);
            }
        }

        /**
         * 网络质量变化通知
         *
         * @param uid       用户 ID
         * @param txQuality 上行网络质量
         * @param rxQuality 下行网络质量
         */
        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
            LogUtils.debug("ZZC=====onNetworkQuality---->, txQuality---->"
                    + txQuality + ",, rxQuality----->" + rxQuality);
            // The tip needs both directions to be BAD or VBAD. For example txQuality BAD with
            // rxQuality GOOD is neither poor nor down, so it falls through to the last branch and
            // is recorded as good_network.
            if ((txQuality == Constants.QUALITY_BAD
                    || txQuality == Constants.QUALITY_VBAD
            ) && (rxQuality == Constants.QUALITY_VBAD
                    || rxQuality == Constants.QUALITY_BAD
            )) {
                // 20秒内只提示一次
                if (networkTipTimes.containsKey("poor_network")
                        && SystemClock.elapsedRealtime() - (Long) networkTipTimes.get("poor_network") < 20 * 1000) {
                    // For example, after a tip at 10,000 ms of elapsed time, a poor report at
                    // 25,000 ms returns here (15,000 < 20,000) and one at 31,000 ms shows the tip
                    // again. This early return also skips forwarding the event to eventHandler.
                    return;
                }
                ThreadManager.runOnUiThread(() -> showPoorNetworkTip());
                networkState = "poor_network";
                // networkState has just been set to "poor_network", so this stores the timestamp
                // that the throttle above reads.
                networkTipTimes.put(networkState, SystemClock.elapsedRealtime());
            } else if (txQuality == Constants.QUALITY_DOWN || rxQuality == Constants.QUALITY_DOWN) {
                // Only the first DOWN report after another state starts the 30-second timer.
                // Repeated DOWN reports return without restarting it, so the countdown runs from
                // the first report, and those repeats are not forwarded to eventHandler.
                if (!"disconnection_network".equals(networkState)) {
                    // 断网30秒后结束通话
                    ThreadManager.runOnUiThread(() -> showDisconnectedTip());
                    networkState = "disconnection_network";
                    // Cancels a task left over from an earlier outage, so at most one disconnect
                    // task is pending at a time.
                    if (handler != null && disconnectTask != null) {
                        handler.removeCallbacks(disconnectTask);
                    }
                    // A new task rather than getReleaseTask, so it never shares the cached
                    // waiting-timeout Runnable and cancelling it leaves the 90-second timer in
                    // place.
                    disconnectTask = newReleaseTask("disconnection_network");
                    postDelayed(disconnectTask, 30000);
                } else {
                    return;
                }
            } else{
                // Once the state is no longer disconnection_network, a pending disconnect task
                // that fires after the agent joined returns without ending the call.
                networkState = "good_network";
            }
            if (eventHandler != null) {
                eventHandler.onNetworkQuality(uid, txQuality, rxQuality);
            }
        }

        @Override
        public void onError(int err) {
            super.onError(err);
            if (eventHandler != null) {
                eventHandler.onError(err);
            }
        }

        /**
         * 加入频道成功
         *
         * @param channel 频道名
         * @param uid     本地用户 ID
         * @param elapsed 从调用 joinChannel 到该回调触发的延迟（毫秒）
         */
        @Override
        public void onJoinChannelSuccess(String channel, final int uid, final int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            // Kept so that getLocalUid can report it, and tagged on the local layout for its
            // reports.
            localUid = uid;
            getLocalVideoLayout().setReportUid(uid);
            // When a custom container was set, the caller arranges the video itself, so the float
            // layout is skipped.
            if (customContainer == null) {
                ThreadManager.runOnUiThread(() -> layoutFloatVideo());
            }
            if (eventHandler != null) {
                eventHandler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        /**
         * 离开频道
         *
         * @param stats Statistics of the channel: RtcStats
         */
        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            if (eventHandler != null) {
                eventHandler.onLeaveChannel(stats);
            }
        }

        private void showPoorNetworkTip() {
            if (progressDialog != null) {
                progressDialog.showMessageWithIcon("网络质量差，自动为您切换流畅模式", 2000L, null);
            } else {
                ToastUtils.showShort("网络质量差，自动为您切换流畅模式");
            }
        }

        private void showDisconnectedTip() {
            if (progressDialog != null) {
                progressDialog.showMessageWithIcon("当前网络异常，请检查您的网络设备。", 2000L, null);
            } else {
                ToastUtils.showShort("当前网络异常，请检查您的网络设备。");
            }
        }

        private void showCallEndTip() {
            if (progressDialog != null) {
                progressDialog.showMessageWithIcon("视频通话结束~", 2000L, null);
            } else {
                ToastUtils.showShort("视频通话结束~");
            }
        }

        /**
         * 网络状态通知回调
         * @param state
         * @param reason
         */
        @Override
        public void onConnectionStateChanged(int state, int reason) {
            super.onConnectionStateChanged(state, reason);
            LogUtils.debug("ZZC=====onConnectionStateChanged---->, state---->"
                    + state + ", reason----->" + reason);
        }
    };

    /**
     * 结束通话的task（仅首次创建时使用传入的状态）
     * @param state
     * @return
     */
    public final Runnable getReleaseTask(final String state) {
        // Cached so that repeated calls hand out the same Runnable. The state passed on the first
        // call is kept until resetState clears releaseTask.
        if (releaseTask == null) {
            releaseTask = newReleaseTask(state);
        }
        return releaseTask;
    }

    /**
     * Each call returns a new Runnable that captures state. That value decides both the guard
     * below and the string posted on EventBus when the task ends the call.
     */
    private Runnable newReleaseTask(final String state) {
        return new Runnable() {
            @Override
            public void run() {
                // The waiting timeout does nothing once the agent has joined, even during an
                // outage. The disconnection timeout still ends a joined call, unless the network
                // has since reported as poor or good.
                if (isRemoteJoined() && !("disconnection_network".equals(state)
                        && "disconnection_network".equals(networkState))) {
                    return;
                }
                // The leave request is sent only when a channel is known, so a timeout before the
                // credentials arrived skips the server call.
                if (!TextUtils.isEmpty(getVideoBean().channel)) {
                    notifyLeave(String.valueOf(getVideoBean().agoraUid), getVideoBean().channel);
                }
                // The engine and windows are torn down only while the global float window exists.
                // The state is posted either way, so listeners still learn of the timeout.
                if (floatView != null) {
                    release();
                    releaseFloatWindow();
                }
                postState(state);
            }
        };
    }

    /**
     * 搭接视频窗口
     */
    public final void layoutFloatVideo() {
        // Only the global float window sets both containers, so this does nothing elsewhere.
        // Swapped puts local video large and remote video small. Not swapped with the agent
        // present puts remote large and local small. Before the agent joins, only local video
        // fills the large container and the small container keeps its earlier visibility.
        if (largeContainer != null && smallContainer != null) {
            if (isSwapped()) {
                largeContainer.removeAllViews();
                largeContainer.addView(getLocalVideoLayout());
                smallContainer.removeAllViews();
                smallContainer.addView(getRemoteVideoLayout());
                smallContainer.setVisibility(View.VISIBLE);
            } else {
                largeContainer.removeAllViews();
                smallContainer.removeAllViews();
                if (remoteJoined) {
                    largeContainer.addView(getRemoteVideoLayout());
                    smallContainer.addView(getLocalVideoLayout());
                    smallContainer.setVisibility(View.VISIBLE);
                }
                else {
                    largeContainer.addView(getLocalVideoLayout());
                }
            }
            // The global window is created GONE and is first made visible here, once video has
            // been placed in it.
            showFloatView();
        }
    }

    /**
     * 绑定视频窗口
     */
    public final void bindRemoteVideo(int uid) {
        // Marking the agent as joined makes any pending waiting or disconnect task return early.
        // The waiting music and the waiting toast end here as well.
        if (toastView != null) {
            toastView.setVisibility(View.GONE);
        }
        remoteJoined = true;
        stopWaitingMusic();
        getRemoteVideoLayout().setReportUid(uid);
        // 绑定客服视频View
        getRtcEngine().setupRemoteVideo(new VideoCanvas(getRemoteTextureView(),
                VideoCanvas.RENDER_MODE_HIDDEN, uid));
        // With a custom container, only the SDK binding happens here; placing the remote layout is
        // left to the caller.
        if (customContainer == null) {
            layoutFloatVideo();
        }
    }

    /**
     * 设置事件回调
     */
    public void setEventHandler(IRtcEngineEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * 停止轮询
     */
    public void stopPolling() {
        // Nulled after disposing, so a second call does nothing and startPolling can call it every
        // time before it subscribes.
        if (pollingDisposable != null) {
            pollingDisposable.dispose();
            pollingDisposable = null;
        }
    }

    /**
     * 设置频道状态
     */
    public void setChannelState(int channelState) {
        this.channelState = channelState;
    }

    /**
     * 初始化引擎
     */
    public void initEngine(String mAppId) {
        // computeFloatHeight runs first so that floatWidth and floatHeight are ready for the
        // activity float window. resetState clears the flags, windows, polling and timers of the
        // previous call. Any exception is only printed and callers get no signal; joinChannel
        // returns early when getRtcEngine() is null.
        try {
            computeFloatHeight();
            resetState();
            RtcEngineConfig config = new RtcEngineConfig();
            config.mContext = ZZCApplication.getInstance();
            config.mAppId = mAppId;
            // The live-broadcasting profile goes with the broadcaster role that joinChannel sets,
            // so the local audio and video can be published.
            config.mChannelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING;
            config.mEventHandler = rtcEventHandler;
            config.mAudioScenario = Constants.AudioScenario.getValue(Constants.AudioScenario.DEFAULT);
            // 设置区域
            config.mAreaCode = getGlobalSettings().getAreaCode();
            rtcEngine = RtcEngine.create(config);
            // 上报应用场景
            String jsonParam = "{\"rtc.report_app_scenario\":"
                    + "{\"appScenario\":100"
                    + ",\"serviceType\":11"
                    + ",\"appVersion\":\"" + RtcEngine.getSdkVersion() + "\"}}";
            rtcEngine.setParameters(jsonParam);
            rtcEngine.setLocalAccessPoint(getGlobalSettings().getLocalAccessPoint());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置activity浮层关闭按钮是否隐藏
     */
    public void setActivityCloseHidden(boolean hidden) {
        // The button shows only when it is not asked to hide and the view is not swapped. For
        // example hidden=false with swapped=true still gives GONE.
        if (activityCloseView != null) {
            if (hidden) {
                activityCloseView.setVisibility(View.GONE);
            } else {
                if (!swapped) {
                    activityCloseView.setVisibility(View.VISIBLE);
                } else {
                    activityCloseView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 释放当前创建的activity浮层
     */
    public void releaseActivityFloatView() {
       // The field is nulled after dismissing, so the next showActivityFloatView builds a new
       // window.
       if (activityFloatView != null) {
           activityFloatView.dismiss();
           activityFloatView = null;
       }
        if (activityContainer != null) {
            activityContainer.removeAllViews();
            activityContainer = null;
        }
    }

    /**
     * 设置dialog
     */
    public void setProgressDialog(ZZCProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    /**
     * 释放当前窗口
     */
    public void releaseFloatWindow() {
        // The containers are nulled together, which makes layoutFloatVideo, updateRemoteVideoView
        // and the small-container background update do nothing until a new global window is built.
        if (largeContainer != null && smallContainer != null) {
            largeContainer.removeAllViews();
            smallContainer.removeAllViews();
            largeContainer = null;
            smallContainer = null;
        }
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
            floatView.dismiss();
            floatView = null;
        }
    }

    /**
     * Earlier windows and layouts are released first, so each TextureView is detached from its old
     * layout and can be placed again in fresh layouts. The window is created GONE and made visible
     * by layoutFloatVideo through showFloatView once video is in place.
     */
    public void showGlobalFloatWindow() {
        /* 创建新的窗口 */
        releaseActivityFloatView();
        releaseVideoLayouts();
        floatView = FloatWindowHelper.show(null, 50, 40, true);
        floatView.setVisibility(View.GONE);
        View layout = LayoutInflater.from(ZZCApplication.getInstance()).inflate(R.layout.float_window_layout_global, null);
        floatView.addView(layout);
        FrameLayout layoutContent = layout.findViewById(R.id.fl_content);
        layoutContent.setClipToOutline(true);
        largeContainer = layout.findViewById(R.id.fl_container);
        smallContainer = layout.findViewById(R.id.fl_container_min);
        smallContainer.setClipToOutline(true);
        toastView = layout.findViewById(R.id.tv_window_toast);
        closeView = layout.findViewById(R.id.tv_window_close);
        // When the last polled channel state is 1, the toast starts with the agents-busy text
        // instead of the layout's default.
        if (getChannelState() == 1) {
            toastView.setText("当前坐席全忙，您可以继续等待或者挂机");
        }
        // Before the agent joins only local video is shown, so the small slot is hidden and the
        // waiting toast stays; afterwards the toast is hidden.
        if (remoteJoined) {
            toastView.setVisibility(View.GONE);
        } else {
            smallContainer.setVisibility(View.GONE);
        }
        // hideClose starts true and release() sets it back to true, so the button shows only after
        // setHideClose(false).
        if (hideClose) {
            closeView.setVisibility(View.GONE);
        } else {
            closeView.setVisibility(View.VISIBLE);
        }
        updateSmallContainerBackground();
        // A tap opens the video activity over the current top activity, with no transition
        // animation. fromType marks that it came from the global float window; if videoBean was
        // cleared, getVideoBean creates an empty bean here.
        floatView.setOnClickListener(new AVCallFloatView.onClickListener() {
            @Override
            public void onClick() {
                Activity activity = ZZCApplication.getInstance().getTopActivity();
                CSVideoBean bean = getVideoBean();
                bean.fromType = "zzc_global_float_view";
                activity.startActivity(CustomerServiceVideoActivity.createIntent(activity, bean));
                activity.overridePendingTransition(0, 0);
            }
        });

        layoutFloatVideo();
    }

    /**
     * 释放资源
     */
    public void release() {
        // leaveChannel runs before the static destroy. rtcEngine is nulled so that later
        // getRtcEngine() null checks, such as the one in joinChannel, skip the destroyed engine.
        if (getRtcEngine() != null) {
            getRtcEngine().leaveChannel();
            RtcEngine.destroy();
            rtcEngine = null;
        }
        // getInstance() is this same singleton, so this resets the call duration to zero.
        getInstance().setCallTime(0);
        stopWaitingMusic();
        // resetState also removes every pending handler callback (the 90-second and 30-second
        // tasks included), stops polling and dismisses both float windows.
        resetState();
        // 重置动态
        videoBean = null;
        hideClose = true;
        recordEnabled = true;
        standBy = false;
        reconnected = false;
    }

    /**
     * 创建activity浮层
     */
    public AVCallFloatView showActivityFloatView(Activity activity) {
        /* 创建新的窗口 */
        releaseVideoLayouts();
        // releaseActivityFloatView nulls activityFloatView, so the check that follows holds and a
        // new window is built on each call.
        releaseFloatWindow();
        releaseActivityFloatView();
        if (activityFloatView == null) {
            activityFloatView = FloatWindowHelper.show(activity, 50, 40, false);
            activityFloatView.setVisibility(View.GONE);
            View layout = LayoutInflater.from(activity).inflate(R.layout.float_window_layout_activity, null);
            /* 设置裁剪 */
            FrameLayout layoutContent = layout.findViewById(R.id.fl_activity);
            layoutContent.setClipToOutline(true);
            activityContainer = layout.findViewById(R.id.fl_container_activity);
            activityCloseView = layout.findViewById(R.id.tvClose);
            if (hideClose) {
                activityCloseView.setVisibility(View.GONE);
            } else {
                activityCloseView.setVisibility(View.VISIBLE);
            }
            // Sized from floatWidth and floatHeight, which initEngine computes as 80dp wide and
            // tall in proportion to the screen.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(floatWidth, floatHeight);
            activityContainer.setLayoutParams(lp);
            activityFloatView.addView(layout);
            // 设置背景
            updateActivityContainerBackground();
            // The window was created GONE and is revealed 10 ms after it is built.
            activityContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activityFloatView.setVisibility(View.VISIBLE);
                }
            }, 10);
            activityContainer.post(new Runnable() {
                @Override
                public void run() {
                    activityContainer.removeAllViews();
                    // The small activity window shows whichever layout is not full screen: remote
                    // video when swapped, local video otherwise.
                    if (isSwapped()) {
                        activityContainer.addView(getRemoteVideoLayout());
                    } else {
                        activityContainer.addView(getLocalVideoLayout());
                    }
                }
            });

        }
        return activityFloatView;
    }

    /**
     * removeAllViews detaches the TextureViews from the old layouts; the TextureView fields are
     * kept, so the next getRemoteVideoLayout or getLocalVideoLayout wraps the same views in new
     * layouts.
     */
    public void releaseVideoLayouts() {
        if (remoteVideoLayout != null) {
            remoteVideoLayout.removeAllViews();
            remoteVideoLayout = null;
        }
        if (localVideoLayout != null) {
            localVideoLayout.removeAllViews();
            localVideoLayout = null;
        }
    }

    /**
     * The handler is created on first use on the main looper; resetState nulls it, so the next
     * call after a reset creates a new one. A null Runnable is ignored.
     */
    public final void postDelayed(Runnable run, long delayTime) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (run != null) {
            handler.postDelayed(run, delayTime);
        }
    }

    public FrameLayout getActivityContainer() {
        return activityContainer;
    }

    /**
     * 初始化音频
     * 页面进入初始化音频 和 计时器
     */
    public void startWaitingMusic() {
        // Any earlier player is stopped and released first, so repeated calls never leave two
        // loops playing. The 90-second task comes from getReleaseTask, so a repeat call posts the
        // same cached Runnable with the state given first.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = MediaPlayer.create(ZZCApplication.getInstance(), R.raw.cs_bg_music);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
        /* 90秒后仍未接通则结束通话 */
        postDelayed(getReleaseTask("4"), 1000 * 90);
    }

    /**
     * 返回视频消息体
     */
    public CSVideoBean getVideoBean() {
        // Created on demand so callers never get null. Callers check the channel with
        // TextUtils.isEmpty before sending a leave request, which filters out such an empty bean.
        if (videoBean == null) {
            videoBean = new CSVideoBean();
        }
        return videoBean;
    }

    /**
     * 开始轮询
     */
    public void startPolling(final String channel) {
        /**
         * 如果轮询一直不断掉，需要调用{@link #stopPolling()}
         */
        stopPolling();
        // stopPolling first keeps a single subscription. interval emits 0, 1, 2 … with the first
        // tick after 2 s, then every 2 s, until stopPolling or an error; observeOn sends each tick
        // to the main thread, where queryChannelState posts its request.
        Observable.interval(2L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        pollingDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        queryChannelState(channel, aLong);
                    }

                    @Override
                    public void onError(Throwable e) {
                        stopPolling();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    public long getCallTime() {
        return callTime;
    }

    /**
     * 停止音频
     */
    public void stopWaitingMusic() {
        // Nulled after release, so a repeat call or a later startWaitingMusic never touches a
        // released player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 显示浮层
     */
    public final void showFloatView() {
        // Only a GONE window is made visible; an INVISIBLE one is left as it is.
        if (floatView != null) {
            if (floatView.getVisibility() == View.GONE) {
                floatView.setVisibility(View.VISIBLE);
            }
        }
    }

    public Disposable getPollingDisposable() {
        return pollingDisposable;
    }

    /**
     * 添加额外参数（格式：key=value&key=value）
     */
    public void addExtraParams(PostFormBuilder postFormBuilder) {
        // Pairs split on "&" and then "=" are added as form fields. For example "a=1&b=2" adds a:1
        // and b:2; "a=1=2" adds only a:1; pieces without "=" are skipped; "a=" splits to one
        // element (the trailing empty string is dropped) and is skipped too.
        if (videoBean != null) {
            if (!TextUtils.isEmpty(videoBean.extraParameters)) {
                String extraData = videoBean.extraParameters;
                if (extraData.contains("&")) {
                    String[] arrayOut = extraData.split("&");
                    for (int i = 0; i < arrayOut.length; i++) {
                        String arrayIn = arrayOut[i];
                        if (TextUtils.isEmpty(arrayIn)) {
                            continue;
                        }
                        if (arrayIn.contains("=")) {
                            String[] params = arrayIn.split("=");
                            if (params.length > 1) {
                                postFormBuilder.addParams(params[0], params[1]);
                            }
                        }
                    }
                } else if (extraData.contains("=")) {
                    String[] params = extraData.split("=");
                    if (params.length > 1) {
                        postFormBuilder.addParams(params[0], params[1]);
                    }
                }
            }
        }
    }

    /**
     * 视频质量参数配置
     */
    public GlobalSettings getGlobalSettings() {
        // Created on first use, so initEngine and joinChannel always get settings to read.
        if (globalSettings == null) {
            globalSettings = new GlobalSettings();
        }
        return globalSettings;
    }

    /**
     * 获取屏幕高宽比
     */
    public double getScreenRatio() {
        // For a 1080 × 2400 screen this returns 2400 / 1080 ≈ 2.22.
        DisplayMetrics displayMetrics = ScreenUtils.getDisplayMetrics();
        return (double) displayMetrics.heightPixels / (double) displayMetrics.widthPixels;
    }

    /** 根据屏幕高宽比返回窗口高 */
    public int computeFloatHeight() {
        // Also refreshes floatWidth. For example, at density 3 the width is 240 px, and 240 ×
        // 2.222 ≈ 533.3, which the int cast truncates to 533.
        floatHeight = (int) (computeFloatWidth() * getScreenRatio());
        return floatHeight;
    }

    public int getLocalUid() {
        return localUid;
    }

    /**
     * 返回网络状态
     */
    public String getNetworkState() {
        return networkState;
    }

    /**
     * 返回agora引擎
     */
    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    /**
     * 返回接通状态
     */
    public int getChannelState() {
        return channelState;
    }

    /**
     * Created once from the application context and kept across release() and resetState, so the
     * same view is reused in each new layout.
     */
    public TextureView getRemoteTextureView() {
        if (remoteTextureView == null) {
            remoteTextureView = new TextureView(ZZCApplication.getInstance());
            remoteTextureView.setDrawingCacheEnabled(false);
        }
        return remoteTextureView;
    }

    public TextureView getLocalTextureView() {
        if (localTextureView == null) {
            localTextureView = new TextureView(ZZCApplication.getInstance());
            localTextureView.setDrawingCacheEnabled(false);
        }
        return localTextureView;
    }

    /**
     * 远端视频
     */
    public VideoReportLayout getRemoteVideoLayout() {
        // A new layout wraps the shared remote TextureView full size; after releaseVideoLayouts a
        // fresh layout is built around the same view.
        if (remoteVideoLayout == null) {
            remoteVideoLayout = new VideoReportLayout(ZZCApplication.getInstance());
            remoteVideoLayout.addView(getRemoteTextureView(),
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return remoteVideoLayout;
    }

    /** 本地视频 */
    public VideoReportLayout getLocalVideoLayout() {
        if (localVideoLayout == null) {
            localVideoLayout = new VideoReportLayout(ZZCApplication.getInstance());
            localVideoLayout.addView(getLocalTextureView(),
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }

        return localVideoLayout;
    }


    /**
     * 获取凭证
     */
    public void requestConnectionCredentials() {
        // The trace started here is finished on each error path below, and on success by
        // notifyJoin's onAfter.
        APPSentryHelper.startTrace();
        String url = NetConfig.getBaseUrl() + "/video-service/expose/auth/video/getConnectionCredentials";
        PostFormBuilder postFormBuilder = IOkHttpUtils.post().url(url);
        postFormBuilder.addParams("terminal", "1");
        addExtraParams(postFormBuilder);
        postFormBuilder.build()
                .setCallbackInMainThread(true)
                .execute(new ResponseCallback<CSVideoBean>() {

                    @Override
                    public void onBefore(Request request, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        postState("error");
                        reportError("csvideo.error", e.getMessage(), -1);
                        APPSentryHelper.finishTrace();
                    }

                    @Override
                    public void onResponse(Response<CSVideoBean> response, int id) {
                        // When validateResponse returns false, the callback returns without
                        // posting a state or finishing the trace.
                        if (!validateResponse(response, id))
                            return;
                        if (response.getCode() != 0) {
                            postState("error");
                            reportError("csvideo.execption", response.getMessage(), response.getCode());
                            APPSentryHelper.finishTrace();
                            return;
                        }
                        // The server data replaces videoBean, so extraParameters set by the caller
                        // are copied over first; notifyJoin's addExtraParams reads them from the
                        // new bean.
                        if (videoBean != null) {
                            if (!TextUtils.isEmpty(videoBean.extraParameters)) {
                                response.getData().extraParameters = videoBean.extraParameters;
                            }
                        }
                        videoBean = response.getData();
                        // The join request uses the uid, channel and queue from the fresh
                        // credentials; engine setup waits for the server's join reply.
                        notifyJoin(String.valueOf(videoBean.agoraUid),
                                videoBean.channel, videoBean.queueId);
                    }
                });
    }

    /**
     * Fixed at 80dp and converted to pixels for the current density; stored so that the activity
     * float window can use it.
     */
    public int computeFloatWidth() {
        floatWidth = SizeUtils.dp2px(80);
        return floatWidth;
    }

    /**
     * Called by initEngine and by release. The state flags and network tip times are cleared and
     * both float windows and their layouts are released. removeCallbacksAndMessages(null) drops
     * every pending task, and releaseTask is nulled so the next getReleaseTask builds a new one
     * with its own state.
     */
    public void resetState() {
        networkState = "";
        swapped = false;
        remoteVideoOn = false;
        remoteJoined = false;
        networkTipTimes.clear();
        // 取消 activity 浮层
        releaseActivityFloatView();
        releaseVideoLayouts();
        /* 取消全局浮层 */
        releaseFloatWindow();
        stopPolling();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
            releaseTask = null;
        }
    }

    /**
     * 返回标记
     */
    public boolean isSwapped() {
        return swapped;
    }

    public boolean isRemoteJoined() {
        return remoteJoined;
    }

    /**
     * 对端 视频是否开启
     */
    public boolean isRemoteVideoOn() {
        return remoteVideoOn;
    }

    public boolean isStandBy() {
        return standBy;
    }

    public boolean isReconnected() {
        return reconnected;
    }

    /**
     * 返回录音按钮是否可用
     * @return
     */
    public boolean isRecordEnabled() {
        return recordEnabled;
    }

    /**
     * 全局悬浮窗是否隐藏关闭按钮
     * @return
     */
    public boolean isHideClose() {
        return hideClose;
    }

    /**
     * 加入频道
     */
    public void joinChannel(String token, int agoraUid, String channel) {
        // Without an engine (initEngine failed or release ran) this returns without joining or
        // reporting anything.
        if (getRtcEngine() == null) {
            return;
        }
        // The local layout is created first so the local TextureView already sits in a layout when
        // it is bound; uid 0 in the canvas refers to the local user.
        getLocalVideoLayout();
        getRtcEngine().setupLocalVideo(new VideoCanvas(getLocalTextureView(), VideoCanvas.RENDER_MODE_HIDDEN, 0));
        getRtcEngine().setDefaultAudioRoutetoSpeakerphone(true);
        getRtcEngine().setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
        getRtcEngine().enableVideo();
        // Dimensions, frame rate and orientation all come from GlobalSettings, converted to the
        // SDK enums.
        getRtcEngine().setVideoEncoderConfiguration(
                new VideoEncoderConfiguration(
                        getInstance().getGlobalSettings().getVideoDimensions(),
                        VideoEncoderConfiguration.FRAME_RATE.valueOf(getInstance().getGlobalSettings().getFrameRate()),
                        0,
                        VideoEncoderConfiguration.ORIENTATION_MODE.valueOf(getInstance().getGlobalSettings().getOrientationMode())));
        // 订阅远端音视频并发布本地音视频
        ChannelMediaOptions options = new ChannelMediaOptions();
        options.autoSubscribeAudio = true;
        options.autoSubscribeVideo = true;
        options.publishMicrophoneTrack = true;
        options.publishCameraTrack = true;
        // The outcome arrives through rtcEventHandler.onJoinChannelSuccess, which stores the local
        // uid and lays out the float video.
        getInstance().getRtcEngine().joinChannel(token, channel, agoraUid, options);
    }

    /**
     * 应答轮询
     */
    public void queryChannelState(final String channel, Long aLong) {
        // Network errors are ignored, so the next polling tick simply tries again.
        String url = NetConfig.getBaseUrl() + "/video-service/expose/auth/video/getChannelState";
        PostFormBuilder postFormBuilder = IOkHttpUtils.post().url(url);
        postFormBuilder.addParams("channel", channel);
        postFormBuilder.build()
                .setCallbackInMainThread(true)
                .execute(new ResponseCallback<CSVideoBean>() {

                    @Override
                    public void onBefore(Request request, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(Response<CSVideoBean> response, int id) {
                        if (!validateResponse(response, id))
                            return;
                        if (response.getData() == null) {
                            return;
                        }
                        // Every valid reply updates channelState and posts it as a string, whether
                        // or not the agent has joined.
                        channelState = response.getData().stateCode;
                        postState(String.valueOf(channelState));
                        // The waiting notices appear only in the global float window and only
                        // before the agent joins.
                        if (!remoteJoined && floatView != null && toastView != null) {
                            toastView.post(new Runnable() {
                                @Override
                                public void run() {
                                    toastView.setVisibility(View.VISIBLE);
                                    if (response.getData().stateCode == 8) {
                                        toastView.setText("当前坐席繁忙，暂无应答，请通过电话/在线联系客服。");
                                    }
                                    if (response.getData().stateCode == 9) {
                                        toastView.setText("当前坐席全忙，您可以继续等待或者挂机");
                                    }
                                    if (response.getData().stateCode == 10) {
                                        toastView.setText("正在接通中");
                                    }
                                }
                            });

                            // For state 8, the call is also ended 3 seconds after the notice, with
                            // the same leave-and-release steps as the agent-offline path.
                            if (response.getData().stateCode == 8) {
                                toastView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!TextUtils.isEmpty(getVideoBean().channel)) {
                                            notifyLeave(String.valueOf(getVideoBean().agoraUid), getVideoBean().channel);
                                        }
                                        release();
                                        releaseFloatWindow();
                                    }
                                }, 3000L);
                            }
                        }
                    }
                });
    }

    /**
     * 通知服务端加入频道
     */
    public void notifyJoin(String agoraUid, String channel, String queueId) {
        // onAfter finishes the trace started in requestConnectionCredentials. On success the
        // server's join payload is swapped for the current bean, and the call continues from that
        // bean's fields.
        String url = NetConfig.getBaseUrl() + "/video-service/expose/auth/video/join";
        PostFormBuilder postFormBuilder = IOkHttpUtils.post().url(url);
        postFormBuilder.addParams("agoraUid", agoraUid);
        postFormBuilder.addParams("channel", channel);
        postFormBuilder.addParams("queueId", queueId);
        postFormBuilder.addParams("userId", ZZCApplication.getInstance().getAccount().getUserId());
        postFormBuilder.addParams("serviceCode", ZZCApplication.getInstance().getAccount().getUserActionId());
        addExtraParams(postFormBuilder);
        postFormBuilder.build()
                .setCallbackInMainThread(true)
                .execute(new ResponseCallback<CSVideoBean>() {

                    @Override
                    public void onBefore(Request request, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        APPSentryHelper.finishTrace();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        postState("error");
                        reportError("csvideo.error", e.getMessage(), -1);
                    }

                    @Override
                    public void onResponse(Response<CSVideoBean> response, int id) {
                        if (!validateResponse(response, id))
                            return;
                        if (response.getCode() != 0) {
                            reportError("csvideo.execption", response.getMessage(), response.getCode());
                            postState("error");
                            return;
                        }
                        CSVideoBean bean = getVideoBean();
                        response.setData(bean);
                        // 初始化引擎并加入频道
                        getInstance().initEngine(bean.appId);
                        getInstance().joinChannel(bean.token, bean.agoraUid, bean.channel);
                        // 启动轮询
                        getInstance().startPolling(bean.channel);
                    }
                });
    }

    /**
     * 通知服务端离开频道
     */
    public void notifyLeave(String agoraUid, String channel) {
        // The reply is ignored on both success and error, so callers go ahead with their teardown
        // right away.
        String url = NetConfig.getBaseUrl() + "/video-service/expose/auth/video/leave";
        PostFormBuilder postFormBuilder = IOkHttpUtils.post().url(url);
        postFormBuilder.addParams("agoraUid", agoraUid);
        postFormBuilder.addParams("channel", channel);
        postFormBuilder.addParams("userId", ZZCApplication.getInstance().getAccount().getUserId());
        postFormBuilder.build()
                .setCallbackInMainThread(true)
                .execute(new ResponseCallback<CSVideoBean>() {

                    @Override
                    public void onBefore(Request request, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(Response<CSVideoBean> response, int id) {
                    }
                });
    }

    /**
     * 视频事件通知
     * @param state 事件状态
     */
    public void postState(String state) {
        // Posted on the default EventBus. The strings sent from here include "error", the timeout
        // states given to the release tasks, and each polled channel state code.
        EventBus.getDefault().post(new CSVideoStateEvent(state));
    }

    /**
     * Call identifiers are attached only when a channel is known. msg and code are added only when
     * msg is non-empty, so a failure with a null message reaches Sentry with the tag alone.
     */
    public final void reportError(String reportTag, String msg, int code) {
        SentryEvent event = new SentryEvent();
        Message message = new Message();
        message.setMessage(reportTag);
        event.setMessage(message);
        Map<String, Object> extras = new HashMap<>();
        if (!TextUtils.isEmpty(getVideoBean().channel)) {
            extras.put("appId", getVideoBean().appId);
            extras.put("channel", getVideoBean().channel);
            extras.put("queueId", getVideoBean().queueId);
            extras.put("agoraUid", getVideoBean().agoraUid);
        }
        if (!TextUtils.isEmpty(msg)) {
            extras.put("msg", msg);
            extras.put("code", code);
        }
        event.setExtras(extras);
        Sentry.captureEvent(event);
    }

    /**
     * 设置自定义视图
     */
    public void setCustomContainer(FrameLayout customContainer) {
        // When non-null, the engine skips its own float layout on join and on remote bind, and
        // updateRemoteVideoView targets this container instead of the global window.
        this.customContainer = customContainer;
    }

    /**
     * 设置 activity浮层 背景
     */
    public void updateActivityContainerBackground() {
        // The placeholder image appears only when remote video is off and the view is swapped,
        // when the small activity window holds the remote layout with no picture; every other case
        // is transparent.
        if (activityContainer == null)
            return;
        if (remoteVideoOn) {
            activityContainer.setBackgroundColor(Color.TRANSPARENT);
        } else {
            if (swapped) {
                activityContainer.setBackgroundResource(R.mipmap.float_window_activity_bg);
            } else {
                activityContainer.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * 设置标记
     */
    public void setSwapped(boolean isActive) {
        // Only stores the flag. No view moves until a layout or background method runs again.
        swapped = isActive;
    }

    /**
     * 设置视频信息（仅在未设置时生效）
     */
    public void setVideoBeanIfAbsent(CSVideoBean bean) {
        // An existing bean is never replaced, so a caller cannot overwrite the data of a call in
        // progress.
        if (videoBean == null) {
            videoBean = bean;
        }
    }

    public void setStandBy(boolean isStandBy) {
        standBy = isStandBy;
    }

    /**
     * 设置通话时长
     */
    public void setCallTime(long callingtime) {
        callTime = callingtime;
    }

    /**
     * 显示或移除远端视频
     * @param isShow
     */
    public final void updateRemoteVideoView(final boolean isShow) {
        // Without a custom container, this acts only while the global window exists: swapped
        // targets the small slot, otherwise the large one. With a custom container, swapped
        // targets the activity window, otherwise the custom container. In each case isShow=false
        // just empties the target.
        if (customContainer == null) {
            if (floatView != null && largeContainer != null) {
                largeContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isSwapped()) {
                            smallContainer.removeAllViews();
                            if (isShow) {
                                smallContainer.addView(getRemoteVideoLayout());
                            }
                        } else {
                            largeContainer.removeAllViews();
                            if (isShow) {
                                largeContainer.addView(getRemoteVideoLayout());
                            }
                        }
                    }
                });

            }
        } else {
            customContainer.post(new Runnable() {
                @Override
                public void run() {
                    if (isSwapped()) {
                        if (activityContainer != null) {
                            activityContainer.removeAllViews();
                            if (isShow) {
                                activityContainer.addView(getRemoteVideoLayout());
                            }
                        }
                    } else {
                        customContainer.removeAllViews();
                        if (isShow) {
                            customContainer.addView(getRemoteVideoLayout());
                        }
                    }
                }
            });

        }
    }

    /**
     * 设置 全局浮层 背景
     */
    public void updateSmallContainerBackground() {
        // Same rule as the activity window: the placeholder image only when remote video is off
        // and swapped; otherwise the regular float background.
        if (smallContainer == null)
            return;
        if (remoteVideoOn) {
            smallContainer.setBackgroundResource(R.drawable.bg_cs_video_float_window);
        } else {
            if (swapped) {
                smallContainer.setBackgroundResource(R.mipmap.float_window_activity_bg);
            } else {
                smallContainer.setBackgroundResource(R.drawable.bg_cs_video_float_window);
            }
        }
    }

    public void setReconnected(boolean isReconnect) {
        reconnected = isReconnect;
    }

    public void setRecordEnabled(boolean recordEnable) {
        recordEnabled = recordEnable;
    }

    /**
     * 设置悬浮窗是否隐藏关闭按钮
     */
    public void setHideClose(boolean isHideClose) {
        // Read only when a window is built, so it affects float windows created afterwards;
        // release() sets it back to true.
        hideClose = isHideClose;
    }
}
