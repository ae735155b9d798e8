/*
 * Drives the customer-service video call screen: it reads a CSVideoBean from the launch intent,
 * then hands its views, a progress dialog and an Agora event handler to the ZZCRtcEngine
 * singleton. It then either restores a call that is returning from the global float window, or
 * starts waiting music and requests connection credentials for a new call. Agora callbacks and
 * CSVideoStateEvent messages from EventBus update the waiting text, swap local and remote video in
 * remoteContainer, start the call timer or end the page through showMessageAndFinish. Button
 * clicks toggle the camera, microphone and speakerphone and write each state back into the
 * singleton, so a later instance of the page can restore it in initView. Hanging up goes through
 * leaveChannelAndRelease, which clears every reference the singleton holds to this page.
 */
package com.zentaFen.feature.customservice.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.zentaFen.common.base.BaseAppActivity;
import com.zentaFen.feature.customservice.bean.CSVideoBean;
import com.zentaFen.feature.customservice.event.CSVideoStateEvent;
import com.zentaFen.feature.customservice.floatwindow.AVCallFloatView;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.zentaFen.view.dialog.ZZCProgressDialog;
import com.calneno.common.tool.ThreadManager;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.tool.permission.ZPermissionInterceptor;
import com.calneno.common.util.NetworkUtils;

import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 客服视频界面。
 */
public class CustomerServiceVideoActivity extends BaseAppActivity {

    /**
     * Intent extra key shared by createIntent and onBeforSetContentView; both must use the same
     * key for the bean to arrive.
     */
    private static final String EXTRA_CALL_DATA = "param_data";
    /**
     * A fromType with this value marks a launch from the global float window, and
     * onAfterSetContentView then restores the existing call instead of dialing again.
     */
    private static final String SOURCE_GLOBAL_FLOAT = "zzc_global_float_view";
    /**
     * State codes compared with CSVideoStateEvent.getState(); onClick also checks the busy and
     * not-joined codes against eventCode to block the shrink button.
     */
    private static final String STATUS_BUSY = "error";
    private static final String STATUS_NOT_JOINED = "8";
    private static final String STATUS_NO_SEAT = "9";
    private static final String STATUS_WAITING = "10";
    private static final String STATUS_MISSED = "4";
    private static final String STATUS_DECLINED = "7";
    /**
     * showMessageAndFinish compares messages with TOAST_BUSY by value to delay showing it by 3
     * seconds, so any message equal to this text gets that delay.
     */
    private static final String TOAST_BUSY = "当前坐席繁忙，暂无应答，请通过电话/在线联系客服。";
    private static final String TOAST_NO_SEAT = "当前坐席全忙，您可以继续等待或者挂机";
    private static final String TOAST_WAITING = "正在接通中";
    private static final String TOAST_ENDED = "视频通话结束~";
    private static final String TOAST_NETWORK_UNAVAILABLE = "当前网络不可用，无法通话，请检查您的网络设备。";

    /**
     * Last state code received in onCSVideoStateEvent, kept even after the agent joins; it starts
     * empty, so the shrink check in onClick passes until a busy or not-joined code arrives.
     */
    public String eventCode = "";
    /**
     * Stays null when the launch intent carried no bean.
     */
    public CSVideoBean videoBean;
    /**
     * Full-screen video holder and also the tap target that toggles the controls; onDestroy sets
     * it to null, which is what the null checks in the handler rely on.
     */
    public FrameLayout remoteContainer;
    public AppCompatImageView shrinkImage;
    public Chronometer timer;
    public AppCompatImageView csHeadImage;
    public AppCompatTextView csHeadText;
    public AppCompatTextView toastText;
    public AppCompatImageView cameraSwitchImage;
    public AppCompatTextView cameraSwitchText;
    public AppCompatImageView cameraImage;
    public AppCompatTextView cameraText;
    public AppCompatImageView micImage;
    public AppCompatTextView micText;
    public AppCompatImageView loudspeakerImage;
    public AppCompatTextView loudspeakerText;
    public AppCompatImageView closeImage;
    public AppCompatTextView extraText;

    /**
     * Callbacks that touch views move to the main thread by posting to a view or through
     * ThreadManager.runOnMainThread, and the rest only call super. The handler is registered in
     * onAfterSetContentView and removed in onDestroy and leaveChannelAndRelease.
     */
    public final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onError(int err) {
            super.onError(err);
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            // Skipped if the page has been destroyed; once the channel is joined, the float window
            // is dropped and the local preview fills the screen while waiting for the agent.
            if (remoteContainer != null) {
                remoteContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        ZZCRtcEngine.getInstance().releaseFloatWindow();
                        remoteContainer.removeAllViews();
                        remoteContainer.addView(ZZCRtcEngine.getInstance().getLocalVideoLayout());
                    }
                });
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
        }

        @Override
        public void onLocalAudioStats(LocalAudioStats stats) {
            super.onLocalAudioStats(stats);
        }

        @Override
        public void onLocalVideoStats(Constants.VideoSourceType source, LocalVideoStats stats) {
            super.onLocalVideoStats(source, stats);
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
        }

        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteAudioStateChanged(uid, state, reason, elapsed);
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            //根据远端视频状态变化的原因切换坐席头像的显示
            if (reason == 5) {
                ThreadManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        applyCsHeadVisibility(false);
                    }
                });
                return;
            }
            if (reason == 3) {
                return;
            }
            if (reason == 6) {
                ThreadManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        applyCsHeadVisibility(true);
                    }
                });
            }
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            super.onRemoteVideoStats(stats);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            // When the agent joins: hide the waiting text, show the mic and speaker controls,
            // attach the small float view with its swap handler, put the remote video full screen
            // and start the timer.
            if (toastText != null && remoteContainer != null) {
                toastText.post(new Runnable() {
                    @Override
                    public void run() {
                        showConnectedLayout();
                        bindFloatView();
                        remoteContainer.removeAllViews();
                        remoteContainer.addView(ZZCRtcEngine.getInstance().getRemoteVideoLayout());

                        // The start time is stored in the singleton so initView can resume the
                        // chronometer from the same base when the page is rebuilt; both values use
                        // the elapsedRealtime clock.
                        ZZCRtcEngine.getInstance().setCallTime(SystemClock.elapsedRealtime());
                        timer.setBase(SystemClock.elapsedRealtime());
                        timer.setVisibility(View.VISIBLE);
                        timer.start();
                    }
                });
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);
            // Any remote user going offline ends the call with the ended message, whatever the
            // reason code.
            ThreadManager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showMessageAndFinish(TOAST_ENDED);
                }
            });
        }
    };

    /**
     * 创建当前页面的 Intent。
     */
    public static Intent createIntent(Context context, CSVideoBean bean) {
        // With a null bean the extra is left out, so onBeforSetContentView keeps videoBean null
        // and passes null to the singleton.
        Intent intent = new Intent(context, CustomerServiceVideoActivity.class);
        if (bean != null) {
            intent.putExtra(EXTRA_CALL_DATA, bean);
        }
        return intent;
    }

    @Override
    public void onBeforSetContentView() {
        super.onBeforSetContentView();
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_CALL_DATA)) {
            videoBean = (CSVideoBean) intent.getSerializableExtra(EXTRA_CALL_DATA);
        }
        // Runs before the layout is set; leaveChannelAndRelease later reads the singleton's bean
        // for the channel and uid it reports on leaving.
        ZZCRtcEngine.getInstance().setVideoBeanIfAbsent(videoBean);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.zentaFen.R.layout.activity_customer_service_video);
    }

    @Override
    public void onAfterSetContentView() {
        super.onAfterSetContentView();

        // Any float window is released first because this page now shows the call; the handler is
        // registered before initView, and its null checks cover callbacks that arrive before the
        // views are bound.
        ZZCRtcEngine.getInstance().releaseFloatWindow();
        ZZCRtcEngine.getInstance().setEventHandler(rtcEventHandler);

        initView();

        // The base-class dialog is created only if absent and is then shared with the singleton
        // along with remoteContainer; onDestroy and leaveChannelAndRelease set both back to null.
        if (progressDialog == null) {
            progressDialog = createProgressDialog();
        }
        ZZCRtcEngine.getInstance().setProgressDialog(progressDialog);
        ZZCRtcEngine.getInstance().setCustomContainer(remoteContainer);
        ZZCRtcEngine.getInstance().releaseVideoLayouts();

        //悬浮窗回来的
        if (videoBean != null && SOURCE_GLOBAL_FLOAT.equals(videoBean.fromType)) {
            if (remoteContainer != null) {
                if (ZZCRtcEngine.getInstance().isRemoteJoined()) {
                    showConnectedLayout();
                } else if (toastText != null && ZZCRtcEngine.getInstance().getChannelState() == 1) {
                    toastText.setText(TOAST_NO_SEAT);
                }
                // Posted to run after the current main-thread work. With the agent joined, the
                // float view is rebound and isSwapped decides whether the local or remote video
                // goes full screen; otherwise the local preview does.
                remoteContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        remoteContainer.removeAllViews();
                        if (ZZCRtcEngine.getInstance().isRemoteJoined()) {
                            bindFloatView();
                            if (ZZCRtcEngine.getInstance().isSwapped()) {
                                remoteContainer.addView(ZZCRtcEngine.getInstance().getLocalVideoLayout());
                            } else {
                                remoteContainer.addView(ZZCRtcEngine.getInstance().getRemoteVideoLayout());
                            }
                        } else {
                            remoteContainer.addView(ZZCRtcEngine.getInstance().getLocalVideoLayout());
                        }
                    }
                });
            }
            return;
        }

        // New-call path: the music starts before the network check, so it is already playing when
        // an offline start shows its message.
        ZZCRtcEngine.getInstance().startWaitingMusic();
        if (!NetworkUtils.isConnected()) {
            //当前无网络的处理
            if (progressDialog != null) {
                progressDialog.showMessageWithIcon("当前网络不可用，无法通话，请检查您的网络设备。", 1000, null);
            }
            // The dialog message shows for 1 second and the toast text stays until the page closes
            // 5 seconds later.
            showMessageAndFinish(TOAST_NETWORK_UNAVAILABLE);
            return;
        }
        // Credentials are requested only when the device is online; the mobile-data notice below
        // only informs and does not stop the call.
        ZZCRtcEngine.getInstance().requestConnectionCredentials();
        if (!NetworkUtils.isWifiConnected()) {
            //提示流量消耗
            if (progressDialog != null) {
                progressDialog.showMessageWithIcon("您使用的手机网络，可能产生流量费用，建议连接wifi。", 1000, null);
            }
        }
    }

    @Override
    public boolean shouldRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCSVideoStateEvent(CSVideoStateEvent event) {
        eventCode = event.getState();
        if (ZZCRtcEngine.getInstance().isRemoteJoined()) {
            return;
        }
        if (STATUS_BUSY.equals(event.getState()) || STATUS_NOT_JOINED.equals(event.getState())) {
            //当前坐席繁忙，暂无应答，请通过电话/在线联系客服。
            showMessageAndFinish(TOAST_BUSY);
        } else if (STATUS_NO_SEAT.equals(event.getState())) {
            //当前坐席全忙，您可以继续等待或者挂机
            if (toastText != null) {
                toastText.setText(TOAST_NO_SEAT);
            }
        } else if (STATUS_WAITING.equals(event.getState())) {
            //正在接通中
            if (toastText != null) {
                toastText.setText(TOAST_WAITING);
            }
        } else if (STATUS_MISSED.equals(event.getState()) || STATUS_DECLINED.equals(event.getState())) {
            //视频通话结束~
            showMessageAndFinish(TOAST_ENDED);
        } else if ("disconnection_network".equals(event.getState())) {
            showMessageAndFinish(TOAST_NETWORK_UNAVAILABLE);
        }
    }

    @Override
    public void onDestroy() {
        // Unlike leaveChannelAndRelease, this does not leave the channel or release the engine, so
        // the call goes on after onFloatPermissionDenied finishes the page and shows the global
        // float window.
        super.onDestroy();
        if (remoteContainer != null) {
            remoteContainer.removeAllViews();
            // Nulled so the handler callbacks that check it do nothing after destruction.
            remoteContainer = null;
        }
        ZZCRtcEngine.getInstance().releaseActivityFloatView();
        ZZCRtcEngine.getInstance().setEventHandler(null);
        ZZCRtcEngine.getInstance().setProgressDialog(null);
        ZZCRtcEngine.getInstance().setCustomContainer(null);
    }

    /**
     * 当前页面的View初始化。
     */
    private void initView() {
        remoteContainer = findViewById(com.zentaFen.R.id.fl_remote_container);
        remoteContainer.setOnClickListener(this);
        shrinkImage = findViewById(com.zentaFen.R.id.img_shrink);
        shrinkImage.setOnClickListener(this);

        timer = findViewById(com.zentaFen.R.id.tv_time);
        timer.setVisibility(View.GONE);
        // A non-zero stored call time means the call was already connected, so the chronometer
        // resumes from that base and the elapsed time carries on instead of restarting.
        if (ZZCRtcEngine.getInstance().getCallTime() != 0) {
            timer.setBase(ZZCRtcEngine.getInstance().getCallTime());
            timer.setVisibility(View.VISIBLE);
            timer.start();
        }

        csHeadImage = findViewById(com.zentaFen.R.id.img_cs_head);
        csHeadText = findViewById(com.zentaFen.R.id.tv_cs_head);
        toastText = findViewById(com.zentaFen.R.id.tv_toast);

        cameraSwitchImage = findViewById(com.zentaFen.R.id.img_camera_switch);
        cameraSwitchImage.setOnClickListener(this);
        // Button states are restored from the singleton: the camera button is selected when on
        // (isHideClose), the mic via isRecordEnabled, the speaker via isReconnected, and the
        // camera switch follows isStandBy. onClick writes each one back after a toggle.
        cameraSwitchImage.setSelected(ZZCRtcEngine.getInstance().isStandBy());
        cameraSwitchText = findViewById(com.zentaFen.R.id.tv_camera_switch);
        cameraImage = findViewById(com.zentaFen.R.id.img_camera);
        cameraImage.setOnClickListener(this);
        cameraImage.setSelected(ZZCRtcEngine.getInstance().isHideClose());
        cameraText = findViewById(com.zentaFen.R.id.tv_camera);
        cameraText.setText(ZZCRtcEngine.getInstance().isHideClose() ? "摄像头已开" : "摄像头已关");
        micImage = findViewById(com.zentaFen.R.id.img_mic);
        micImage.setOnClickListener(this);
        micImage.setSelected(ZZCRtcEngine.getInstance().isRecordEnabled());
        micText = findViewById(com.zentaFen.R.id.tv_mic);
        micText.setText(ZZCRtcEngine.getInstance().isRecordEnabled() ? "麦克风已开" : "麦克风已关");
        loudspeakerImage = findViewById(com.zentaFen.R.id.img_loudspeaker);
        loudspeakerImage.setOnClickListener(this);
        loudspeakerImage.setSelected(ZZCRtcEngine.getInstance().isReconnected());
        loudspeakerText = findViewById(com.zentaFen.R.id.tv_loudspeaker);
        loudspeakerText.setText(ZZCRtcEngine.getInstance().isReconnected() ? "扬声器已开" : "扬声器已关");
        closeImage = findViewById(com.zentaFen.R.id.img_close);
        closeImage.setOnClickListener(this);
        setupSystemBarInsets();
    }

    /**
     * 当前页面的系统栏边距适配。
     */
    private void setupSystemBarInsets() {
        // The current top margin is read with a default of 0 and passed back to
        // applyTopMarginInsets; the bottom-row buttons get the same treatment for their bottom
        // margins.
        int shrinkImageTopMargin = SystemBarInsetsUtils.getTopMargin(shrinkImage, 0);
        SystemBarInsetsUtils.applyTopMarginInsets(shrinkImage, shrinkImageTopMargin);
        applyInsetsToViews(
                cameraSwitchImage,
                cameraImage,
                micImage,
                loudspeakerImage,
                closeImage);
    }

    /**
     * 对当前页面的目标视图应用系统栏适配。
     */
    public final void applyInsetsToViews(View... views) {
        // Only a null array is skipped; null elements inside it are passed on unchecked.
        if (views == null) {
            return;
        }
        for (View view : views) {
            int bottomMargin = SystemBarInsetsUtils.getBottomMargin(view, 0);
            SystemBarInsetsUtils.applyBottomMarginInsets(view, bottomMargin);
        }
    }

    /**
     * 显示通话接通后的控制按钮。
     */
    private void showConnectedLayout() {
        // Mic and speaker controls stay hidden until the agent joins; the avatar then follows
        // whether the remote video is on.
        toastText.setVisibility(View.GONE);
        micImage.setVisibility(View.VISIBLE);
        micText.setVisibility(View.VISIBLE);
        loudspeakerImage.setVisibility(View.VISIBLE);
        loudspeakerText.setVisibility(View.VISIBLE);
        applyCsHeadVisibility(ZZCRtcEngine.getInstance().isRemoteVideoOn());
    }

    /**
     * 根据摄像头状态切换坐席头像的显示。
     */
    public final void applyCsHeadVisibility(boolean cameraOpened) {
        // A null csHeadImage means the views are not bound yet; csHeadText is assumed to be bound
        // together with it.
        if (csHeadImage == null) {
            return;
        }
        // True hides the avatar and label so the agent's video shows; false puts them back over
        // it.
        if (cameraOpened) {
            csHeadImage.setVisibility(View.GONE);
            csHeadText.setVisibility(View.GONE);
            return;
        }
        csHeadImage.setVisibility(View.VISIBLE);
        csHeadText.setVisibility(View.VISIBLE);
    }

    /**
     * 显示当前页面的提示信息，并在提示结束后关闭页面。
     */
    public final void showMessageAndFinish(String message) {
        // If the views are not bound, nothing is shown and the page is not closed either.
        if (toastText == null) {
            return;
        }
        toastText.setVisibility(View.VISIBLE);
        // The busy text replaces the current text only after 3 s, while every message closes the
        // page at 5 s. Example: busy at t=0 shows at 3 s and closes at 5 s; any other message
        // shows at once and closes at 5 s. Each call queues its own close.
        if (TOAST_BUSY.equals(message)) {
            toastText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toastText.setText(message);
                }
            }, 3000);
        } else {
            toastText.setText(message);
        }
        toastText.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                //执行挂机操作
                leaveChannelAndRelease();
            }
        }, 5000);
    }

    /**
     * 切换控制按钮的显示。
     */
    public final void toggleControls() {
        // The close button's visibility is the single flag for whether the controls are shown. Mic
        // and speaker are hidden only if visible and shown again only after the agent joins.
        // INVISIBLE keeps each view's layout space.
        if (closeImage.getVisibility() == View.VISIBLE) {
            closeImage.setVisibility(View.INVISIBLE);
            cameraSwitchImage.setVisibility(View.INVISIBLE);
            cameraSwitchText.setVisibility(View.INVISIBLE);
            cameraImage.setVisibility(View.INVISIBLE);
            cameraText.setVisibility(View.INVISIBLE);
            if (micImage.getVisibility() == View.VISIBLE) {
                micImage.setVisibility(View.INVISIBLE);
                micText.setVisibility(View.INVISIBLE);
                loudspeakerImage.setVisibility(View.INVISIBLE);
                loudspeakerText.setVisibility(View.INVISIBLE);
            }
        } else {
            closeImage.setVisibility(View.VISIBLE);
            cameraSwitchImage.setVisibility(View.VISIBLE);
            cameraSwitchText.setVisibility(View.VISIBLE);
            cameraImage.setVisibility(View.VISIBLE);
            cameraText.setVisibility(View.VISIBLE);
            if (ZZCRtcEngine.getInstance().isRemoteJoined()) {
                micImage.setVisibility(View.VISIBLE);
                micText.setVisibility(View.VISIBLE);
                loudspeakerImage.setVisibility(View.VISIBLE);
                loudspeakerText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 请求浮窗权限。
     */
    public final void requestFloatPermission() {
        // Asks for the overlay permission with a footer tip; the granted callback closes the page
        // and opens the global float window while the call continues.
        ZPermission.create(this)
                .setPermissions("android.permission.SYSTEM_ALERT_WINDOW")
                .setInterceptor(new ZPermissionInterceptor()
                        .setFooter(getString(com.zentaFen.R.string.call_float_tip_video)))
                .setGrantedCallback(permission -> {
                    onFloatPermissionDenied(permission);
                })
                .execute();
    }

    /**
     * 浮窗权限回调：关闭当前页面并显示全局悬浮窗。
     */
    public final void onFloatPermissionDenied(List<String> permission) {
        // The page finishes first, and the global float window is posted to the main thread so it
        // opens after the current work.
        finish();
        ThreadManager.runOnMainThread(() -> ZZCRtcEngine.getInstance().showGlobalFloatWindow());
    }

    /**
     * 解除本地视频视图在容器中的挂载。
     */
    public final void detachLocalView(FrameLayout container) {
        // Removes all children only when the first child is the local video layout; null or empty
        // containers, and containers led by another view, stay as they are.
        if (container == null) {
            return;
        }
        if (container.getChildCount() <= 0) {
            return;
        }
        View firstChild = container.getChildAt(0);
        if (firstChild == ZZCRtcEngine.getInstance().getLocalVideoLayout()) {
            container.removeAllViews();
        }
    }

    @Override
    public void onBackPressed() {
        // Back press hangs up fully before the default behaviour closes the page.
        leaveChannelAndRelease();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        // A tap on the video area toggles the controls; the shrink button is ignored after a busy
        // or not-joined code, since those codes already close the page.
        if (viewId == com.zentaFen.R.id.fl_remote_container) {
            toggleControls();
            return;
        }
        if (viewId == com.zentaFen.R.id.img_shrink) {
            if (STATUS_BUSY.equals(eventCode) || STATUS_NOT_JOINED.equals(eventCode)) {
                return;
            }
            requestFloatPermission();
        } else if (viewId == com.zentaFen.R.id.img_camera_switch) {
            // Switching cameras works only while the camera is on (cameraImage selected); the
            // switch button's flipped state is stored through setStandBy.
            if (ZZCRtcEngine.getInstance().getRtcEngine() == null) {
                return;
            }
            if (!cameraImage.isSelected()) {
                if (progressDialog != null) {
                    progressDialog.showMessageWithIcon("摄像头已关闭，请打开摄像头~", 1000, null);
                }
                return;
            }
            ZZCRtcEngine.getInstance().getRtcEngine().switchCamera();
            cameraSwitchImage.setSelected(!cameraSwitchImage.isSelected());
            ZZCRtcEngine.getInstance().setStandBy(cameraSwitchImage.isSelected());
        } else if (viewId == com.zentaFen.R.id.img_camera) {
            if (ZZCRtcEngine.getInstance().getRtcEngine() == null) {
                return;
            }
            View localVideoLayout = ZZCRtcEngine.getInstance().getLocalVideoLayout();
            // Selected means camera on. Turning it off disables local video and hides the local
            // layout, and turning it on reverses both; the new state goes into two singleton flags
            // and the container background is refreshed.
            if (cameraImage.isSelected()) {
                ZZCRtcEngine.getInstance().getRtcEngine().enableLocalVideo(false);
                localVideoLayout.setVisibility(View.GONE);
                cameraText.setText("摄像头已关");
            } else {
                ZZCRtcEngine.getInstance().getRtcEngine().enableLocalVideo(true);
                cameraText.setText("摄像头已开");
                localVideoLayout.setVisibility(View.VISIBLE);
            }
            cameraImage.setSelected(!cameraImage.isSelected());
            ZZCRtcEngine.getInstance().setActivityCloseHidden(cameraImage.isSelected());
            ZZCRtcEngine.getInstance().setHideClose(cameraImage.isSelected());
            ZZCRtcEngine.getInstance().updateActivityContainerBackground();
        } else if (viewId == com.zentaFen.R.id.img_mic) {
            // Selected means microphone on; the flag given to setRecordEnabled is what initView
            // reads back to restore the label.
            if (micImage.isSelected()) {
                ZZCRtcEngine.getInstance().getRtcEngine().enableLocalAudio(false);
                micText.setText("麦克风已关");
            } else {
                ZZCRtcEngine.getInstance().getRtcEngine().enableLocalAudio(true);
                micText.setText("麦克风已开");
            }
            micImage.setSelected(!micImage.isSelected());
            ZZCRtcEngine.getInstance().setRecordEnabled(micImage.isSelected());
        } else if (viewId == com.zentaFen.R.id.img_loudspeaker) {
            // Selected means speakerphone on; it is stored through setReconnected, which initView
            // reads to restore the label.
            if (loudspeakerImage.isSelected()) {
                ZZCRtcEngine.getInstance().getRtcEngine().setEnableSpeakerphone(false);
                loudspeakerText.setText("扬声器已关");
            } else {
                ZZCRtcEngine.getInstance().getRtcEngine().setEnableSpeakerphone(true);
                loudspeakerText.setText("扬声器已开");
            }
            loudspeakerImage.setSelected(!loudspeakerImage.isSelected());
            ZZCRtcEngine.getInstance().setReconnected(loudspeakerImage.isSelected());
        } else if (viewId == com.zentaFen.R.id.img_close) {
            // Hangs up the same way as the delayed close in showMessageAndFinish.
            finish();
            leaveChannelAndRelease();
        }
    }

    /**
     * 绑定浮窗的点击行为。
     */
    public final void bindFloatView() {
        // Tapping the small view shown over the page swaps which video is full screen and which is
        // small, but only while the camera is on.
        ZZCRtcEngine.getInstance().showActivityFloatView(this).setOnClickListener(new AVCallFloatView.onClickListener() {
            @Override
            public void onClick() {
                if (!cameraImage.isSelected()) {
                    if (progressDialog != null) {
                        progressDialog.showMessageWithIcon("摄像头已关闭，请打开摄像头~", 1000, null);
                    }
                } else {
                    FrameLayout container = ZZCRtcEngine.getInstance().getActivityContainer();
                    VideoReportLayout remoteVideoLayout = ZZCRtcEngine.getInstance().getRemoteVideoLayout();
                    VideoReportLayout localVideoLayout = ZZCRtcEngine.getInstance().getLocalVideoLayout();

                    // If the small container holds the remote video, the swap puts the remote
                    // video full screen and the local one small (isSwapped false); otherwise it
                    // does the reverse (isSwapped true). onAfterSetContentView reads isSwapped
                    // when returning from the float window.
                    if (container != null && container.getChildCount() > 0) {
                        if (container.getChildAt(0) == remoteVideoLayout) {
                            container.removeAllViews();
                            remoteContainer.removeAllViews();
                            // Both containers are emptied before anything is re-added 10 ms later,
                            // so neither layout still has a parent when it is added again, which
                            // Android rejects.
                            remoteContainer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ZZCRtcEngine.getInstance().setSwapped(false);
                                    remoteContainer.addView(remoteVideoLayout);
                                    container.addView(localVideoLayout);
                                    ZZCRtcEngine.getInstance().updateActivityContainerBackground();
                                }
                            }, 10);
                        } else {
                            container.removeAllViews();
                            remoteContainer.removeAllViews();
                            remoteContainer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ZZCRtcEngine.getInstance().setSwapped(true);
                                    remoteContainer.addView(localVideoLayout);
                                    container.addView(remoteVideoLayout);
                                    ZZCRtcEngine.getInstance().updateActivityContainerBackground();
                                }
                            }, 10);
                        }
                    }
                }
            }
        });
    }

    /**
     * 离开房间并释放当前页面相关视频资源。
     */
    public final void leaveChannelAndRelease() {
        // notifyLeave is sent only when the singleton's bean has a non-empty channel, with the uid
        // as a string. Then polling stops, the engine is released, and every page reference and
        // both float views are cleared.
        if (ZZCRtcEngine.getInstance().getVideoBean() != null && !TextUtils.isEmpty(ZZCRtcEngine.getInstance().getVideoBean().channel)) {
            ZZCRtcEngine.getInstance().notifyLeave(String.valueOf(ZZCRtcEngine.getInstance().getVideoBean().agoraUid), ZZCRtcEngine.getInstance().getVideoBean().channel);
        }
        ZZCRtcEngine.getInstance().stopPolling();
        ZZCRtcEngine.getInstance().release();
        ZZCRtcEngine.getInstance().setProgressDialog(null);
        ZZCRtcEngine.getInstance().setCustomContainer(null);
        ZZCRtcEngine.getInstance().setEventHandler(null);
        ZZCRtcEngine.getInstance().releaseActivityFloatView();
        ZZCRtcEngine.getInstance().releaseFloatWindow();
    }

    @Override
    public void finish() {
        // Passing 0 for both animations removes the transition, including when the page closes to
        // make way for the global float window.
        super.finish();
        //去除页面切换动画
        overridePendingTransition(0, 0);
    }
}
