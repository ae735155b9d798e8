/*
 * Runs the short-video editing screen: it takes an editor already loaded by the
 * TCVideoEditerWrapper singleton, loops a preview of the clip, and lets the user pick a filter, a
 * background track and its volume. Music reaches the editor through several paths: downloads,
 * local picks, the music chooser and a range cutter panel. All of them end in playBgm, which stops
 * the preview, applies the track, range and volumes, and restarts playback. The "next" button
 * stops the preview, generates the video into a temp file and saves a thumbnail, then opens the
 * publish screen. The integer playState, shared by the play and generate methods, decides whether
 * stopping or cancelling has anything to do. The activity also listens to phone call state and
 * lifecycle events so that a call or leaving the screen cancels generation and stops playback.
 */
package com.calneno.shortvideo.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.calneno.shortvideo.Md5Util;
import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.AudioFocusBaseActivity;
import com.calneno.shortvideo.base.VideoLauncher;
import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.dialog.AppDialog;
import com.calneno.shortvideo.dialog.AppProgressDialog;
import com.calneno.shortvideo.editor.adapter.AbstractFilterAdapter;
import com.calneno.shortvideo.editor.adapter.FilterAdapter;
import com.calneno.shortvideo.editor.bgm.MusicDataManager;
import com.calneno.shortvideo.editor.bgm.MusicDownLoadManager;
import com.calneno.shortvideo.editor.util.FilterBitmap;
import com.calneno.shortvideo.editor.util.TCEditerUtil;
import com.calneno.shortvideo.helper.CommonPhoneStateListener;
import com.calneno.shortvideo.publish.model.MusicGroup;
import com.calneno.shortvideo.record.view.BeautifyPanelView;
import com.calneno.shortvideo.record.view.FilterTipsView;
import com.calneno.shortvideo.record.view.MusicCutterPanelView;
import com.calneno.shortvideo.record.view.MusicPanelView;
import com.calneno.shortvideo.utils.WK;
import com.calneno.shortvideo.utils.TCFileUtil;
import com.calneno.shortvideo.utils.ToastUtil;
import com.calneno.shortvideo.widget.VideoWorkProgressFragment;

import java.io.IOException;

/**
 * 视频编辑页，完成选乐、音量调节、画面滤镜等处理
 */
public class TCVideoEditorActivity extends AudioFocusBaseActivity
        implements TCVideoEditerWrapper.TXVideoPreviewListenerWrapper, TXVideoEditer.TXVideoGenerateListener,
        CommonPhoneStateListener.PhoneStateEvent, MusicDownLoadManager.MusicDownloadListener {
    /**
     * Built on the first failed generation in onGenerateComplete and then reused for later
     * failures.
     */
    public AppDialog errorDialog;
    //view
    public FrameLayout playerView;
    public RelativeLayout rootView;
    public TextView nextTv;
    public ImageView backIv;
    public TextView filterTv;
    public TextView musicTv;

    public ViewStub beautifyStub;
    public BeautifyPanelView beautifyPanelView;

    public ViewStub musicStub;
    public MusicPanelView musicPanelView;

    public ViewStub cutterStub;
    public MusicCutterPanelView musicCutterPanelView;


    /**
     * Registered for call-state changes in registerPhoneListener; onDestroy unregisters it by
     * listening again with LISTEN_NONE.
     */
    public CommonPhoneStateListener phoneStateListener;

    //editor参数
    public TXVideoEditer editor;
    /**
     * Length in ms of the clip being edited; it bounds preview playback, the generate cut range
     * and the default background-music window.
     */
    public long videoDuration;
    public String outputPath;

    /**
     * When true, backing out of the editor deletes the source video at videoEditorPath.
     */
    public boolean fromRecord = true;

    public FilterTipsView tipsView;

    public String videoEditorPath;
    public String releaseSource;
    public String topicId;
    public String topicName;


    /**
     * When true, the original video track is muted (volume 0) in playBgm and resetBgm, and the
     * music panel's controls are enabled differently.
     */
    public boolean recordSelectMusic;
    /**
     * Id of the current background track: "0" after resetBgm, the music id for catalogue tracks,
     * or the MD5 hex of the file path for local files, so reopening the same file yields the same
     * id and keeps its saved range.
     */
    public String musicId;
    public String musicPath;
    /**
     * bgmStartTime and bgmEndTime hold the saved window, in ms, of the track that plays under the
     * video; they are reused only while musicId matches the chosen track.
     */
    public long bgmStartTime;
    public long bgmEndTime;
    /**
     * Filled by readMusicDuration; it keeps its previous value when the file can't be read.
     */
    public long musicDuration;

    public VideoWorkProgressFragment loadingFragment;
    public AppProgressDialog progressDialog;
    /**
     * True once a track is applied through onFinish or setMusicInfo; while false, the panel's
     * background slider drives the video volume instead.
     */
    public boolean bgmEnabled = false;

    /**
     * Values assigned in this class: 0 after a generate completes or is cancelled, 1 when preview
     * starts, 4 when pausePlay stops it, and 8 while a generate runs; pausePlay also treats 2 and
     * 3 as states to stop.
     */
    public int playState = 0;

    /**
     * Set just before returning from the local music chooser with a long track, so the next
     * onResume leaves the cutter panel's animation alone once.
     */
    public boolean skipNextResume = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_editor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        releaseSource = getIntent().getStringExtra("key_release_source");
        topicId = getIntent().getStringExtra("key_topic_id");
        topicName = getIntent().getStringExtra("key_topic_name");

        videoEditorPath = getIntent().getStringExtra("key_video_editor_path");

        recordSelectMusic = getIntent().getBooleanExtra("key_record_select_music", false);
        musicId = getIntent().getStringExtra("key_music_id");
        musicPath = getIntent().getStringExtra("key_music_path");
        bgmStartTime = getIntent().getLongExtra("key_bgm_start_time", 0);
        fromRecord = getIntent().getBooleanExtra("key_video_from_record", true);

        //获取editor所有权
        TCVideoEditerWrapper editerWrapper = TCVideoEditerWrapper.getInstance();
        editor = editerWrapper.getEditer();
        if (editor == null || editerWrapper.getTXVideoInfo() == null) {
            ToastUtil.showResToast(R.string.video_editor_error_tips);
            finish();
            return;
        }

        // A trimmed range sets the duration: start 2000 and end 12000 give 10000 ms. When start
        // equals end (for example both 0), the full video duration from the video info is used
        // instead.
        long startTime = editerWrapper.getStartTime();
        long endTime = editerWrapper.getEndTime();
        long duration = endTime - startTime;
        if (duration != 0) {
            videoDuration = duration;
        } else {
            videoDuration = editerWrapper.getTXVideoInfo().duration;
        }
        editor.setCutFromTime(0, videoDuration);

        // initPreview binds the editor to playerView, so initView must run first to look that view
        // up.
        initView();
        initPreview();
        registerPhoneListener();
        // Paired with removeListener in onDestroy so that finished downloads stop calling back
        // into a destroyed activity.
        MusicDownLoadManager.getInstance().addListener(this);
        VideoSDK.getInstance().reportEvent(3, 36);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (phoneStateListener != null) {
            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // The editor is released here as well as in onActivityResult after a successful publish.
        releaseEditor();
        MusicDownLoadManager.getInstance().removeListener(this);
        tipsView = null;
    }

    /**
     * Detaches this activity as the generate listener before releasing the editor, then releases
     * the shared wrapper so the next screen starts fresh.
     */
    public final void releaseEditor() {
        if (editor != null) {
            editor.setVideoGenerateListener(null);
            editor.release();
        }
        TCVideoEditerWrapper.getInstance().release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops preview callbacks and aborts any running generate while the screen is hidden;
        // cancelGenerate does nothing unless playState is 8.
        TCVideoEditerWrapper.getInstance().removePreviewListener(this);
        cancelGenerate();
        pausePlay();
        if (tipsView != null) {
            tipsView.dismiss();
        }
        // The cutter panel's animation gets resumeAnimation on pause and pauseAnimation on resume
        // while that panel is shown.
        if (musicCutterPanelView != null && musicCutterPanelView.isShown()) {
            musicCutterPanelView.resumeAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers for preview callbacks and restarts the preview from 0 each time the screen
        // comes back.
        TCVideoEditerWrapper.getInstance().addPreviewListener(this);
        restartPlay();
        if (musicCutterPanelView != null && musicCutterPanelView.getVisibility() == View.VISIBLE) {
            //刚从本地音乐选择返回时，跳过一次动画暂停
            if (skipNextResume) {
                skipNextResume = false;
                return;
            }
            musicCutterPanelView.pauseAnimation();
        }
    }

    @Override
    public void onPreviewFinished() {
        // Restarting when the preview ends makes the preview loop continuously over the whole
        // clip.
        restartPlay();
    }

    @Override
    public void onPreviewProgress(int time) {

    }

    //合成进度回调
    @Override
    public void onGenerateProgress(float progress) {
        // Posts to the UI thread before touching the fragment; a progress fraction of 0.425
        // becomes (int) 42.5 = 42 percent.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingFragment.setProgress((int) (progress * 100));
            }
        });
    }

    @Override
    public void onGenerateComplete(final TXVideoEditConstants.TXGenerateResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A retCode of 0 counts as success: the thumbnail is saved next, and
                // saveThumbnail's callback closes the loading view and opens the publish screen.
                if (result.retCode == 0) {
                    playState = 0;
                    saveThumbnail();
                } else {
                    dismissLoading();
                    // The dialog is not cancelable, so the user must press its button; only
                    // BUTTON_NEGATIVE closes the editor.
                    if (errorDialog == null) {
                        errorDialog = new AppDialog.Builder(TCVideoEditorActivity.this)
                                .setMessage(R.string.handle_video_error)
                                .setCancelable(false)
                                .setCancelText(R.string.sure_tips)
                                .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (i == DialogInterface.BUTTON_NEGATIVE) {
                                            finish();
                                        }
                                    }
                                })
                                .create(true);
                    }
                    errorDialog.show();
                }
            }
        });
    }

    ///////////////////////////////////////////////
    //                                           //
    //                 View处理                   //
    //                                           //
    ///////////////////////////////////////////////

    private void initView() {
        // Panels come from ViewStubs inflated on first use, so their fields stay null until then
        // and every later use checks for null or runs only from the panel's own callbacks.
        playerView = findViewById(R.id.video_editor_player_view);

        rootView = findViewById(R.id.editor_root_view);
        backIv = findViewById(R.id.editor_back_iv);
        nextTv = findViewById(R.id.editor_next_tv);
        filterTv = findViewById(R.id.editor_filter_tv);
        musicTv = findViewById(R.id.editor_music_tv);

        beautifyStub = findViewById(R.id.editor_beautify_panel_stub);
        musicStub = findViewById(R.id.editor_music_panel_stub);
        cutterStub = findViewById(R.id.editor_music_cutter_panel_stub);

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGenerate();
            }
        });
        filterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inflating on first tap only; later taps just show the existing panel.
                if (beautifyPanelView == null) {
                    beautifyStub.inflate();
                    beautifyPanelView = findViewById(R.id.beautify_panel_view);
                    beautifyPanelView.setBeautifyEnabled(true);
                    beautifyPanelView.setItemClickListener(new AbstractFilterAdapter.FilterItemClickListener<FilterAdapter.FilterBean>() {
                        @Override
                        public void onItemSelected(FilterAdapter.FilterBean filterBean, int index) {
                            // The filter tip is shown only on selection; clicks on an item do
                            // nothing.
                            applyFilter(filterBean.description, index, true);
                        }

                        @Override
                        public void onItemClick(FilterAdapter.FilterBean filterBean, int index) {

                        }
                    });

                }
                setBeautifyVisible(true);
            }
        });
        musicTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicPanelView == null) {
                    musicStub.inflate();
                    musicPanelView = findViewById(R.id.music_panel_view);
                    musicPanelView.setFromRecord(false);
                    musicPanelView.setMusicItemClickListener(new AbstractFilterAdapter.FilterItemClickListener<MusicGroup.MusicBean>() {
                        @Override
                        public void onItemSelected(MusicGroup.MusicBean data, int index) {
                            // netType chooses the action: 1 downloads the track (onFinish runs
                            // when the download completes), 0 removes music, -1 plays a local file
                            // at once, and any other value opens the music chooser.
                            if (data.netType == 1) {
                                MusicDownLoadManager.getInstance().downloadMusic(data.music_name, data.music_url, index, data.music_id);
                            } else if (data.netType == 0) {
                                resetBgm();
                            } else if (data.netType == -1) {
                                //播放本地歌曲
                                onFinish(data.music_url, data.music_id);
                            } else {
                                VideoLauncher.startMusicChooser(TCVideoEditorActivity.this);
                            }
                        }

                        @Override
                        public void onItemClick(MusicGroup.MusicBean data, int index) {
                            // Only downloaded (1) or local (-1) tracks can open the cutter.
                            if (data.netType != 1 && data.netType != -1) {
                                return;
                            }
                            // Picking a different track drops the saved start, so the cutter opens
                            // at 0 rather than at another track's offset.
                            if (!musicId.equals(data.music_id)) {
                                bgmStartTime = 0;
                            }
                            readMusicDuration(musicPath);
                            setMusicPanelVisible(false);
                            showMusicCutter(musicPath, "", data.music_id, musicDuration);
                            onFinish(musicPath, musicId);
                        }
                    });

                    musicPanelView.setVolumeChangeListener(new MusicPanelView.VolumeChangeListener() {
                        @Override
                        public void onVolumeChanged(float progress, boolean isBackgroundMusic) {
                            // With no background track applied, the background slider changes the
                            // video volume; once bgmEnabled is true it controls the track volume.
                            TXVideoEditer editer = TCVideoEditerWrapper.getInstance().getEditer();
                            if (isBackgroundMusic) {
                                if (bgmEnabled) {
                                    editer.setBGMVolume(progress);
                                } else {
                                    editer.setVideoVolume(progress);
                                }
                            } else {
                                editer.setVideoVolume(progress);
                            }
                        }
                    });
                    // The recordSelectMusic flag sets both control states passed to the panel
                    // here; resetBgm and playBgm later pass their own second value.
                    musicPanelView.setControlsEnabled(!recordSelectMusic, recordSelectMusic);

                    //恢复传递来的音乐选择索引
                    musicPanelView.setCurrentSelectMusicId(musicId);
                }
                setMusicPanelVisible(true);
            }
        });

        //外部View，处理点击和显示
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the root view closes whichever panel is open, checking the filter panel
                // first, then the music panel.
                if (beautifyPanelView != null && beautifyPanelView.isShown()) {
                    setBeautifyVisible(false);
                } else if (musicPanelView != null && musicPanelView.isShown()) {
                    setMusicPanelVisible(false);
                } else if (musicCutterPanelView != null && musicCutterPanelView.isShown()) {

                }
            }
        });
    }

    /**
     * Prepares a throwaway MediaPlayer synchronously just to read the track length, then releases
     * it; an IOException leaves musicDuration unchanged.
     */
    public final void readMusicDuration(String path) {
        try {
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(path);
            player.prepare();
            musicDuration = player.getDuration();
            player.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only from the music panel's listener, so musicPanelView is inflated. It clears the
     * track with an empty path and restores the video volume: 0 when recordSelectMusic is true,
     * otherwise the mic slider's value.
     */
    public final void resetBgm() {
        musicId = "0";
        musicPath = "";
        bgmEnabled = false;
        musicPanelView.setControlsEnabled(!recordSelectMusic, false);
        editor.setBGM("");
        editor.setVideoVolume(recordSelectMusic ? 0 : musicPanelView.getMicProgress());
        restartPlay();
    }

    /**
     * Back closes the topmost layer first: the filter panel, then the music panel, then the
     * cutter. Leaving the cutter this way replays the last saved range and discards the unsaved
     * drag.
     */
    public final void handleBack() {
        if (beautifyPanelView != null && beautifyPanelView.isShown()) {
            setBeautifyVisible(false);
        } else if (musicPanelView != null && musicPanelView.isShown()) {
            setMusicPanelVisible(false);
        } else if (musicCutterPanelView != null && musicCutterPanelView.isShown()) {
            resumeMusicCut(bgmStartTime, bgmEndTime);
        } else {
            // Leaving the screen deletes a freshly recorded source, then returns
            // REQUEST_CODE_RESERVED to the caller.
            if (fromRecord) {
                TCFileUtil.deleteFile(videoEditorPath);
            }
            setResult(VideoLauncher.REQUEST_CODE_RESERVED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Each panel hides the top bar controls while shown and restores them when hidden; the three
     * visibility methods differ only in which panel they toggle.
     */
    public final void setBeautifyVisible(boolean visible) {
        beautifyPanelView.setVisibility(visible ? View.VISIBLE : View.GONE);
        backIv.setVisibility(visible ? View.GONE : View.VISIBLE);
        nextTv.setVisibility(visible ? View.GONE : View.VISIBLE);
        filterTv.setVisibility(visible ? View.GONE : View.VISIBLE);
        musicTv.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    public void setMusicCutterVisible(boolean visible) {
        musicCutterPanelView.setVisibility(visible ? View.VISIBLE : View.GONE);
        backIv.setVisibility(visible ? View.GONE : View.VISIBLE);
        nextTv.setVisibility(visible ? View.GONE : View.VISIBLE);
        filterTv.setVisibility(visible ? View.GONE : View.VISIBLE);
        musicTv.setVisibility(visible ? View.GONE : View.VISIBLE);
        // resumeAnimation is called on the cutter whenever it is hidden.
        if (!visible) {
            musicCutterPanelView.resumeAnimation();
        }
    }

    public final void setMusicPanelVisible(boolean visible) {
        musicPanelView.setVisibility(visible ? View.VISIBLE : View.GONE);
        backIv.setVisibility(visible ? View.GONE : View.VISIBLE);
        nextTv.setVisibility(visible ? View.GONE : View.VISIBLE);
        filterTv.setVisibility(visible ? View.GONE : View.VISIBLE);
        musicTv.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /////////////////////////////////////////////////////////////////////////////
    //
    //                      TCVideoEditerWrapper的使用代码
    //
    /////////////////////////////////////////////////////////////////////////////

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A publish screen that reports REQUEST_CODE_VIDEO means the video was handled, so the
        // editor is released and the same code is passed back to this screen's caller.
        if (requestCode == VideoLauncher.REQUEST_CODE_VIDEO && resultCode == VideoLauncher.REQUEST_CODE_VIDEO) {
            releaseEditor();
            setResult(VideoLauncher.REQUEST_CODE_VIDEO);
            finish();
        } else if (requestCode == VideoLauncher.REQUEST_CODE_MUSIC && resultCode == VideoLauncher.REQUEST_CODE_MUSIC) {
            String path = data.getStringExtra("key_native_music_path");
            String name = data.getStringExtra("key_native_music_name");
            long duration = data.getLongExtra("key_native_music_duration", 0);
            String timeStamp = Md5Util.md5Hex(path);
            // A local track at least as long as the clip opens the cutter so a window can be
            // chosen: 60000 ≥ 10000 opens it. A shorter one, such as 8000, is applied directly
            // from 0 and added to the recent list.
            if (duration >= videoDuration) {
                skipNextResume = true;
                setMusicPanelVisible(false);
                showMusicCutter(path, name, timeStamp, duration);
                applyMusic(path, timeStamp);
            } else {
                MusicDataManager.getInstance().addRecent(path, name);
                // The saved start carries over only when the file is the current track; otherwise
                // it restarts at 0 before onFinish compares ids again.
                if (!musicId.equals(timeStamp)) {
                    bgmStartTime = 0;
                }
                onFinish(path, timeStamp);
                musicPanelView.showLocalMusic();
            }
        }
    }

    /**
     * Inflates and wires the cutter once, then reloads it with the given track each call. The
     * initial start is the saved bgmStartTime only when timeStamp equals musicId, otherwise 0.
     */
    public final void showMusicCutter(String path, String musicName, final String timeStamp, long duration) {
        if (musicCutterPanelView == null) {
            cutterStub.inflate();
            musicCutterPanelView = findViewById(R.id.music_cutter_panel_view);
            // The cutter is sized by videoDuration, so the chosen window matches the clip length.
            musicCutterPanelView.setupAdapter(videoDuration, true);
            musicCutterPanelView.setMusicCutterListener(new MusicCutterPanelView.MusicCutterPanelListener() {
                @Override
                public void onRangeChanged(long startTime, long endTime) {
                    // While dragging, only the range changes: an empty path with setBgm false
                    // keeps the track already set and replays with the new window.
                    playBgm("", startTime, endTime, false);
                }

                @Override
                public void onCancel() {
                    resumeMusicCut(bgmStartTime, bgmEndTime);
                }

                @Override
                public void onComplete(String path, String name, long cutDuration, long startTime, long endTime) {
                    // A track that differs from the current one is recorded in the recent list and
                    // becomes the current music without playing; resumeMusicCut below then plays
                    // it.
                    if (!path.equals(musicPath)) {
                        //更新最近列表
                        MusicDataManager.getInstance().addRecent(path, name);
                        setMusicInfo(path, Md5Util.md5Hex(path));
                        musicPanelView.showLocalMusic();
                    }
                    // The confirmed window is saved before resumeMusicCut, which reads these
                    // fields and returns to the music panel.
                    bgmStartTime = startTime;
                    bgmEndTime = endTime;
                    resumeMusicCut(bgmStartTime, bgmEndTime);
                }
            });
        }
        musicCutterPanelView.setMusicInfo(path, musicName, duration, musicId.equals(timeStamp) ? bgmStartTime : 0);
        setMusicCutterVisible(true);
    }

    /**
     * Reuses the saved window for the current track; any other track plays from 0 for one clip
     * length, for example 0–10000.
     */
    public final void applyMusic(String path, String timeStamp) {
        if (timeStamp.equals(musicId)) {
            playBgm(path, bgmStartTime, bgmEndTime, true);
        } else {
            playBgm(path, 0, videoDuration, true);
        }
    }

    /**
     * Hides the cutter, shows the music panel again and replays musicPath over the given window.
     */
    public final void resumeMusicCut(long cutFrom, long cutTo) {
        setMusicCutterVisible(false);
        setMusicPanelVisible(true);
        playBgm(musicPath, cutFrom, cutTo, true);
    }

    /**
     * Common path for every music change: it stops the preview, applies the track, range and
     * volumes, then restarts from 0 so the preview and the music start together.
     */
    public final void playBgm(String path, long start, long end, boolean setBgm) {
        pausePlay();
        if (setBgm) {
            editor.setBGM(path);
        }
        editor.setBGMStartTime(start, end);
        editor.setBGMVolume(musicPanelView.getMusicProgress());
        // With recordSelectMusic the original sound is muted, leaving only the background track.
        editor.setVideoVolume(recordSelectMusic ? 0 : musicPanelView.getMicProgress());
        startPlayFrom(0, videoDuration);
        // Passing true as the second argument marks that a track is active, which the panel uses
        // for its controls.
        musicPanelView.setControlsEnabled(!recordSelectMusic, true);
    }


    @Override
    public void onDownloadStart() {
        // The progress dialog is created once and reset to 0 for each new download.
        if (progressDialog == null) {
            progressDialog = new AppProgressDialog.Builder(this).build();
        }
        progressDialog.setProgress(0);
        progressDialog.show();
    }

    /**
     * Called by the download manager when a download finishes and directly for local tracks. It
     * always plays one clip length from the saved start: with the same id and start 3000, the
     * window is 3000–13000 for a 10000 ms clip.
     */
    @Override
    public void onFinish(String originPath, String timeStamp) {
        bgmEnabled = true;
        // This comparison must use the previous musicId, so the id is updated only after playBgm.
        if (!musicId.equals(timeStamp)) {
            bgmStartTime = 0;
        }
        dismissProgressDialog();
        TCVideoEditerWrapper.getInstance().setBgmPath(originPath);
        playBgm(originPath, bgmStartTime, bgmStartTime + videoDuration, true);
        // The new id, path and end time are stored after playback starts, and bgmEndTime is kept
        // in step with the window just used.
        musicId = timeStamp;
        musicPath = originPath;
        bgmEndTime = bgmStartTime + videoDuration;
    }

    @Override
    public void onProgress(int progress) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(progress);
        }
    }

    @Override
    public void onDownloadError(String msg) {
        // On failure the progress dialog is closed, a toast is shown and the music panel's release
        // is called.
        dismissProgressDialog();
        ToastUtil.showResToast(R.string.download_music_fail);

        musicPanelView.release();
    }

    /**
     * Makes a track current, enabling BGM and storing its path and id, without touching playback;
     * callers such as the cutter's onComplete replay it themselves.
     */
    public final void setMusicInfo(String path, String timeStamp) {
        TCVideoEditerWrapper.getInstance().setBgmPath(path);
        bgmEnabled = true;
        musicPath = path;
        musicId = timeStamp;
    }

    ///////////////////////////////////////////////
    //                                           //
    //                 播放功能处理                //
    //                                           //
    ///////////////////////////////////////////////

    //初始化预览
    public final void initPreview() {
        // Preview frames render into playerView; initPreview must run before any startPlayFrom
        // call.
        TXVideoEditConstants.TXPreviewParam param = new TXVideoEditConstants.TXPreviewParam();
        param.videoView = playerView;
        param.renderMode = 1;
        editor.initWithPreview(param);
    }

    //开始播放，从指定起点时间，到指定终点时间
    public void startPlayFrom(long startTimeMs, long endTimeMs) {
        // Every start marks playState as 1, which lets pausePlay know there is playback to stop.
        editor.startPlayFromTime(startTimeMs, endTimeMs);
        playState = 1;
    }

    //重新从开头播放
    public void restartPlay() {
        // Stopping first avoids starting the preview over one that is already running; it always
        // plays the full clip from 0.
        pausePlay();
        startPlayFrom(0, videoDuration);
    }

    //中断播放
    public void pausePlay() {
        // Calls stopPlay only from states 1 to 4 and leaves 0 and 8 alone, so a running generate
        // isn't stopped through this path.
        if (playState == 2 || playState == 1 || playState == 4 || playState == 3) {
            editor.stopPlay();
            playState = 4;
        }
    }

    //滤镜选择
    public final void applyFilter(String filterName, int index, boolean showTip) {
        // The tip view is created once and reused for every filter change.
        if (showTip) {
            if (tipsView == null) {
                tipsView = new FilterTipsView(this);
            }
            tipsView.showTips(filterName);
        }

        //设置滤镜
        TXVideoEditer editer = TCVideoEditerWrapper.getInstance().getEditer();
        // The filter bitmap is chosen by the list index, not by name; the name only feeds the tip.
        Bitmap bitmap = FilterBitmap.getFilterBitmap(index);
        editer.setFilter(bitmap);
    }


    ///////////////////////////////////////////////
    //                                           //
    //                 合成功能处理                //
    //                                           //
    ///////////////////////////////////////////////

    public final void startGenerate() {
        // playState 8 marks a running generate, so onPause, incoming calls and the loading cancel
        // button know to cancel it.
        pausePlay();
        playState = 8;
        // Each generate writes to a new temp path, which cancelGenerate deletes when the run is
        // aborted.
        outputPath = TCEditerUtil.getTempVideoPath();
        if (loadingFragment == null) {
            showLoading();
        }
        loadingFragment.setProgress(0);
        loadingFragment.setCancelable(false);
        loadingFragment.show(getSupportFragmentManager(), "video_editor_generate");
        //合成全片时则要裁剪时间
        editor.setCutFromTime(0, videoDuration);
        //设置监听，开始合成
        editor.setVideoGenerateListener(TCVideoEditorActivity.this);
        // The cut range is reset to the whole edited clip and this activity is attached as
        // listener before generateVideo starts.
        editor.setVideoBitrate(5000);
        editor.generateVideo(2, outputPath);
    }

    public final void saveThumbnail() {
        // The thumbnail is saved from the finished output file; the loading view stays up until
        // its callback, which then opens the publish screen.
        TCEditerUtil.saveThumbnailAsync(outputPath, new TCEditerUtil.VideoThumbResultListener() {
            @Override
            public void onThumbnailSaved(final String thumbnailPath) {
                dismissLoading();
                publishVideo(thumbnailPath);
            }
        });
    }

    public final void cancelGenerate() {
        // Does nothing unless a generate is running. Otherwise it closes the loading view, cancels
        // the editor and deletes the partial output file.
        if (playState == 8) {
            dismissLoading();
            playState = 0;
            if (editor != null) {
                editor.cancel();
            }
            TCFileUtil.deleteFile(outputPath);
        }
    }

    private void registerPhoneListener() {
        // Registers once per activity for call-state changes only.
        if (phoneStateListener == null) {
            phoneStateListener = new CommonPhoneStateListener(this);
            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public void onIdle() {
        // When the call ends, the preview restarts from 0; a cancelled generate is not resumed.
        restartPlay();
    }

    @Override
    public void onRinging() {
        // Ringing and an answered call both abort generation and stop the preview.
        cancelGenerate();
        pausePlay();
    }

    @Override
    public void onOffhook() {
        cancelGenerate();
        pausePlay();
    }

    private void showLoading() {
        // The fragment and its cancel listener are created once and reused for later generates.
        if (loadingFragment == null) {
            loadingFragment = VideoWorkProgressFragment.newInstance(getString(R.string.video_loading_tips));
            loadingFragment.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel button aborts the generate, then restarts the preview, because
                    // startGenerate stopped it.
                    cancelGenerate();
                    restartPlay();
                }
            });
        }
        loadingFragment.setProgress(0);
        loadingFragment.show(getSupportFragmentManager(), VideoWorkProgressFragment.TAG);
    }

    private void dismissLoading() {
        if (loadingFragment != null) {
            loadingFragment.dismiss();
            // The progress is reset after dismissing so the next show starts at 0.
            loadingFragment.setProgress(0);
        }
    }

    private void publishVideo(String coverImagePath) {
        // Opens the publish screen with the output file, the cover, the current music id and the
        // source path, plus the topic and source extras; a cover path that WK.isTextEmpty matches
        // is sent as an empty string.
        VideoLauncher.startVideoPublish(this, outputPath,
                WK.isTextEmpty(coverImagePath) ? "" : coverImagePath, musicId, videoEditorPath, releaseSource, topicId, topicName, fromRecord);
    }

    public final void dismissProgressDialog() {
        // Closes the download dialog only if it exists and is showing, so it can be called after
        // any download outcome.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
