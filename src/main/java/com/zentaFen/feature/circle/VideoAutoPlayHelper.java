/*
 * Keeps one shared video view and player for auto-playing clips in a scrolling list, reached
 * through getInstance. setupPlayer creates both on its first call, and until then startPlay,
 * release, pauseAndHide and updateVisibility return early because videoView is null. position
 * records which list row owns the player; while it is -1, pauseAndHide and updateVisibility do
 * nothing. release detaches the view from its container so it can be attached under another row,
 * and bindPlayer applies the same loop, render and background setup to a caller-supplied view and
 * player instead of the shared ones.
 */
package com.zentaFen.feature.circle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.zentaFen.R;

/**
 * 视频自动播放控件
 *
 */
public class VideoAutoPlayHelper {

    public TXCloudVideoView videoView;
    public TXVodPlayer player;

    /**
     * Created lazily with double-checked locking in getInstance, so every caller shares the same
     * view and player.
     */
    public static VideoAutoPlayHelper instance;
    /**
     * -1 means no row owns the player; release(true) resets it to that value.
     */
    public int position = -1; // 列表位置

    public static VideoAutoPlayHelper getInstance() {
        if (instance == null) {
            synchronized (VideoAutoPlayHelper.class) {
                if (instance == null) {
                    instance = new VideoAutoPlayHelper();
                }
            }
        }
        return instance;
    }

    /**
     * View and player are created only on the first call. The listener keeps that call's mute
     * flag, so mute passed in later calls does not reach it.
     */
    public void setupPlayer(final Activity activity, boolean mute, boolean reset) {
        if (videoView == null) {
            // Both are built on the application context, so the shared instance keeps no reference
            // to the activity passed in.
            videoView = new TXCloudVideoView(activity.getApplicationContext());
            player = new TXVodPlayer(activity.getApplicationContext());
            player.setLoop(true);
            player.setRenderMode(1);
            player.setPlayerView(videoView);
            player.setVodListener(new ITXVodPlayListener() {
                @Override
                public void onPlayEvent(TXVodPlayer txVodPlayer, int i, Bundle bundle) {
                    // 收到 2013 事件时背景改为黑色
                    if (i == 2013) {
                        videoView.setBackgroundColor(videoView.getResources().getColor(R.color.black));
                        // 按需静音播放
                        if (mute) {
                            txVodPlayer.setMute(true);
                        }
                    }
                }

                @Override
                public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

                }
            });
        } else if (reset){
            release(false);
        }
        // Every call leaves the background transparent; the listener turns it black again when
        // event 2013 arrives.
        videoView.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
    }

    public void bindPlayer(final Activity activity, TXCloudVideoView videoView, TXVodPlayer vodPlayer) {
        // Inside the listener videoView is this parameter, which shadows the field, so the
        // background change applies to the bound view and not the shared one; a null view leaves
        // the player unconfigured.
        if (videoView != null) {
            vodPlayer.setLoop(true);
            vodPlayer.setRenderMode(1);
            vodPlayer.setPlayerView(videoView);
            vodPlayer.setVodListener(new ITXVodPlayListener() {
                @Override
                public void onPlayEvent(TXVodPlayer txVodPlayer, int i, Bundle bundle) {
                    // 收到 2013 事件时背景改为黑色
                    if (i == 2013) {
                        videoView.setBackgroundColor(activity.getResources().getColor(R.color.black));
                    }
                }

                @Override
                public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

                }
            });
        }
    }


    public float getPlaybackTime() {
        if (player != null) {
            return player.getCurrentPlaybackTime();
        }
        // Before setupPlayer has created a player, playback time reads as 0.
        return 0;
    }

    public int getPosition() {
        return position;
    }

    public TXCloudVideoView getVideoView() {
        return videoView;
    }

    public ViewGroup getVideoParent() {
        // Null when no view has been created or the view is not attached to any container.
        return videoView!=null?(ViewGroup) videoView.getParent():null;
    }

    public TXVodPlayer getPlayer() {
        return player;
    }

    /**
     * 暂停播放并隐藏
     * @return 是否正在播放
     */
    public boolean pauseAndHide() {
        // Hides the container rather than the view itself, and returns whether playback was
        // running before the pause.
        if (videoView == null || position == -1) {
            return false;
        }
        boolean isPlaying = player.isPlaying();
        if (isPlaying) {
            player.pause();
        }
        ViewGroup parent = getVideoParent();
        if (parent != null) {
            parent.setVisibility(View.GONE);
        }
        return isPlaying;
    }

    public void release(boolean clearPosition) {
        if (videoView == null) {
            return;
        }
        // Pausing and stopping happen only while playing; a player that is already paused is left
        // as is while its view is still detached.
        if (player.isPlaying()) {
            player.pause();
            player.stopPlay(true); // true是清除最后一帧画面
        }
        ViewGroup parent = getVideoParent();
        if (parent != null) {
            parent.removeView(videoView);
            parent.setVisibility(View.GONE);
        }
        if (clearPosition) {
            setPosition(-1);
        }
    }

    /**
     * 开始播放
     * @param playUrl 播放地址
     */
    public void startPlay(String playUrl){
        // Playback needs setupPlayer to have run first; without it the call is ignored.
        if(videoView == null){
            return;
        }
        player.startPlay(playUrl);
    }


    /**
     * 更新视频的显示状态
     * @param active 是否显示
     */
    public void updateVisibility(boolean active) {
        if (videoView == null || position == -1) {
            return;
        }
        // Showing resumes the player only when it is not already playing; hiding pauses it but
        // leaves the container visible.
        if (active) {
            ViewGroup parent = getVideoParent();
            if (parent != null) {
                parent.setVisibility(View.VISIBLE);
            }
            if (!player.isPlaying()) {
                player.resume();
            }
        } else if (player.isPlaying()) {
            player.pause();
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setMute(boolean mute) {
        // Ignored before setupPlayer has created a player.
        if (player != null) {
            player.setMute(mute);
        }
    }
}
