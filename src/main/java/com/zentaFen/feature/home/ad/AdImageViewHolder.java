/*
 * Loads the resource variant closest to the holder's ratio straight into its ImageView with Glide,
 * with no load callbacks or visibility changes.
 */
package com.zentaFen.feature.home.ad;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zentaFen.R;

public class AdImageViewHolder extends AdBaseViewHolder {
	private ImageView imageView;

	public AdImageViewHolder(@NonNull View itemView, double ratio, boolean clickable) {
		super(itemView, ratio, clickable);
		imageView = itemView.findViewById(R.id.adImageView);
	}

	@Override public void bindAd(AdBean ad, AdBean.Resource res) {
		super.bindAd(ad, res);
		String linkPath = res.getClosestSize(getRatio()).getSrc();
		// When clickable, the src is turned into a local file path through AdManager; otherwise it
		// is loaded as given.
		String path = isClickable() ? AdManager.getInstance().getAdFilePath(ad, linkPath) : linkPath;
		RequestBuilder<Drawable> rb = Glide.with(itemView.getContext()).load(path);
		rb.into(imageView);	//直接设置imageView
	}
}
