package com.calneno.shortvideo.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.imageloader.ImageLoaderUtil;
import com.calneno.shortvideo.utils.ToastUtil;
import com.calneno.shortvideo.utils.WK;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Plays one video full screen. A tap toggles pause; the cover shows until the first frame, and the
 * video loops.
 */
public class SuperPlayerActivity extends AppCompatActivity implements ITXVodPlayListener {

    public static final String KEY_VIDEO_MODEL = "key_video_model";

    public VideoModel model;
    public TXVodPlayer player;
    public TXCloudVideoView playerView;
    public ImageView coverView;
    public ImageView pauseView;
    public boolean paused;

    /**
     * A model without a url opens nothing.
     */
    public static void start(Context context, VideoModel model) {
        if (model == null || WK.isTextEmpty(model.videoUrl)) {
            return;
        }
        Intent intent = new Intent(context, SuperPlayerActivity.class);
        intent.putExtra(KEY_VIDEO_MODEL, model);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_player);
        model = (VideoModel) getIntent().getSerializableExtra(KEY_VIDEO_MODEL);
        if (model == null || WK.isTextEmpty(model.videoUrl)) {
            ToastUtil.showResToast(R.string.video_file_not_exist);
            finish();
            return;
        }
        playerView = findViewById(R.id.super_player_view);
        coverView = findViewById(R.id.super_player_cover_iv);
        pauseView = findViewById(R.id.player_pause_iv);
        findViewById(R.id.super_player_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (!WK.isTextEmpty(model.coverUrl)) {
            ImageLoaderUtil.getInstance().displayUrl(coverView, model.coverUrl);
        }
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePause();
            }
        });
        player = new TXVodPlayer(this);
        player.setPlayerView(playerView);
        player.setLoop(true);
        player.setVodListener(this);
        player.startPlay(model.videoUrl);
    }

    public void togglePause() {
        if (player == null) {
            return;
        }
        paused = !paused;
        if (paused) {
            player.pause();
        } else {
            player.resume();
        }
        pauseView.setVisibility(paused ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle bundle) {
        if (event == TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME) {
            coverView.setVisibility(View.GONE);
        } else if (event < 0) {
            ToastUtil.showResToast(R.string.video_play_error_tips);
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null && !paused) {
            player.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stopPlay(true);
            player.setVodListener(null);
        }
        if (playerView != null) {
            playerView.onDestroy();
        }
    }
}
