/*
 * Shows one video resource of an ad as a pager page: the constructor adds a VideoView to the page
 * layout, bindAd picks the cover and source, onHide loads the path, and onPrepared starts looping
 * playback, while onShow stops it and onClose pauses it. From bindAd until onShow the holder takes
 * EventBus events. A destroy event for the same ad stops playback, the app's background and
 * foreground messages pause or resume it, and volume events change a prepared player. The player
 * field is set in onPrepared and cleared in onShow, so volume events only reach a prepared player.
 */
package com.zentaFen.feature.home.ad;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.zentaFen.R;
import com.zentaFen.util.LogUtils;
import com.calneno.common.util.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdVideoViewHolder extends AdBaseViewHolder {
    public VideoView videoView;
    public String videoUrl;
    public ImageView coverImage;
    public AdBean adBean;
    public MediaPlayer player;
    public boolean pausedByBackground;

    public AdVideoViewHolder(@NonNull View itemView, double ratio, boolean autoPlay) {
        super(itemView, ratio, autoPlay);
        coverImage = itemView.findViewById(R.id.img_ad_video);
        videoView = new VideoView(itemView.getContext());
        ViewGroup viewGroup = itemView.findViewById(R.id.adVideoViewGroup);
        // Index 0 puts the video below any children the layout already gives this group.
        viewGroup.addView(videoView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
    }

    @Override
    public void bindAd(AdBean adBean, AdBean.Resource resource) {
        super.bindAd(adBean, resource);
        // Both the cover image and the video source come from the one size entry picked for this
        // holder's ratio.
        AdBean.Resource.Sizes sizes = resource.getClosestSize(getRatio());
        // With no thumbnail the cover keeps the visibility the layout gives it.
        if (!TextUtils.isEmpty(sizes.getThumbnail())) {
            coverImage.setVisibility(View.VISIBLE);
            Glide.with(itemView.getContext()).load(sizes.getThumbnail()).into(coverImage);
        }
        EventBus.getDefault().register(this);
        this.adBean = adBean;
        videoUrl = sizes.getSrc();
        if (isClickable()) {
            videoUrl = "file://" + AdManager.getInstance().getAdFilePath(adBean, videoUrl);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        EventBus.getDefault().unregister(this);
        try {
            if (videoView != null) {
                videoView.stopPlayback();
                player = null;
            }
        } catch (Exception ignored) {

        }

    }

    @Override
    public void onHide() {
        super.onHide();
        videoView.setOnErrorListener((mp, what, extra) -> {
            LogUtils.error("视频播放出错，" + what + "  " + extra);
            EventBus.getDefault().post(new AdPlayErrorEvent(adBean));
            return true;
        });
        videoView.setOnPreparedListener(this::onPrepared);
        if (videoUrl != null) {
            LogUtils.debug("播放地址：" + videoUrl);
            videoView.setVideoPath(videoUrl);
        }
    }

    @Override
    public void onClose() {
        super.onClose();
        videoView.pause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdViewDestroyEvent(AdViewDestroyEvent event) {
        // The comparison is by reference, so only holders bound to this exact AdBean instance
        // react.
        if (event.getAdBean() == adBean) {
            onShow();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(String msg) {
        // Resumes only after an earlier app_to_back message paused a video that was playing.
        if (TextUtils.equals("back2app", msg)) {
            if (pausedByBackground) {
                if (videoView != null && !videoView.isPlaying()) {
                    videoView.start();
                }
            }
        } else if (TextUtils.equals("app_to_back", msg)) {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
                pausedByBackground = true;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onVolumeStateChange(AdVideoVolumeStateChangeEvent event) {
        // Runs on a background thread. 0.5 is set on both channels when the volume is on and 0
        // when it is off.
        if (player != null && event.getAdBean() == adBean) {
            if (event.isVolumeOn()) {
                player.setVolume(0.5f, 0.5f);
            } else {
                player.setVolume(0f, 0f);
            }
        }
    }

    /**
     * The volume starts from the flag under video_volume_state_key, the key the fragment also
     * reads for its button. The video loops until the fragment ends the ad, and a play event is
     * reported on every completed preparation.
     */
    public final void onPrepared(MediaPlayer player) {
        this.player = player;
        boolean state = SPUtils.getBoolean("video_volume_state_key", false);
        if (state) {
            this.player.setVolume(0.5f, 0.5f);
        } else {
            this.player.setVolume(0f, 0f);
        }
        this.player.setLooping(true);
        videoView.start();
        coverImage.setVisibility(View.GONE);
        AdManager.getInstance().reportEvent(adBean, "play");
    }
}
