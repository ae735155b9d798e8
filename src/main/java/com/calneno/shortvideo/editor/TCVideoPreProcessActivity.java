/*
 * Takes a video path from the launching intent, reads the file's info on a background thread, then
 * runs the editor's preprocessing while generating one 100x100 thumbnail per whole second of
 * video, and opens the editor page when that succeeds. LoadVideoRunnable reports to
 * VideoMainHandler, which on the UI thread either starts processing or shows an error. The
 * TXVideoEditer, the video info and the thumbnails are shared through the TCVideoEditerWrapper
 * singleton, which is cleared on entry and on cancel. The cancel button, a ringing or off-hook
 * call, onPause and a failed result all go through cancelAndFinish. The cancelled flag makes the
 * handler and the completion callback ignore anything that arrives afterwards.
 */
package com.calneno.shortvideo.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;
import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.BaseActivity;
import com.calneno.shortvideo.base.VideoLauncher;
import com.calneno.shortvideo.helper.CommonPhoneStateListener;
import com.calneno.shortvideo.utils.TCFileUtil;
import com.calneno.shortvideo.utils.ToastUtil;
import com.calneno.shortvideo.widget.VideoWorkProgressFragment;

import java.lang.ref.WeakReference;

public class TCVideoPreProcessActivity extends BaseActivity implements TXVideoEditer.TXVideoProcessListener, CommonPhoneStateListener.PhoneStateEvent {

    /**
     * Created in onCreate and also stored in the TCVideoEditerWrapper singleton; it stays null
     * when onCreate returns early on an empty path, which is why cancelAndFinish null-checks it.
     */
    private TXVideoEditer videoEditer;

    private String videoPath;

    private VideoWorkProgressFragment progressFragment;

    /**
     * Set by cancelAndFinish or right after launching the next page. Once true, cancelAndFinish
     * returns at once, and handler messages and completion results are dropped.
     */
    private boolean cancelled;

    /**
     * Created on the UI thread in onCreate, so it is bound to the main looper and messages posted
     * from the load thread run on the UI thread.
     */
    VideoMainHandler handler;

    /**
     * Deleted only after processing succeeds.
     */
    private String thumbPath;

    /**
     * This field, the music fields and the topic fields are read from the intent only so that
     * launchNextPage can forward them.
     */
    private boolean recordSelectMusic;

    private String musicId;

    //背景音乐地址
    private String musicPath;

    //背景音乐播放点
    private long bgmStartTime;

    /**
     * 手机状态监听
     */
    private CommonPhoneStateListener phoneStateListener = null;

    /**
     * Runs on loadThread and holds the activity weakly, so an activity that has finished can still
     * be collected while the file is read.
     */
    public static class LoadVideoRunnable implements Runnable {

        private WeakReference<TCVideoPreProcessActivity> activityRef;

        public LoadVideoRunnable(TCVideoPreProcessActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (null == activityRef || null == activityRef.get()) {
                return;
            }
            // The referent is read again and checked again because it can be cleared after the
            // check above.
            TCVideoPreProcessActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }
            TXVideoEditConstants.TXVideoInfo info = TXVideoInfoReader.getInstance().getVideoFileInfo(activity.videoPath);
            if (null == info) {
                activity.handler.sendEmptyMessage(VideoMainHandler.MSG_FAILED);
                return;
            }
            // The info must be stored before MSG_SUCCESS is posted, because processVideo reads the
            // duration back from the wrapper.
            TCVideoEditerWrapper.getInstance().setTXVideoInfo(info);
            activity.handler.sendEmptyMessage(VideoMainHandler.MSG_SUCCESS);
        }
    }

    private Thread loadThread;

    public static class VideoMainHandler extends Handler {
        private WeakReference<TCVideoPreProcessActivity> activityRef;
        private static final int MSG_SUCCESS = 0;
        private static final int MSG_FAILED = -1;

        public VideoMainHandler(TCVideoPreProcessActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TCVideoPreProcessActivity activity = activityRef.get();
            // The cancelled check stops a load result that arrives after a pause, a call or the
            // cancel button from starting processing or finishing a second time.
            if (null == activity || activity.cancelled) {
                return;
            }
            // MSG_SUCCESS starts processing, and MSG_FAILED shows an error and finishes. Any other
            // code does nothing here.
            switch (msg.what) {
                case MSG_SUCCESS:
                    activity.startProcessing();
                    break;
                case MSG_FAILED:
                    ToastUtil.showResToast(R.string.video_file_not_exist);
                    activity.cancelAndFinish();
                    break;
                default:
                    break;
            }
        }
    }

    private String releaseSource;
    private String topicId;
    private String topicName;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pre_process_video;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        releaseSource = getIntent().getStringExtra("key_release_source");
        topicId = getIntent().getStringExtra("key_topic_id");
        topicName = getIntent().getStringExtra("key_topic_name");
        // Clearing first drops any editor, info and thumbnails left from an earlier session before
        // this one stores its own.
        TCVideoEditerWrapper.getInstance().clear();
        videoPath = getIntent().getStringExtra("key_video_editor_path");
        thumbPath = getIntent().getStringExtra("video_thumb_path");
        recordSelectMusic =
                getIntent().getBooleanExtra("key_record_select_music", false);
        musicId = getIntent().getStringExtra("key_music_id");
        musicPath = getIntent().getStringExtra("key_music_path");
        bgmStartTime = getIntent().getLongExtra("key_bgm_start_time", 0);
        // When the path is empty, the method returns before the editor and handler exist, so later
        // calls must allow for both being null.
        if (TextUtils.isEmpty(videoPath)) {
            //当前文件无法找到
            ToastUtil.showResToast(R.string.video_file_not_exist);
            finish();
            return;
        }

        videoEditer = new TXVideoEditer(this);
        videoEditer.setVideoPath(videoPath);
        TCVideoEditerWrapper.getInstance().setEditer(videoEditer);
        // The dialog is shown before loading starts, so the user can cancel while the file is
        // still being read.
        showProgressDialog();

        // Call listening starts before loading, so a call that arrives during the read also
        // aborts.
        listenPhoneState();

        handler = new VideoMainHandler(this);
        // File info is read off the UI thread. The result comes back only through handler, which
        // is assigned just above so the runnable never sees it null.
        loadThread = new Thread(new LoadVideoRunnable(this));
        loadThread.start();
    }

    private void startProcessing() {
        processVideo();
    }

    private void listenPhoneState() {
        // The null check keeps the listener from being registered twice.
        if (null == phoneStateListener) {
            phoneStateListener = new CommonPhoneStateListener(this);
            TelephonyManager manager = (TelephonyManager) getApplicationContext().
                    getSystemService(Context.TELEPHONY_SERVICE);
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void showProgressDialog() {
        // The fragment is built once and reused, and its cancel button routes through
        // cancelAndFinish. Progress is reset to 0 on every show.
        if (null == progressFragment) {
            progressFragment =
                    VideoWorkProgressFragment.newInstance(getString(R.string.video_handle_tips));
            progressFragment.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelAndFinish();
                }
            });
        }
        progressFragment.setProgress(0);
        progressFragment.show(getSupportFragmentManager(), VideoWorkProgressFragment.TAG);
    }

    /**
     * Must run only after LoadVideoRunnable has stored the video info in the wrapper, which
     * MSG_SUCCESS guarantees.
     */
    private void processVideo() {
        progressFragment.setProgress(0);
        videoEditer.setVideoProcessListener(this);
        // The cast binds to duration before the division, so this is whole seconds. For example,
        // 15800 ms gives 15 thumbnails, and anything under 1000 ms gives 0.
        int videoShowCount =
                (int) TCVideoEditerWrapper.getInstance().getTXVideoInfo().duration / 1000;
        TXVideoEditConstants.TXThumbnail thumbnail = new TXVideoEditConstants.TXThumbnail();
        thumbnail.count = videoShowCount;
        thumbnail.width = 100;
        thumbnail.height = 100;
        videoEditer.setThumbnail(thumbnail);
        videoEditer.setThumbnailListener(thumbnailListener);
        videoEditer.processVideo();
    }

    /**
     * Each generated thumbnail is stored in the wrapper, keyed by its time in milliseconds.
     */
    private TXVideoEditer.TXThumbnailListener thumbnailListener = new TXVideoEditer.TXThumbnailListener() {
        @Override
        public void onThumbnail(int index, long timeMs, Bitmap bitmap) {
            TCVideoEditerWrapper.getInstance().addThumbnailBitmap(timeMs, bitmap);
        }
    };

    /**
     * Works once only. The finish() at the end triggers onPause, which calls back here and returns
     * immediately because the flag is already set.
     */
    private void cancelAndFinish() {
        if (cancelled) {
            return;
        }
        cancelled = true;
        if (progressFragment != null) {
            progressFragment.dismiss();
        }
        TCVideoEditerWrapper.getInstance().clear();
        if (videoEditer != null) {
            videoEditer.cancel();
        }
        finish();
    }

    /**
     * The editor reports progress as a fraction from 0 to 1, so 0.42 shows as 42. runOnUiThread is
     * used because the fragment must be updated on the UI thread.
     */
    @Override
    public void onProcessProgress(final float progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressFragment.setProgress((int) (progress * 100));
            }
        });
    }

    @Override
    public void onProcessComplete(final TXVideoEditConstants.TXGenerateResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The isAdded check covers the case where cancelAndFinish has already dismissed
                // the dialog.
                if (progressFragment != null && progressFragment.isAdded()) {
                    progressFragment.dismiss();
                }

                if (result.retCode == TXVideoEditConstants.GENERATE_RESULT_OK) {
                    if (!cancelled) {
                        TCFileUtil.deleteFile(thumbPath);
                        launchNextPage();
                        // Set after launching, so the onPause caused by the next page covering
                        // this one returns early instead of clearing the wrapper and cancelling
                        // the editor. finish() is not called here, which keeps this activity alive
                        // to receive onActivityResult.
                        cancelled = true;
                    }
                } else if (!cancelled) {
                    // On failure, the SDK's own descMsg text is shown before aborting.
                    Toast.makeText(TCVideoPreProcessActivity.this, result.descMsg, Toast.LENGTH_SHORT).show();
                    cancelAndFinish();
                }
            }
        });
    }

    @Override
    public void onRinging() {
        cancelAndFinish();
    }

    @Override
    public void onOffhook() {
        cancelAndFinish();
    }

    @Override
    public void onIdle() {
    }

    /**
     * Any pause aborts unfinished processing. After a successful launch the flag is already true,
     * so this does nothing.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelAndFinish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // LISTEN_NONE unregisters the call-state listener so no call events reach a destroyed
        // activity.
        if (phoneStateListener != null) {
            TelephonyManager manager = (TelephonyManager) getApplicationContext().
                    getSystemService(Context.TELEPHONY_SERVICE);
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (null != loadThread && !loadThread.isInterrupted() && loadThread.isAlive()) {
            loadThread.interrupt();
            loadThread = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VideoLauncher.REQUEST_CODE_VIDEO) {
            if (resultCode == VideoLauncher.REQUEST_CODE_VIDEO) {
                setResult(VideoLauncher.REQUEST_CODE_VIDEO);
            } else if (resultCode == VideoLauncher.REQUEST_CODE_RESERVED) {
                setResult(VideoLauncher.REQUEST_CODE_RESERVED);
            }
            finish();
        }
    }

    public final void launchNextPage() {
        VideoLauncher.startVideoEditor(this, videoPath, recordSelectMusic,
                musicId, releaseSource, topicId, topicName, bgmStartTime, musicPath, true);
    }
}
