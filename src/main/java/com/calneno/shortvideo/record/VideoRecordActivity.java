/*
 * Runs a camera screen that records one video as several segments, with background music, filters,
 * beauty level and pinch zoom. onCreate gets the shared recorder, registers this activity as its
 * listener and deletes any leftover segments. onStart starts the preview only once both camera and
 * microphone are granted. Record-button callbacks then start or resume a segment (onRecordEnd) and
 * pause it (onRecordStart); each pause closes a segment in the recorder's parts manager. The music
 * panel, the cutter panel and the recording methods share bgmPath, the saved start and end times,
 * lastBgmPath and firstBgmPlay, so a resumed segment can continue the same track. Hitting
 * maxDurationMs or the complete button stops and composes the video, and onRecordComplete opens
 * the publish flow.
 */
package com.calneno.shortvideo.record;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.liteav.audio.TXCUGCBGMPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;
import com.zhy.http.okhttp.OkHttpUtils;
import com.calneno.shortvideo.Md5Util;
import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.AudioFocusBaseActivity;
import com.calneno.shortvideo.base.BaseApp;
import com.calneno.shortvideo.base.VideoLauncher;
import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.dialog.AppDialog;
import com.calneno.shortvideo.dialog.AppLoadDialog;
import com.calneno.shortvideo.dialog.AppProgressDialog;
import com.calneno.shortvideo.dialog.PermissionDialog;
import com.calneno.shortvideo.editor.adapter.AbstractFilterAdapter;
import com.calneno.shortvideo.editor.adapter.FilterAdapter;
import com.calneno.shortvideo.editor.bgm.MusicDataManager;
import com.calneno.shortvideo.editor.bgm.MusicDownLoadManager;
import com.calneno.shortvideo.editor.time.view.MusicCutterRecycleView;
import com.calneno.shortvideo.editor.util.FilterBitmap;
import com.calneno.shortvideo.editor.util.TCEditerUtil;
import com.calneno.shortvideo.helper.PermissionManager;
import com.calneno.shortvideo.publish.model.MusicGroup;
import com.calneno.shortvideo.record.gesture.RecordGesture;
import com.calneno.shortvideo.record.view.BeautifyPanelView;
import com.calneno.shortvideo.record.view.FilterTipsView;
import com.calneno.shortvideo.record.view.MusicCutterPanelView;
import com.calneno.shortvideo.record.view.MusicPanelView;
import com.calneno.shortvideo.record.view.RecordOptionView;
import com.calneno.shortvideo.utils.WK;
import com.calneno.shortvideo.utils.ToastUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Module: 视频录制
 * <p>
 * 1.支持在一段视频录制中分开录制多个段落, 由于需要同时控制背景音乐播放, 所以需要记录上个片段与下个片段的BGM播放时间
 * <p>
 * 2.支持背景音乐选择, 滤镜选择, 美颜等功能的实现
 * <p>
 */
public class VideoRecordActivity extends AudioFocusBaseActivity implements TXRecordCommon.ITXVideoRecordListener, View.OnTouchListener,
        ScaleGestureDetector.OnScaleGestureListener, RecordGesture.RecordGestureEvent, RecordOptionView.RecordOptionClick,
        MusicDownLoadManager.MusicDownloadListener {

    /**
     * Log tag, used for the zoom-unsupported and record-error debug messages.
     */
    public static final String TAG = VideoRecordActivity.class.getSimpleName();

    /**
     * 15000 ms. It is the starting maxDurationMs, the value clipEndMs is reset to, the cutter
     * adapter length, and the music length at or above which a chosen local track opens the cutter
     * instead of being applied directly.
     */
    public static final int DEFAULT_MAX_DURATION_MS = 15 * 1000;

    // UI 相关
    public TXCloudVideoView previewView;       // 摄像头预览画面
    public RecordOptionView optionView;        // 录制界面的按钮视图
    public FrameLayout maskView;               // 用来监听屏幕的触屏点击
    public FrameLayout backView;
    public ViewStub beautifyStub;              // 美颜面板的占位, 这样做可以减少暂未使用到的view的初始化与绘制
    public BeautifyPanelView beautifyPanel;    // 美颜面板
    public ViewStub musicPanelStub;            // 音乐面板的占位, 这样做可以减少暂未使用到的view的初始化与绘制
    public MusicPanelView musicPanel;          // 音乐面板
    public ViewStub musicCutterStub;           // 截取音乐面板的占位
    public MusicCutterPanelView musicCutterPanel;  // 截取音乐面板

    // 对话框
    public AppProgressDialog progressDialog;   // 下载音乐的进度
    public AppLoadDialog loadingDialog;        // 视频合成的加载进度
    public AppDialog abandonDialog;            // 放弃对话框
    public AppDialog deleteDialog;             // 删除对话框
    public PermissionDialog permissionDialog;  // 权限未申请时的弹窗

    // 录制相关
    public TXUGCRecord recorder;               // 视频录制设备
    public int recordMode = 1;                 // 录制模式
    public int minDurationMs = 5 * 1000;       // 录制的最小时长，单位ms
    public int maxDurationMs = DEFAULT_MAX_DURATION_MS; // 录制的最大时长，单位ms
    public int aspectRatio = 0;                // 预览画面的比例
    public int homeOrientation = 1;            // 预览画面与重力方向的夹角, 设置后能达到方向锁定的功能
    public int renderRotation = 0;             // 预览画面是否旋转
    /**
     * Guards startCameraPreview so repeated onStart calls or permission grants don't restart a
     * running preview; pauseCamera and releaseRecorder clear it.
     */
    public boolean cameraPreviewStarted = false; // 摄像头预览是否开始
    /**
     * With paused, this gives three states: not recording; recording && !paused while a segment is
     * being captured; recording && paused between segments. onRecordStart and onStop pause only in
     * the capturing state, and deleteLastSegment refuses to run in it.
     */
    public boolean recording = false;          // 是否在录制中(包括暂停录制的这段时间)
    public boolean paused = false;             // 是否暂停中

    // 滤镜与美颜
    public int filterIndex = 0;                // 默认滤镜索引
    public FilterTipsView filterTips;          // 滤镜的tips

    // 摄像头相关
    public boolean frontCamera = false;        // 是否前置摄像头
    public boolean flashOn = false;            // 闪光灯开关
    /**
     * Applied again on every start and resume, because playBgmFromTime switches the recorder back
     * to normal speed for music previews.
     */
    public int recordSpeed = TXRecordCommon.RECORD_SPEED_NORMAL; // 默认正常速度

    // BGM相关
    public String bgmPath = "";                // BGM音乐所在路径
    /**
     * resumeRecording compares this with bgmPath: the same path resumes the paused track, a
     * different path restarts the new one from 0. It is set whenever a segment starts with music.
     */
    public String lastBgmPath;                 // 上一段录制中, 音乐所在路径
    public int bgmDuration;                    // BGM音乐持续时长
    public long bgmStartTime;                  // 背景音开始时间
    public long bgmEndTime;                    // 背景音结束时间
    public long clipStartMs;                   // 裁剪开始时间
    public long clipEndMs = DEFAULT_MAX_DURATION_MS; // 裁剪结束时间
    /**
     * Passed to the publish flow so it knows whether music was picked on this screen.
     */
    public boolean hasMusicSelection = false;  // 重新选了背景音乐
    /**
     * While true, startRecording plays the saved range from bgmStartTime to bgmEndTime; after the
     * first segment it only resumes. resetBgmPlayback sets it back to true, and so does a return
     * from preprocessing that leaves no segments.
     */
    public boolean firstBgmPlay = true;        // 是否从设定的起止时间开始播放BGM
    /**
     * "0" means no track. onFinish and applyBgmSelection compare ids so that picking the same
     * track again keeps its saved start and end times. Local tracks use the MD5 hex of their path
     * as the id.
     */
    public String currentMusicId = "0";        // 当前的背景音乐id, 用于判断是否需要seek到指定位置

    // 美颜
    public int beautyLevel = 5;                // 美颜等级
    /**
     * Cleared by the first startCameraPreview, so the filter is applied silently only once.
     */
    public boolean needsFilterApply = true;    // 首次开启预览时需要应用滤镜

    // 各种手势
    public float lastScaleFactor;              // 记录每次手势放大/缩小的比例
    /**
     * Kept between 0 and 1 as a fraction of the camera's maximum zoom; onScale builds it up from
     * scale-factor deltas.
     */
    public float currentZoom;                  // 相机缩放因子
    public RecordGesture gesture;              // 录制时的手势, 可以识别水平滑动
    public ScaleGestureDetector scaleDetector; // 手势检测, 当两指在屏幕中移动时, 可以计算手势缩放比例

    // 表明跳转源, 后续的统计会用到
    public String releaseSource;
    // 需要记录跳转时的话题名字 如果有才携带
    public String topicName;
    // 需要关联的话题id, 如果有才携带
    public String topicId;

    // filters mapping
    public String[] filterNames;
    public PermissionManager permissionManager;
    public boolean cameraGranted = false;
    public boolean micGranted = false;

    /**
     * The order is relied on: index 0 is the camera and index 1 the microphone in checkPermissions
     * and in the grant callbacks.
     */
    public String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /**
     * Must run after initView, because it uses backView, maskView, gesture and optionView. The
     * download listener added here is removed in onDestroy.
     */
    private void initListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 没有产生任何视频片段, 直接退出。若已产生视频片段, 则需要弹对话框提示
                exitOrConfirm();
            }
        });
        maskView.setOnTouchListener(this);
        gesture.setGestureListener(this);
        optionView.setRecordOptionClick(this);
        MusicDownLoadManager.getInstance().addListener(this);
    }

    /**
     * Loads the track into the recorder for preview without changing bgmPath, so restoreBgm can go
     * back to the confirmed track if the cutter is cancelled. The same id replays the saved range;
     * a new id plays from 0 to the duration returned by setBGM.
     */
    private void applyBgmSelection(String videoUrl, String musicId) {
        if (null != recorder) {
            int duration = recorder.setBGM(videoUrl);
            if (musicId.equals(currentMusicId)) {
                playBgmFromTime(bgmStartTime, bgmEndTime, true);
            } else {
                playBgmFromTime(0L, duration, true);
            }
        }
    }

    /**
     * The config passes minDurationMs and maxDurationMs, so the recorder itself enforces the
     * duration limits on segments. The method does nothing while cameraPreviewStarted is true.
     */
    private void startCameraPreview() {
        if (!cameraPreviewStarted) {
            cameraPreviewStarted = true;

            // 摄像头预览参数，这决定了发送的视频码率与分辨率
            TXRecordCommon.TXUGCCustomConfig config = new TXRecordCommon.TXUGCCustomConfig();
            config.videoBitrate = 1500;
            config.videoFps = 30;
            config.isFront = frontCamera;
            config.videoGop = 3;
            config.minDuration = minDurationMs;
            config.maxDuration = maxDurationMs;
            config.videoResolution = TXRecordCommon.VIDEO_RESOLUTION_720_1280;
            config.touchFocus = false; // 触摸摄像头预览画面才会进行对焦，可以设置为false，使用自动对焦

            // 相机预览界面的布局调整, 确保所录制的视频分辨率与最终展现的视频分辨率是一致的
            recorder.setHomeOrientation(homeOrientation); // 将重力方向与预览画面形成夹角, 达到锁定画面方向效果
            recorder.setRenderRotation(renderRotation);
            recorder.setAspectRatio(aspectRatio);
            // 设置BGM和麦克风的混音大小
            recorder.setBGMVolume(1);
            recorder.setMicVolume(1);
            // A nonzero return means the camera preview failed to open.
            if (recorder.startCameraCustomPreview(config, previewView) != 0) {
                ToastUtil.showResToast(R.string.open_camera_error);
                finish();
            }
            // 设置磨皮和美白级别
            recorder.setBeautyDepth(0, beautyLevel, beautyLevel, beautyLevel);

            // filterIndex is still 0 here on first entry, so the default filter is applied without
            // a tip.
            if (needsFilterApply) {
                needsFilterApply = false;
                applyFilter("", false);
            }

            // 重新开启预览时重置闪光灯图标
            if (flashOn) {
                flashOn = false;
                optionView.updateFlashIcon(true);
            }

            // 截取音乐面板可见时，恢复动画与BGM播放
            if (null != musicCutterPanel && musicCutterPanel.getVisibility() == View.VISIBLE) {
                musicCutterPanel.startAnimation();
                recorder.resumeBGM();// 恢复BGM
            }
        }
    }

    /**
     * Called from onStop. Clearing the flag lets the next onStart go through checkPermissions and
     * reopen the preview.
     */
    private void pauseCamera() {
        if (recorder != null) {
            recorder.pauseBGM();    // 停止预览时暂停BGM
            recorder.stopCameraPreview();
            cameraPreviewStarted = false;
        }
    }

    private void initView() {
        backView = findViewById(R.id.record_back_fl);
        previewView = findViewById(R.id.record_video_view);
        maskView = findViewById(R.id.record_mask);
        optionView = findViewById(R.id.record_option_view);
        scaleDetector = new ScaleGestureDetector(this, this);
        gesture = new RecordGesture(this);
        beautifyStub = findViewById(R.id.beautify_panel_stub);
        musicPanelStub = findViewById(R.id.music_panel_stub);
        musicCutterStub = findViewById(R.id.music_cutter_panel_stub);
    }

    /**
     * Leaves at once when no segment exists; otherwise asks first, so recorded segments are not
     * lost by accident.
     */
    private void exitOrConfirm() {
        if (getPartsCount() > 0) {
            showAbandonDialog();
        } else {
            finish();
        }
    }

    /**
     * Runs on every onStart, so permissions changed in system settings are picked up. The dialog
     * is built once and then only has its check marks refreshed by updateCheckState.
     */
    private void checkPermissions() {
        HashMap<String, Boolean> map = permissionManager.getPermissionStates(permissions);
        cameraGranted = map.get(permissions[0]);
        micGranted = map.get(permissions[1]);
        if (startCameraIfPermitted()) {
            return;
        }
        if (permissionDialog == null) {
            ArrayList<PermissionDialog.PermissionBean> titles = new ArrayList<PermissionDialog.PermissionBean>() {
                {
                    add(new PermissionDialog.PermissionBean(getString(R.string.permission_camera_tips), permissions[0], cameraGranted));
                    add(new PermissionDialog.PermissionBean(getString(R.string.permission_voice_tips), permissions[1], micGranted));
                }
            };
            // Chooses which app name string is shown in the dialog title, based on the SDK's app
            // source.
            String appSource = VideoSDK.getInstance().getAppSourceName().equals(VideoSDK.AppSource.TRAVEL.getSource())
                    ? getString(R.string.tu_tu_tips)
                    : getString(R.string.zu_zu_che_tips);
            String title = getString(R.string.permission_camera_title, appSource);
            String content = getString(R.string.permission_camera_desc);
            permissionDialog = new PermissionDialog(this, titles, title, content);
            permissionDialog.setItemClickListener(new PermissionDialog.PermissionItemClick() {
                @Override
                public void onItemClick(final View itemView, final ImageView tagView, final PermissionDialog.PermissionBean bean) {
                    // Requests only the tapped permission. The preview starts only after the
                    // second one is granted, because startCameraIfPermitted needs both flags.
                    permissionManager.requestPermissions(new String[]{bean.tag}, "", new PermissionManager.PermissionsCallback() {
                        @Override
                        public void onGranted(String[] permissions) throws SecurityException {
                            itemView.setSelected(true);
                            tagView.setVisibility(View.VISIBLE);
                            itemView.setClickable(false);
                            if (bean.tag.equals(VideoRecordActivity.this.permissions[0])) {
                                cameraGranted = true;
                            } else {
                                micGranted = true;
                            }
                            startCameraIfPermitted();
                        }

                        @Override
                        public void onRationaleNeeded(String rationale) {
                            // Shown when the system wants an explanation; the tip text depends on
                            // whether the camera or the microphone was refused.
                            String tips = bean.tag.equals(VideoRecordActivity.this.permissions[0]) ? getString(R.string.camera_abort_title) : getString(R.string.voice_abort_title);
                            String title = getString(R.string.camera_abort_content_tips);
                            showPermissionDialog(tips, title, getString(R.string.camera_error_tips), rationale);
                        }
                    });
                }

                @Override
                public void onCloseClick() {
                    // Closing the dialog without granting leaves the screen, asking first if
                    // segments exist.
                    exitOrConfirm();
                    permissionDialog.dismiss();
                }
            });
        }
        permissionDialog.updateCheckState(cameraGranted, micGranted);
    }

    /**
     * Hides the dialog but keeps it for reuse, then opens the preview; returns whether both
     * permissions were present.
     */
    public final boolean startCameraIfPermitted() {
        if (cameraGranted && micGranted) {
            dismissPermissionDialog(false);
            startCameraPreview();
            return true;
        }
        return false;
    }

    /**
     * Detaches the listener before release so no callbacks reach a destroyed activity. The field
     * is nulled, so getPartsCount returns 0 afterwards.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            recorder.stopBGM(); //页面退出的时候需要重置状态
            recorder.stopCameraPreview();
            recorder.setVideoRecordListener(null);
            recorder.release();
            recorder = null;
            cameraPreviewStarted = false;
        }
    }

    public final void hideBeautifyPanel() {
        beautifyPanel.setVisibility(View.GONE);
        optionView.setVisibility(View.VISIBLE);
    }

    /**
     * With needRelease false the dialog is kept for the next download; onDestroy passes true to
     * drop it.
     */
    public final void dismissProgressDialog(boolean needRelease) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (needRelease) {
            progressDialog = null;
        }
    }

    public final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public final void hideMusicCutterPanel() {
        musicCutterPanel.setVisibility(View.GONE);
        musicCutterPanel.resumeAnimation();
        optionView.setVisibility(View.VISIBLE);
    }

    /**
     * Closing the music panel stops any BGM preview and sets firstBgmPlay, so the next recording
     * starts from the saved range.
     */
    public final void hideMusicPanel() {
        musicPanel.setVisibility(View.GONE);
        optionView.setVisibility(View.VISIBLE);

        resetBgmPlayback();
    }

    public final void dismissPermissionDialog(boolean needRelease) {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        if (needRelease) {
            permissionDialog = null;
        }
    }

    /**
     * 0 for the back camera, 1 for the front one.
     */
    public int getCameraType() {
        return frontCamera ? 1 : 0;
    }

    /**
     * Number of recorded segment files, or 0 when the recorder is gone. Many UI choices use it to
     * tell "nothing recorded yet" apart from "segments exist".
     */
    public int getPartsCount() {
        if (recorder == null) {
            return 0;
        }
        List<String> list = recorder.getPartsManager().getPartsPathList();
        return list.size();
    }

    /**
     * Tip labels; the swipe wrap-around uses the length of this array, and index i labels the
     * filter bitmap for filterIndex i.
     */
    public final void loadFilterNames() {
        filterNames = getResources().getStringArray(R.array.gpu_filter_string);
    }

    @Override
    public void onDelete() {
        showDeleteDialog();
    }

    /**
     * The panel is inflated from its ViewStub the first time and reused after that; choosing an
     * item stores its position before applyFilter reads filterIndex.
     */
    @Override
    public void onBeautify() {
        if (beautifyPanel == null) {
            beautifyStub.inflate();
            beautifyPanel = findViewById(R.id.beautify_panel_view);
            beautifyPanel.setItemClickListener(new AbstractFilterAdapter.FilterItemClickListener<FilterAdapter.FilterBean>() {
                @Override
                public void onItemClick(FilterAdapter.FilterBean bean, int position) {
                }

                @Override
                public void onItemSelected(FilterAdapter.FilterBean bean, int position) {
                    filterIndex = position;
                    applyFilter(bean.description, true);
                }
            });
            beautifyPanel.setBeautifyChangeListener(new BeautifyPanelView.BeautifyChangeListener() {
                @Override
                public void onIntensityChanged(int beautifyLevel) {
                    if (null != recorder) {
                        VideoRecordActivity.this.beautyLevel = beautifyLevel;
                        recorder.setBeautyDepth(0, beautyLevel, beautyLevel, beautyLevel);
                    }
                }
            });
        }
        // 展开美颜面板需要隐藏部分界面
        optionView.setVisibility(View.GONE);
        beautifyPanel.setCurrentSelectPos(filterIndex);
        beautifyPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_record;
    }

    /**
     * 暂停录制
     */
    public final void pauseRecording() {
        paused = true;
        if (recorder != null) {
            if (!TextUtils.isEmpty(lastBgmPath)) {
                recorder.pauseBGM();
            }
            recorder.pauseRecord();
        }
    }

    /**
     * 水平滑动, 切换filter
     */
    @Override
    public void onSwipe(boolean slideLeft) {
        if ((beautifyPanel != null && beautifyPanel.isShown()) ||
                (musicPanel != null && musicPanel.isShown())) {
            return;
        }
        if (slideLeft) {
            // 向左边滑动
            if (filterIndex == filterNames.length - 1) {
                filterIndex = 0;
            } else {
                filterIndex++;
            }
        } else {
            // 向右滑动
            if (filterIndex == 0) {
                filterIndex = filterNames.length - 1;
            } else {
                filterIndex--;
            }
        }
        applyFilter(filterNames[filterIndex], true);
        if (getPartsCount() == 0) {
            VideoSDK.getInstance().reportEvent(1, 21);
        } else {
            VideoSDK.getInstance().reportEvent(1, 22);
        }
    }

    /**
     * Without a confirmed bgmPath it plays only for previews (preview true). It switches the
     * recorder to normal speed first, so previews are not sped up or slowed down; the long times
     * are cast to int.
     */
    public final void playBgmFromTime(long startTime, long endTime, boolean preview) {
        if (TextUtils.isEmpty(bgmPath) && !preview) {
            return;
        }
        recorder.setRecordSpeed(TXRecordCommon.RECORD_SPEED_NORMAL);
        recorder.playBGMFromTime((int) startTime, (int) endTime);
    }

    /**
     * Compares the total length of all recorded segments, not the current take, against
     * maxDurationMs.
     */
    public final boolean isMaxDurationReached() {
        return recorder.getPartsManager().getDuration() >= maxDurationMs;
    }

    /**
     * Runs after the cutter finishes or is cancelled: resets the clip range to 0 to 15000 ms, goes
     * back to the music panel and plays the given range, storing it as the saved range.
     */
    public final void resetMusicState(long startTime, long endTime) {
        clipStartMs = 0;
        clipEndMs = DEFAULT_MAX_DURATION_MS;
        hideMusicCutterPanel();
        onMusicClick();
        playBgmRange(startTime, endTime);
    }

    /**
     * Clears lastBgmPath too, so the next resume does not try to continue a track that was
     * removed.
     */
    public final void clearRecordState() {
        bgmPath = "";
        bgmDuration = 0;
        bgmStartTime = 0;
        bgmEndTime = 0;
        lastBgmPath = "";
        hasMusicSelection = false;
    }

    /**
     * With the same track as the last take, the paused BGM continues so music runs smoothly across
     * segments. A changed track plays from 0 to bgmDuration, and it is then remembered in
     * lastBgmPath.
     */
    public final void resumeRecording() {
        // 从中途片段继续录制，应该衔接上一段的BGM，并延续上一段的音量
        paused = false;
        if (null != recorder) {
            recorder.setRecordSpeed(recordSpeed);
            recorder.resumeRecord();
            recording = true;
            if (!TextUtils.isEmpty(bgmPath)) {
                if (lastBgmPath != null && bgmPath.equals(lastBgmPath)) {
                    recorder.resumeBGM();
                } else {
                    recorder.playBGMFromTime(0, bgmDuration);
                    lastBgmPath = bgmPath;
                }
            }
        }
    }

    /**
     * Built once. Only the positive button deletes all segment files before finishing; cancel just
     * closes the dialog.
     */
    public final void showAbandonDialog() {
        if (abandonDialog == null) {
            abandonDialog = new AppDialog.Builder(this).setTitle(R.string.abandon_record_tips)
                    .setCancelText(R.string.cancel_tips)
                    .setSureText(R.string.abandon_tips)
                    .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // 需要清理下所有已录制部分
                                if (recorder != null) {
                                    recorder.getPartsManager().deleteAllParts();
                                }
                                finish();
                            }
                        }
                    }).create(true);
        }
        abandonDialog.show();
    }

    public final void showComposeLoading() {
        if (loadingDialog == null) {
            loadingDialog = new AppLoadDialog.Builder(this).setTitle(R.string.video_compose_tips).build();
        }
        loadingDialog.show();
    }

    /**
     * The panel is inflated once. Its range callback keeps clipStartMs and clipEndMs current, and
     * onAnimRepeat replays that range as a preview each time the animation loops, but only when
     * end is after start.
     */
    public final void showMusicCutter(String musicPath, String musicName, long musicDuration, long duration) {
        if (musicCutterPanel == null) {
            musicCutterStub.inflate();
            musicCutterPanel = findViewById(R.id.music_cutter_panel_view);
            musicCutterPanel.setupAdapter(DEFAULT_MAX_DURATION_MS, true);
            musicCutterPanel.setMusicCutterListener(new MusicCutterPanelView.MusicCutterPanelListener() {
                @Override
                public void onRangeChanged(long start, long end) {
                    clipStartMs = start;
                    clipEndMs = end;
                }

                @Override
                public void onComplete(String musicPath, String musicTitle, long musicStart, long ms, long me) {
                    // A track that differs from the confirmed bgmPath is recorded as recent and
                    // becomes the selection, with the MD5 of its path as its id. The chosen range
                    // then becomes bgmStartTime and bgmEndTime through resetMusicState.
                    if (!musicPath.equals(bgmPath)) {
                        MusicDataManager.getInstance().addRecent(musicPath, musicTitle);
                        applyLocalMusic(musicPath, Md5Util.md5Hex(musicPath), musicStart);
                        musicPanel.showLocalMusic();
                    }
                    resetMusicState(ms, me);
                }

                @Override
                public void onCancel() {
                    restoreBgm();
                }
            });
            musicCutterPanel.setAnimRepeatListener(new MusicCutterRecycleView.AnimRepeatListener() {
                @Override
                public void onAnimRepeat() {
                    if (null != recorder && clipEndMs > clipStartMs) {
                        playBgmFromTime(clipStartMs, clipEndMs, true);
                    }
                }
            });
        }
        optionView.setVisibility(View.GONE);
        musicCutterPanel.setMusicInfo(musicPath, musicName, musicDuration, duration);
        musicCutterPanel.setVisibility(View.VISIBLE);
    }

    public final void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new AppDialog.Builder(this).setTitle(R.string.video_multi_delete_tips)
                    .setCancelText(R.string.cancel_tips)
                    .setSureText(R.string.delete_tips)
                    .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                deleteLastSegment();
                                VideoSDK.getInstance().reportEvent(1, 35);
                            }
                        }
                    }).create(true);
        }
        deleteDialog.show();
    }

    /**
     * Pauses the segment being captured and shows the back, delete and complete controls. It does
     * nothing unless recording && !paused, so it is safe to call again from onRecordComplete.
     */
    @Override
    public void onRecordStart() {
        if (!recording || paused) {
            return;
        }
        pauseRecording();
        // 处于录制状态, 显示删除和完成按键
        backView.setVisibility(View.VISIBLE);
        optionView.setButtonsVisibility(false, getPartsCount() > 0, frontCamera);
        updateCompleteButton();
    }

    public final void launchPublish(String videoPath, String coverPath) {
        VideoLauncher.startVideoPreProcess(this, videoPath, coverPath, hasMusicSelection, currentMusicId,
                releaseSource, topicId, topicName, bgmStartTime, bgmPath);
    }

    /**
     * The cover path is derived from the video path, e.g. ".../a.mp4" becomes ".../a.jpg". On a
     * nonzero start result the listener is detached and recording stays false. When music is set,
     * the first segment plays the saved range and later ones resume it.
     */
    public final void startRecording() {
        if (recorder == null) {
            recorder = TXUGCRecord.getInstance(getApplicationContext());
        }
        recorder.setRecordSpeed(recordSpeed);
        String videoPath = TCEditerUtil.getRecordVideoPath();
        String partsPath = TCEditerUtil.getRecordPartDir();
        String coverPath = videoPath.replace(".mp4", ".jpg");
        if (recorder.startRecord(videoPath, partsPath, coverPath) != 0) {
            recorder.setVideoRecordListener(null);
            recorder.stopRecord();
            return;
        }
        recording = true;
        paused = false;
        if (!TextUtils.isEmpty(bgmPath)) {
            bgmDuration = recorder.setBGM(bgmPath);
            if (firstBgmPlay) {
                firstBgmPlay = false;
                recorder.playBGMFromTime((int) bgmStartTime, (int) bgmEndTime);
            } else {
                recorder.resumeBGM();
            }
            lastBgmPath = bgmPath;
        }
    }

    /**
     * The icon is updated with the state from before the flip, then the flag is toggled to match
     * the torch.
     */
    @Override
    public void onFlashClick() {
        if (recorder != null) {
            recorder.toggleTorch(!flashOn);
        }
        optionView.updateFlashIcon(flashOn);
        flashOn = !flashOn;
    }

    /**
     * Stops playback and marks the next segment to start from the saved range; it does nothing
     * when no music is confirmed.
     */
    public final void resetBgmPlayback() {
        if (!TextUtils.isEmpty(bgmPath)) {
            if (null != recorder) {
                firstBgmPlay = true;
                recorder.stopBGM();
            }
        }
    }

    /**
     * Once the total length has reached maxDurationMs, the press composes the video instead of
     * recording. Otherwise it resumes when segments exist within the current recording, or starts
     * a new recording.
     */
    @Override
    public void onRecordEnd() {
        if (isMaxDurationReached()) {
            // 录制时长达到上限
            // 通知SDK合成视频
            stopRecordAndCompose();
            return;
        }
        backView.setVisibility(View.GONE);
        optionView.setButtonsVisibility(true, getPartsCount() > 0, frontCamera);
        if (recording && getPartsCount() != 0) {
            resumeRecording();
        } else {
            startRecording();
        }
    }

    /**
     * 合成视频
     */
    public void stopRecordAndCompose() {
        showComposeLoading();
        if (recorder != null) {
            recorder.pauseBGM();
            recorder.stopRecord();
        }
        paused = false;
    }

    /**
     * The bitmap is chosen by filterIndex, not by newFilter, which is only the tip text. Callers
     * must set filterIndex first.
     */
    public final void applyFilter(String newFilter, boolean showToast) {
        if (showToast) {
            if (filterTips == null) {
                filterTips = new FilterTipsView(this);
            }
            filterTips.showTips(newFilter);
        }
        Bitmap filter = FilterBitmap.getFilterBitmap(filterIndex);
        if (recorder != null) {
            recorder.setFilter(filter);
        }
    }

    /**
     * The dialog is reused across downloads and reset to 0 before it is shown.
     */
    @Override
    public void onDownloadStart() {
        if (progressDialog == null) {
            progressDialog = new AppProgressDialog.Builder(this).build();
        }
        progressDialog.setProgress(0);
        progressDialog.show();
    }

    public final void seekBgmToLastPart() {
        try {
            // “mBgmPartBytesList”变量实际上保存的是每个part录制时，背景音的播放位置。
            Field field = recorder.getClass().getDeclaredField("mBgmPartBytesList");
            field.setAccessible(true);
            CopyOnWriteArrayList<Long> list = (CopyOnWriteArrayList<Long>) field.get(recorder);
            if (!WK.isCollectionEmpty(list)) {
                long bytes = list.get(list.size() - 1);
                TXCUGCBGMPlayer.getInstance().seekBytes(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPicClick() {
        VideoLauncher.startVideoChooserWithTopic(this, releaseSource, topicId, topicName);
    }

    /**
     * Stores the range as the saved BGM range, which startRecording later plays for the first
     * segment.
     */
    public final void playBgmRange(long start, long end) {
        if (null != recorder) {
            bgmStartTime = start;
            bgmEndTime = end;
            recorder.playBGMFromTime((int) start, (int) end);
        }
    }

    /**
     * The complete button turns selected once the total recorded length reaches the SDK's record
     * timeout; onComplete receives this as isSelected.
     */
    public final void updateCompleteButton() {
        float recordDuration = recorder.getPartsManager().getDuration();
        optionView.setCompleteSelected(recordDuration >= VideoSDK.getInstance().getRecordTimeoutMs());
    }

    /**
     * A tap closes the beautify or music panel; while the cutter is open the tap is ignored.
     */
    @Override
    public void onTap() {
        if (beautifyPanel != null && beautifyPanel.isShown()) {
            hideBeautifyPanel();
        } else if (musicPanel != null && musicPanel.isShown()) {
            hideMusicPanel();
        } else if (musicCutterPanel != null && musicCutterPanel.isShown()) {
            //panel open, do nothing
        }
    }

    /**
     * Hides the progress dialog but keeps it for the next download.
     */
    @Override
    public void onDownloadError(String message) {
        dismissProgressDialog(false);
        ToastUtil.showResToast(R.string.download_music_fail);
        musicPanel.release();
    }

    /**
     * Inflated once. On selection: netType 1 downloads the track and its result arrives in
     * onFinish; 0 removes the music and clears all BGM state; -1 applies the URL directly; any
     * other value opens the local music chooser.
     */
    @Override
    public void onMusicClick() {
        if (musicPanel == null) {
            musicPanelStub.inflate();
            musicPanel = findViewById(R.id.music_panel_view);
            musicPanel.setFromRecord(true);
            musicPanel.setMusicItemClickListener(new AbstractFilterAdapter.FilterItemClickListener<MusicGroup.MusicBean>() {
                @Override
                public void onItemClick(MusicGroup.MusicBean bean, int position) {
                    // Only netType 1 and -1 items reopen the cutter on a click, using the
                    // confirmed track and saved start time, and then reapply it.
                    if ((bean.netType != 1) && (bean.netType != -1)) {
                        return;
                    }
                    hideMusicPanel();
                    showMusicCutter(bgmPath, "", bgmDuration, bgmStartTime);
                    onFinish(bgmPath, currentMusicId);
                }

                @Override
                public void onItemSelected(MusicGroup.MusicBean bean, int position) {
                    if (bean.netType == 1) {
                        MusicDownLoadManager.getInstance().downloadMusic(bean.music_name, bean.music_url, position, bean.music_id);
                    } else if (bean.netType == 0) {
                        currentMusicId = "0";
                        musicPanel.setControlsEnabled(true, false);
                        if (recorder != null) {
                            recorder.setBGM("");
                            clearRecordState();
                        }
                    } else if (bean.netType == -1) {
                        onFinish(bean.music_url, bean.music_id);
                    } else { //选择本地音乐
                        VideoLauncher.startMusicChooser(VideoRecordActivity.this);
                    }
                }
            });
            musicPanel.setVolumeChangeListener(new MusicPanelView.VolumeChangeListener() {
                @Override
                public void onVolumeChanged(float volume, boolean isBgmVolume) {
                    if (recorder != null) {
                        if (isBgmVolume) {
                            recorder.setBGMVolume(volume);
                        } else {
                            recorder.setMicVolume(volume);
                        }
                    }
                }
            });
            //初始状态
            musicPanel.setControlsEnabled(true, false);
        }
        optionView.setVisibility(View.GONE);
        musicPanel.setVisibility(View.VISIBLE);
    }

    /**
     * For the video request, one result code deletes all segments and exits; the other, when no
     * segments remain, resets the progress bar and buttons and sets firstBgmPlay.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == VideoLauncher.REQUEST_CODE_VIDEO) {
            if (resultCode == VideoLauncher.REQUEST_CODE_VIDEO) {
                // 重置状态且退出当前页面
                TXUGCRecord.getInstance(getApplicationContext()).getPartsManager().deleteAllParts();
                finish();
            } else if (resultCode == VideoLauncher.REQUEST_CODE_RESERVED) {
                if (getPartsCount() == 0) {
                    firstBgmPlay = true;
                    optionView.resetProgress();
                    optionView.setButtonsVisibility(false, false, frontCamera);
                }
            }
        } else if (requestCode == VideoLauncher.REQUEST_CODE_MUSIC) {
            if (resultCode == VideoLauncher.REQUEST_CODE_MUSIC) {
                String videoUrl = data.getStringExtra("key_native_music_path");
                String musicTitle = data.getStringExtra("key_native_music_name");
                String mid = Md5Util.md5Hex(videoUrl);
                long musicDuration = data.getLongExtra("key_native_music_duration", 0);
                // Example: a 20000 ms track is at least 15000 ms, so the cutter opens with a
                // preview; a 10000 ms track is applied at once. A track already selected opens the
                // cutter at its saved start time.
                if (musicDuration >= DEFAULT_MAX_DURATION_MS) {
                    hideMusicPanel();
                    showMusicCutter(videoUrl, musicTitle, musicDuration, currentMusicId.equals(mid) ? bgmStartTime : 0);
                    applyBgmSelection(videoUrl, mid);
                } else {
                    MusicDataManager.getInstance().addRecent(videoUrl, musicTitle);
                    onFinish(videoUrl, mid);
                    musicPanel.showLocalMusic();
                }
            }
        }
    }

    /**
     * Closes the open panel first. With the cutter open, restoreBgm reverts any preview track and
     * returns to the music panel.
     */
    @Override
    public void onBackPressed() {
        if (beautifyPanel != null && beautifyPanel.isShown()) {
            hideBeautifyPanel();
        } else if (musicPanel != null && musicPanel.isShown()) {
            hideMusicPanel();
        } else if (musicCutterPanel != null && musicCutterPanel.isShown()) {
            restoreBgm();
        } else {
            exitOrConfirm();
        }
    }

    /**
     * The topic id and name are kept only as a pair: if either is empty, both become "". All
     * leftover segments are deleted at startup. permissionManager must exist before onStart calls
     * checkPermissions.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        releaseSource = getIntent().getStringExtra("key_release_source");
        topicId = getIntent().getStringExtra("key_topic_id");
        topicName = getIntent().getStringExtra("key_topic_name");
        if (WK.isTextEmpty(releaseSource)) {
            releaseSource = "";
        }
        if (WK.isTextEmpty(topicId) || WK.isTextEmpty(topicName)) {
            topicId = "";
            topicName = "";
        }
        loadFilterNames();
        initView();
        initListeners();

        // 初始化录制
        recorder = TXUGCRecord.getInstance(BaseApp.application);
        recorder.setVideoRecordListener(this);

        // 初始化删除分片
        recorder.getPartsManager().deleteAllParts();

        //请求权限
        permissionManager = new PermissionManager(this);

        // 进入录制页上报事件
        VideoSDK.getInstance().reportEvent(3, 20);
    }

    /**
     * Removes the download listener, cancels pending music requests and releases the recorder, so
     * no callbacks reach this activity after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        MusicDownLoadManager.getInstance().removeListener(this);
        MusicDataManager.getInstance().clearRecent();
        OkHttpUtils.getInstance().cancelTag(MusicDataManager.TAG);

        releaseRecorder();

        dismissProgressDialog(true);
        filterTips = null;

        // 权限管理
        permissionManager = null;
        dismissPermissionDialog(true);
    }

    /**
     * Hides the filter tip and stops the cutter animation while the screen is not in front;
     * startCameraPreview restarts the animation.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != filterTips) {
            filterTips.dismiss();
        }
        if (null != musicCutterPanel && musicCutterPanel.isShown()) {
            musicCutterPanel.stopAnimation();
        }
    }

    /**
     * onRecordStart runs first to pause any segment still being captured. On error only recording
     * is cleared; on success the state is reset and the video and cover paths go to the publish
     * flow.
     */
    @Override
    public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
        // 录制完成，先暂停录制并刷新按钮状态
        onRecordStart();

        if (result.retCode < 0) {
            recording = false;
            Log.d(TAG, "record complete error:" + result.descMsg);
        } else {
            recording = false;
            paused = false;
            optionView.resetRecordButton();
            launchPublish(result.videoPath, result.coverPath);
        }
        dismissLoadingDialog();
    }

    /**
     * Event code 1 drops the last part when the progress view is not empty; codes 3 and 4 show the
     * camera error and close the screen.
     */
    @Override
    public void onRecordEvent(int event, Bundle param) {
        if (event == 1) {
            if (!optionView.isProgressEmpty() && recorder != null) {
                recorder.getPartsManager().deleteLastPart();
            }
        } else if (event == 3 || event == 4) {
            ToastUtil.showResToast(R.string.open_camera_error);
            finish();
        }
    }

    /**
     * milliSecond is the total recorded length; at maxDurationMs the compose loading dialog
     * appears while the recorder finishes.
     */
    @Override
    public void onRecordProgress(long milliSecond) {
        if (null != optionView) {
            optionView.setProgress((int) milliSecond);
            if (milliSecond >= maxDurationMs) {
                showComposeLoading();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Adds the change in scale factor since the last event, clamps to 0..1 and scales by the
     * camera maximum. Example: factor 1.0 to 1.2 adds 0.2; with currentZoom 0.35 and maxZoom 10,
     * ratio 3.5 rounds to zoom 4. It returns false when the camera reports maxZoom 0.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        int maxZoom = recorder.getMaxZoom();
        if (maxZoom == 0) {
            Log.d(TAG, "camera not support zoom");
            return false;
        }
        float factor = detector.getScaleFactor() - lastScaleFactor;
        currentZoom += factor;
        lastScaleFactor = detector.getScaleFactor();

        if (currentZoom < 0) {
            currentZoom = 0;
        }
        if (currentZoom > 1f) {
            currentZoom = 1;
        }
        float ratio = (currentZoom * maxZoom);

        int v = Math.round(ratio);
        recorder.setZoom(v);
        return false;
    }

    /**
     * Sets the baseline so the first onScale of a gesture adds only the change since the fingers
     * went down.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        lastScaleFactor = detector.getScaleFactor();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    @Override
    public void onStart() {
        super.onStart();
        checkPermissions();
    }

    /**
     * The preview always stops; the segment is paused only if one is being captured, so a pause
     * already in place is not repeated.
     */
    @Override
    public void onStop() {
        super.onStop();
        pauseCamera();
        // 重置录制按钮
        optionView.resetRecordButton();
        if (!recording || paused) {
            return;
        }
        pauseRecording();
    }

    /**
     * Two or more pointers go to the pinch-zoom detector, one pointer to RecordGesture for swipes
     * and taps; returning true keeps all touches on the mask.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == maskView) {
            if (event.getPointerCount() >= 2) {
                scaleDetector.onTouchEvent(event);
            } else {
                gesture.handleTouch(event);
            }
        }
        return true;
    }

    /**
     * Receives finished downloads and direct selections. A new id resets the range to the whole
     * track, e.g. a 30000 ms track gives 0 to 30000; the same id keeps the saved range. The track
     * then plays as a non-preview and becomes the selection.
     */
    @Override
    public void onFinish(String path, String musicId) {
        dismissProgressDialog(false);
        if (null != recorder) {
            bgmPath = path;
            bgmDuration = recorder.setBGM(bgmPath);
            if (!currentMusicId.equals(musicId)) {
                // 初始化背景音起止时间
                bgmStartTime = 0;
                bgmEndTime = bgmDuration;
            }
            playBgmFromTime(bgmStartTime, bgmEndTime, false);
            hasMusicSelection = true;
            currentMusicId = musicId;
            musicPanel.setControlsEnabled(false, true);
        }
    }

    @Override
    public void onProgress(int progress) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(progress);
        }
    }

    /**
     * Updates only the selection state; the recorder's BGM is not changed here.
     */
    public final void applyLocalMusic(String musicPath, String musicId, long musicDuration) {
        bgmDuration = (int) musicDuration;
        bgmPath = musicPath;
        hasMusicSelection = true;
        currentMusicId = musicId;
        musicPanel.setControlsEnabled(false, true);
    }

    /**
     * If the minimum length is not reached, a centered short-recording toast appears; otherwise
     * recording stops and the video is composed.
     */
    @Override
    public void onComplete(boolean isSelected) {
        if (!isSelected) {
            ToastUtil.showResToastCentered(R.string.record_short_tips, true);
        } else {
            stopRecordAndCompose();
        }
    }

    /**
     * Runs when the cutter is cancelled: puts the confirmed track, or none, back into the recorder
     * after the cutter's preview track, then reopens the music panel playing the saved range.
     */
    public final void restoreBgm() {
        if (null != recorder) {
            if (!WK.isTextEmpty(bgmPath)) {
                recorder.setBGM(bgmPath);
            } else {
                recorder.setBGM("");
            }
        }
        resetMusicState(bgmStartTime, bgmEndTime);
    }

    /**
     * A camera switch turns the torch off, so the flag is cleared, and the flash button is hidden
     * for the front camera.
     */
    @Override
    public void onSwitchCamera() {
        frontCamera = !frontCamera;
        flashOn = false;//切换摄像头时重置闪光灯
        optionView.setFlashHidden(frontCamera);
        if (null != recorder) {
            recorder.switchCamera(frontCamera);
        }
    }

    /**
     * Refuses to run while a segment is being captured. Removing the last segment also clears
     * recording and paused, so the next press of the record button starts a fresh recording.
     */
    public final void deleteLastSegment() {
        if (recording && !paused) {
            return;
        }
        optionView.getProgressView().undoClip();
        recorder.getPartsManager().deleteLastPart();
        if (getPartsCount() == 0) {
            recording = false;
            paused = false;
            optionView.setButtonsVisibility(false, false, frontCamera);
        }
        updateCompleteButton();
    }
}
