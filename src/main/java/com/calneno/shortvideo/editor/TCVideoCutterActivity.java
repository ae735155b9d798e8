package com.calneno.shortvideo.editor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.BaseActivity;
import com.calneno.shortvideo.base.VideoLauncher;
import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.utils.ToastUtil;
import com.calneno.shortvideo.utils.WK;
import com.calneno.shortvideo.widget.VideoWorkProgressFragment;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;

/**
 * Trims a video picked from the album: the start and end bars choose the range (at most
 * VideoSDK's max duration when set, at least its minimum record length), "next" processes that
 * range into TCVideoEditerWrapper and opens the editor. The editor's result is passed back.
 */
public class TCVideoCutterActivity extends BaseActivity implements TXVideoEditer.TXVideoProcessListener {

    public String videoPath;
    public String releaseSource;
    public String topicId;
    public String topicName;

    public TXVideoEditConstants.TXVideoInfo videoInfo;
    public TXVideoEditer videoEditer;
    public long startTime;
    public long endTime;

    public SeekBar startBar;
    public SeekBar endBar;
    public TextView rangeText;
    public TextView nextText;
    public VideoWorkProgressFragment progressFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_cutter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoPath = getIntent().getStringExtra(VideoLauncher.KEY_VIDEO_EDITOR_PATH);
        releaseSource = getIntent().getStringExtra(VideoLauncher.KEY_RELEASE_SOURCE);
        topicId = getIntent().getStringExtra(VideoLauncher.KEY_TOPIC_ID);
        topicName = getIntent().getStringExtra(VideoLauncher.KEY_TOPIC_NAME);
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtil.showResToast(R.string.video_file_not_exist);
            finish();
            return;
        }
        findViewById(R.id.cutter_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rangeText = findViewById(R.id.cutter_range_tv);
        nextText = findViewById(R.id.cutter_next_tv);
        nextText.setEnabled(false);
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCut();
            }
        });
        startBar = findViewById(R.id.cutter_start_sb);
        endBar = findViewById(R.id.cutter_end_sb);
        SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setRange(startBar.getProgress(), endBar.getProgress(), seekBar == startBar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(rangeListener);
        endBar.setOnSeekBarChangeListener(rangeListener);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final TXVideoEditConstants.TXVideoInfo info = TXVideoInfoReader.getInstance().getVideoFileInfo(videoPath);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onVideoInfoLoaded(info);
                    }
                });
            }
        }).start();
    }

    /**
     * Without info the video can't be edited and the screen closes.
     */
    public void onVideoInfoLoaded(TXVideoEditConstants.TXVideoInfo info) {
        if (isFinishing()) {
            return;
        }
        if (info == null || info.duration <= 0) {
            ToastUtil.showResToast(R.string.media_error_tips);
            finish();
            return;
        }
        videoInfo = info;
        startBar.setMax((int) info.duration);
        endBar.setMax((int) info.duration);
        setRange(0, info.duration, true);
        nextText.setEnabled(true);
    }

    /**
     * Keeps start before end and the span within the max duration; the bar not being moved gives
     * way. Example: max 15000 on a 60000 clip with 0..15000, moving start to 20000 pulls end to
     * 35000.
     */
    public void setRange(long start, long end, boolean startMoved) {
        long duration = videoInfo.duration;
        long max = VideoSDK.getInstance().getMaxDuration() > 0 ? VideoSDK.getInstance().getMaxDuration() : duration;
        start = Math.max(0, Math.min(start, duration));
        end = Math.max(0, Math.min(end, duration));
        if (startMoved) {
            if (end < start) {
                end = start + max;
            }
            end = Math.min(Math.min(end, start + max), duration);
        } else {
            if (start > end) {
                start = end - max;
            }
            start = Math.max(Math.max(start, end - max), 0);
        }
        startTime = start;
        endTime = end;
        startBar.setProgress((int) start);
        endBar.setProgress((int) end);
        rangeText.setText(getString(R.string.cutter_range_format,
                WK.formatDuration(start / 1000), WK.formatDuration(end / 1000), (end - start) / 1000));
    }

    /**
     * A range shorter than the minimum record length is refused with a toast.
     */
    public void startCut() {
        if (endTime - startTime < VideoSDK.getInstance().getRecordTimeoutMs()) {
            ToastUtil.showToast(getString(R.string.video_duration_error_tips, VideoSDK.getInstance().getRecordTimeoutMs() / 1000));
            return;
        }
        TCVideoEditerWrapper wrapper = TCVideoEditerWrapper.getInstance();
        wrapper.clear();
        videoEditer = new TXVideoEditer(this);
        videoEditer.setVideoPath(videoPath);
        wrapper.setEditer(videoEditer);
        wrapper.setTXVideoInfo(videoInfo);
        wrapper.setCutterTime(startTime, endTime);
        videoEditer.setCutFromTime(startTime, endTime);

        progressFragment = VideoWorkProgressFragment.newInstance(getString(R.string.video_handle_tips));
        progressFragment.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCut();
            }
        });
        progressFragment.show(getSupportFragmentManager(), VideoWorkProgressFragment.TAG);
        videoEditer.setVideoProcessListener(this);
        videoEditer.processVideo();
    }

    public void cancelCut() {
        if (progressFragment != null) {
            progressFragment.dismiss();
        }
        if (videoEditer != null) {
            videoEditer.setVideoProcessListener(null);
            videoEditer.cancel();
        }
        TCVideoEditerWrapper.getInstance().clear();
    }

    @Override
    public void onProcessProgress(final float progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressFragment != null) {
                    progressFragment.setProgress((int) (progress * 100));
                }
            }
        });
    }

    @Override
    public void onProcessComplete(final TXVideoEditConstants.TXGenerateResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressFragment != null) {
                    progressFragment.dismiss();
                }
                if (result.retCode == TXVideoEditConstants.GENERATE_RESULT_OK) {
                    VideoLauncher.startVideoEditor(TCVideoCutterActivity.this, videoPath, false, "",
                            releaseSource, topicId, topicName, 0, "", false);
                } else {
                    ToastUtil.showResToast(R.string.handle_video_error);
                }
            }
        });
    }

    /**
     * The editor's result codes 111 and 112 go back to the chooser, and this screen closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VideoLauncher.REQUEST_CODE_VIDEO) {
            if (resultCode == VideoLauncher.REQUEST_CODE_VIDEO || resultCode == VideoLauncher.REQUEST_CODE_RESERVED) {
                setResult(resultCode);
            }
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoEditer != null && progressFragment != null && progressFragment.isAdded()) {
            cancelCut();
        }
    }
}
