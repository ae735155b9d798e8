/*
 * Binds one entry of a ranking list: an avatar with a colored circular border and, for the first
 * three places, a rank badge. The place comes from the adapter position rather than from the data,
 * and the image source is the entry's name field, loaded as a bitmap and shown as a circular
 * drawable.
 */
package com.zentaFen.feature.driving.qa.holder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zentaFen.R;
import com.zentaFen.feature.driving.qa.repository.bean.ExperiencesRankDetails;
import com.zentaFen.util.Image.GlideCircleBorderTransform;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolder;

@HolderRes(R.layout.item_group_experience_rank)
public class ExperienceRankHolder extends TalentHolder<ExperiencesRankDetails.Rank> {
    public ImageView avatarView;
    public ImageView levelView;
    /**
     * 1.5dp in pixels, the border width passed to the circle border transform.
     */
    public int borderWidth;

    public ExperienceRankHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        avatarView = findView(R.id.iv_avatar);
        levelView = findView(R.id.iv_level);
        borderWidth = SizeUtils.dp2px(1.5F);
    }

    @Override
    public void bindData() {
        // Gray is the default border color and stays for every position after the third.
        int color = ContextCompat.getColor(itemView.getContext(), R.color.zzc_gray_c6c6cb);
        // Reset to visible on each bind, since a recycled view may have been hidden by the default
        // case below.
        levelView.setVisibility(View.VISIBLE);
        // The top three ranks get a badge and a colored avatar border
        switch (getAdapterPosition()) {
            case 0:
                color = ContextCompat.getColor(itemView.getContext(), R.color.zzc_yellow_ffcc00);
                levelView.setImageResource(R.drawable.icon_rank_one);
                break;
            case 1:
                color = ContextCompat.getColor(itemView.getContext(), R.color.zzc_orange_f5a523);
                levelView.setImageResource(R.drawable.icon_rank_two);
                break;
            case 2:
                color = ContextCompat.getColor(itemView.getContext(), R.color.zzc_red_f7806a);
                levelView.setImageResource(R.drawable.icon_rank_three);
                break;
            default:
                levelView.setVisibility(View.GONE);
                break;
        }
        RequestOptions options = new RequestOptions();
        options.transform(new CenterCrop());
        // The border transform carries the color picked in the switch above.
        options.transform(new GlideCircleBorderTransform(borderWidth, color));
        Glide.with(itemView.getContext())
                .asBitmap()
                .load(this.data.name)
                .apply(options)
                .into(new BitmapImageViewTarget(avatarView) {
                    @Override
                    public void setResource(Bitmap resource) {
                        // The loaded bitmap is wrapped in a circular drawable instead of being set
                        // directly, so the avatar is clipped to a circle.
                        RoundedBitmapDrawable carLogoBitmapDrawable = RoundedBitmapDrawableFactory.create(itemView.getContext().getResources(), resource);
                        carLogoBitmapDrawable.setCircular(true);
                        avatarView.setImageDrawable(carLogoBitmapDrawable);
                    }
                });
    }
}
