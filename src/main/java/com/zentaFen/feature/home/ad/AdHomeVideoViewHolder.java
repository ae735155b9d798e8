/*
 * Page holder for a video resource of a home ad. It plays the video in a VideoView built in code
 * and placed in the layout's container, looping, with volume taken from a stored preference.
 * bindAd registers on EventBus and picks the path. onHide sets the path and starts preparing.
 * onPrepared starts playback and reveals the video, volume button, tag and close button. onClose
 * pauses, and onShow stops playback and unregisters. String events pause the video when the app
 * goes to the background and resume it when it returns.
 */
package com.zentaFen.feature.home.ad;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.zentaFen.R;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.LogUtils;
import com.calneno.common.util.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdHomeVideoViewHolder extends AdBaseViewHolder {

	private AdBean ad;
	private String videoPath;

	/**
	 * Set only when the background event actually paused a playing video; back2app restarts
	 * playback only after that.
	 */
	private boolean resumeOnForeground;
	private boolean volumeOn;
	private final VideoView videoView;
	private final ViewGroup videoContainer;
	private final ImageView volumeButton;
	private MediaPlayer mediaPlayer;
	private final TextView tagView;

	public AdHomeVideoViewHolder(@NonNull View itemView, double ratio, boolean clickable) {
		super(itemView, ratio, clickable);
		videoView = new VideoView(itemView.getContext());
		tagView = itemView.findViewById(R.id.adHomeTag);
		volumeButton = itemView.findViewById(R.id.adHomeVolume);
		// The initial volume comes from the preference. A tap flips only this holder's flag and
		// icon and posts an event, which onVolumeStateChange applies to the prepared player.
		volumeOn = SPUtils.getBoolean("video_volume_state_key", false);
		volumeButton.setImageResource(volumeOn ? R.drawable.ad_volume_on : R.drawable.ad_volume_off);
		volumeButton.setOnClickListener(v -> {
			volumeOn = !volumeOn;
			volumeButton.setImageResource(volumeOn ? R.drawable.ad_volume_on : R.drawable.ad_volume_off);
			//通知修改音量状态
			EventBus.getDefault().post(new AdVideoVolumeStateChangeEvent(volumeOn, ad));
		});
		videoContainer = itemView.findViewById(R.id.adHomeVideoView);
		videoContainer.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Stays hidden until onPrepared shows it.
		videoContainer.setVisibility(View.INVISIBLE);
		videoContainer.setOnClickListener(v -> {
			if (ad == null || ad.getUrl() == null) {
				return;
			}
			AppUrlUtils.routeUrlAsync(itemView.getContext(), ad.getUrl(), route -> {
				EventBus.getDefault().post(new AdCloseEvent(ad, AdHomeFinishPolicy.fromRouteResult(route)));
			});
			AdManager.getInstance().reportEvent(ad, "click");
		});
	}

	@Override public void bindAd(AdBean ad, AdBean.Resource res) {
		super.bindAd(ad, res);
		setVisible(true);
		// Registered on each bind; onShow, reached on recycle or on AdViewDestroyEvent,
		// unregisters.
		EventBus.getDefault().register(this);
		this.ad = ad;
		videoPath = res.getClosestSize(getRatio()).getSrc();
		if (isClickable()) {
			// VideoView is given a file URI for the local ad file when clickable.
			videoPath = "file://" + AdManager.getInstance().getAdFilePath(ad, videoPath);
		}
	}

	@Override public void onShow() {
		super.onShow();
		EventBus.getDefault().unregister(this);
		try {
			if (videoView != null) {
				videoView.stopPlayback();
				// Clearing the player keeps volume events from touching it after playback stops.
				mediaPlayer = null;
			}
		} catch (Exception e) {
		}
	}

	@Override public void onHide() {
		super.onHide();
		if (this.videoPath != null) {
			videoView.setOnErrorListener((mp, what, extra) -> {
				LogUtils.error("视频播放出错，" + what + "  " + extra);
				EventBus.getDefault().post(new AdPlayErrorEvent(ad));
				// Returning true marks the error as handled, so VideoView does not run its default
				// error handling; the fragment closes with ERROR instead.
				return true;
			});
			videoView.setVideoPath(videoPath);
			AdManager.getInstance().reportEvent(ad, "play");
			// Playback is reported once the path is set, before preparation finishes.
			videoView.setOnPreparedListener(this::onPrepared);
		}
	}

	@Override public void onClose() {
		super.onClose();
		videoView.pause();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMainEvent(String event) {
		// Only the strings back2app and app_to_back are handled; any other string is ignored.
		if (TextUtils.equals("back2app", event)) {
			if (!resumeOnForeground) {
				return;
			}
			if (videoView != null && !videoView.isPlaying()) {
				videoView.start();
			}
		}
		else if (TextUtils.equals("app_to_back", event)) {
			if (videoView != null && videoView.isPlaying()) {
				videoView.pause();
				resumeOnForeground = true;
			}
		}
	}

	/**
	 * Runs off the main thread. Volume on means 0.5 on both channels, off means 0. The event
	 * applies only to this holder's ad, matched by identity.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onVolumeStateChange(AdVideoVolumeStateChangeEvent event) {
		if (mediaPlayer != null && event.getAdBean() == ad) {
			if (event.isVolumeOn()) {
				mediaPlayer.setVolume(0.5f, 0.5f);
			}
			else {
				mediaPlayer.setVolume(0.0f, 0.0f);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAdViewDestroyEvent(AdViewDestroyEvent event) {
		if (event.getAdBean() == ad) {
			this.onShow();
		}
	}

	private void onPrepared(MediaPlayer mp) {
		mediaPlayer = mp;
		//根据当前状态加载音量
		if (SPUtils.getBoolean("video_volume_state_key", false)) {
			mediaPlayer.setVolume(0.5f, 0.5f);
		}
		else {
			mediaPlayer.setVolume(0.0f, 0.0f);
		}
		videoView.start();
		// The views are revealed, and the close button event posted, through the container's
		// message queue, after start has been called.
		videoContainer.post(() -> {
			videoContainer.setVisibility(View.VISIBLE);
			volumeButton.setVisibility(View.VISIBLE);
			tagView.setVisibility(View.VISIBLE);
			EventBus.getDefault().post(new AdCloseButtonEvent(ad, true));
		});
		mp.setLooping(true);
	}
}
