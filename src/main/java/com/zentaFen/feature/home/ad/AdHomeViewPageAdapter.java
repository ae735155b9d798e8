/*
 * Gives a ViewPager2 one page per resource of a single AdBean. A resource of type "video" gets a
 * video holder; every other type gets an image holder. Every holder receives the screen ratio and
 * autoPlay. Recycling a holder calls its onShow, which for video stops playback and unregisters it
 * from EventBus.
 */
package com.zentaFen.feature.home.ad;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;

import java.util.List;

public class AdHomeViewPageAdapter extends RecyclerView.Adapter<AdBaseViewHolder> {

	private final double screenRatio;
	private final boolean autoPlay;
	private final AdBean ad;
	/**
	 * Page count and order both come from this list, taken from the ad at construction.
	 */
	private final List<AdBean.Resource> resources;
	private final int imageViewType = 2;
	private final int videoViewType = 3;

	public AdHomeViewPageAdapter(double screenRatio, boolean autoPlay, AdBean ad) {
		this.ad = ad;
		this.resources = ad.getResources();
		this.screenRatio = screenRatio;
		this.autoPlay = autoPlay;
	}

	@Override public void onBindViewHolder(@NonNull AdBaseViewHolder holder, int position) {
		AdBean.Resource res = resources.get(position);
		holder.bindAd(ad, res);
	}

	@NonNull @Override public AdBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// Any view type other than 2 or 3 falls back to the image layout and holder.
		if (type == imageViewType) {
			View view = inflater.inflate(R.layout.item_ad_home_image, parent, false);
			return new AdHomeImageHolder(view, screenRatio, autoPlay);
		}
		else if (type == videoViewType) {
			View view = inflater.inflate(R.layout.item_ad_home_video, parent, false);
			return new AdHomeVideoViewHolder(view, screenRatio, autoPlay);
		}
		else {
			View view = inflater.inflate(R.layout.item_ad_home_image, parent, false);
			return new AdHomeImageHolder(view, screenRatio, autoPlay);
		}
	}

	@Override public void onViewRecycled(@NonNull AdBaseViewHolder holder) {
		super.onViewRecycled(holder);
		// For video holders, this stops playback and unregisters before the view is reused.
		holder.onShow();
	}

	@Override public int getItemCount() {
		return resources.size();
	}

	@Override public int getItemViewType(int position) {
		AdBean.Resource rs = resources.get(position);
		String type = rs.getType();
		// A resource with a null type makes the String switch throw NullPointerException, so every
		// resource needs a type.
		switch (type) {
			case "video":
				return videoViewType;
			case "image":
			default:
				return imageViewType;
		}
	}
}
