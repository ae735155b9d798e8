/*
 * Base list holder that turns its corner radii from dp to pixels when views are injected, loads
 * images with the small radius, and sizes a view from an aspect ratio within height bounds.
 */
package com.zentaFen.feature.homenative;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zentaFen.feature.homenative.utils.AdjustHeightHelper;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

public abstract class BaseRoundCornerHolder<T> extends TalentSupportHolder<T> {
	
	public int radiusSmall;
	public int radius24;
	public int radius30;
	public int radius36;
	public int radius42;
	
	public BaseRoundCornerHolder(View itemView) {
		super(itemView);
	}
	
	@Override
	public void injectViews() {
		radiusSmall = SizeUtils.dp2px(4);
		radius24 = SizeUtils.dp2px(24);
		radius30 = SizeUtils.dp2px(30);
		radius36 = SizeUtils.dp2px(36);
		radius42 = SizeUtils.dp2px(42);
	}
	
	public void loadImage(ImageView imageView, String url) {
		ImageLoader.loadIntoView(imageView, url, radiusSmall);
	}
	
	/**
	 * The height comes from AdjustHeightHelper for the given ratio, width and bounds; with a null
	 * target nothing is changed and the height is still returned.
	 */
	public int applyAdjustedHeight(View target, double ratio, int availableWidth, int minHeight, int maxHeight) {
		int resolvedHeight = AdjustHeightHelper.calcHeightByRatio(ratio, availableWidth, minHeight, maxHeight);

		if (target != null) {
			ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
			layoutParams.height = resolvedHeight;
			target.setLayoutParams(layoutParams);
		}

		return resolvedHeight;
	}
}
