/*
 * Feeds a ViewPager2 one page per resource of a single AdBean. getItemViewType maps each resource
 * type to an image or a video holder, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder hands the ad and its resource to the holder. Recycling calls the holder's
 * onShow, which for video holders stops playback and leaves EventBus.
 */
package com.zentaFen.feature.home.ad;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;

import java.util.List;

public class AdViewPageAdapter extends RecyclerView.Adapter<AdBaseViewHolder> {

    public final int TYPE_IMAGE = 0;
    public final int TYPE_VIDEO = 1;
    public final List<AdBean.Resource> resources;
    public final double ratio;
    public final AdBean adBean;
    public final boolean autoPlay;

    public AdViewPageAdapter(double ratio, boolean autoPlay, AdBean adBean) {
        this.adBean = adBean;
        // The list is read once here and getItemCount uses it directly, so the ad needs a non-null
        // resource list.
        this.resources = adBean.getResources();
        this.ratio = ratio;
        this.autoPlay = autoPlay;
    }

    @Override
    public void onBindViewHolder(@NonNull AdBaseViewHolder holder, int position) {
        holder.bindAd(adBean, resources.get(position));
    }

    @NonNull
    @Override
    public AdBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_IMAGE: {
                return new AdImageViewHolder(layoutInflater.inflate(R.layout.item_ad_image, parent, false), ratio, autoPlay);
            }
            case TYPE_VIDEO: {
                return new AdVideoViewHolder(layoutInflater.inflate(R.layout.item_ad_video, parent, false), ratio, autoPlay);
            }
            // Unknown view types fall back to the image layout.
            default: {
                return new AdImageViewHolder(layoutInflater.inflate(R.layout.item_ad_image, parent, false), ratio, autoPlay);
            }
        }

    }

    @Override
    public void onViewRecycled(@NonNull AdBaseViewHolder holder) {
        super.onViewRecycled(holder);
        holder.onShow();
    }

    @Override
    public int getItemCount() {
        return resources.size();
    }

    @Override
    public int getItemViewType(int position) {
        AdBean.Resource resource = resources.get(position);
        // Only the exact string video selects the video holder; every other type is shown as an
        // image.
        switch (resource.getType()) {
            case "video": {
                return TYPE_VIDEO;
            }
            default: {
                return TYPE_IMAGE;
            }
        }
    }
}
