/*
 * Page holder for an image resource of a home ad. It sizes the image from the screen height, loads
 * it with Glide, and turns the outcome into EventBus events for the fragment: success shows the
 * close button, and failure posts AdPlayErrorEvent, which closes the fragment with ERROR. A tap
 * routes the ad URL and, once routing answers, posts AdCloseEvent with a reason derived from the
 * route result.
 */
package com.zentaFen.feature.home.ad;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zentaFen.R;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.LogUtils;
import com.calneno.common.util.ScreenUtils;

import org.greenrobot.eventbus.EventBus;

public class AdHomeImageHolder extends AdBaseViewHolder {

	private AdBean ad;

	private final ImageView imageView;
	private final TextView tagView;

	public AdHomeImageHolder(@NonNull View itemView, double ratio, boolean clickable) {
		super(itemView, ratio, clickable);
		imageView = itemView.findViewById(R.id.adHomeImageView);
		// Height is 46% of the screen, width 0.76 of that height. Example: 2400 px gives h = 1104,
		// so the image is 839 × 1104.
		double h = ScreenUtils.getDisplayMetrics().heightPixels * 0.46;
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		lp.width = (int) (0.76 * h);
		lp.height = (int) h;
		imageView.setLayoutParams(lp);
		tagView = itemView.findViewById(R.id.adHomeTag);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Taps before bindAd sets the ad, or for an ad without a URL, do nothing.
				if (ad == null || ad.getUrl() == null) {
					return;
				}
				AppUrlUtils.routeUrlAsync(itemView.getContext(), ad.getUrl(), route -> {
					EventBus.getDefault()
							.post(new AdCloseEvent(ad, AdHomeFinishPolicy.fromRouteResult(route)));
				});
				// The click is reported at once, without waiting for routing to finish.
				AdManager.getInstance().reportEvent(ad, "click");
			}
		});
	}

	@Override public void bindAd(AdBean ad, AdBean.Resource rs) {
		super.bindAd(ad, rs);
		setVisible(false);
		this.ad = ad;
		// Picks the size variant closest to the ratio. When clickable, the src is mapped to a
		// local file path through AdManager; otherwise it is loaded as given.
		String linkPath = rs.getClosestSize(getRatio()).getSrc();
		String path = isClickable() ? AdManager.getInstance().getAdFilePath(ad, linkPath) : linkPath;
		RequestBuilder<Drawable> rb = Glide.with(itemView.getContext()).load(path);
		// A custom target, rather than the plain ImageView, makes the success and failure
		// callbacks available.
		rb.dontAnimate().into(new CustomViewTarget<View, Drawable>(imageView) {
			@Override public void onResourceCleared(@Nullable Drawable placeholder) {
				imageView.setImageDrawable(placeholder);
				LogUtils.error("");
			}

			@Override
			public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
				imageView.setImageDrawable(resource);
				// 显示关闭按钮
				EventBus.getDefault().post(new AdCloseButtonEvent(ad, true));
			}

			@Override public void onLoadFailed(@Nullable Drawable errorDrawable) {
				LogUtils.error("home image ad load failed");
				EventBus.getDefault().post(new AdPlayErrorEvent(ad));
			}
		});
	}
}
