/*
 * Shows one ad card as either a static image or a video, with an ad tag, optional title and
 * subtitle, and an avatar. injectViews reads the saved volume state, sizes the cover image and
 * makes the video container match the image's laid-out size. render takes the ad's first resource,
 * prefers a local file path for its source, and shows it in the image view. For video ads the
 * video view arrives later through attachVideoView, and hideImage then removes the cover and fills
 * in the ad text. Views, clicks and plays are reported to AdManager, and volume taps are posted on
 * the default EventBus.
 */
package com.zentaFen.feature.homenative.foreign.holder;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.zentaFen.R;
import com.zentaFen.feature.home.ad.AdBean;
import com.zentaFen.feature.home.ad.AdManager;
import com.zentaFen.feature.home.ad.AdVideoVolumeStateChangeEvent;
import com.zentaFen.feature.homenative.BaseRoundCornerHolder;
import com.zentaFen.feature.homenative.foreign.bean.HomeAdBannerBean;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.ViewUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.recyclerview.HolderRes;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

@HolderRes(R.layout.home_ad_item)
public class HomeAdBannerHolder extends BaseRoundCornerHolder<HomeAdBannerBean> {
    public FrameLayout videoContainer;
    public ImageView imageView;
    public ImageView volumeIcon;
    public boolean volumeOn; // 是否开启音量
    /**
     * Cached size of the laid-out image view; while it is 0, injectViews waits for a layout pass
     * to learn it.
     */
    public int videoWidth;
    public int videoHeight;
    public ImageView avatarImage;
    public TextView adTagA;
    public TextView adTagB;
    public TextView titleText;
    public TextView contentText;

    public HomeAdBannerHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        videoContainer = findView(R.id.videoLayout);
        imageView = findView(R.id.imageLayout);
        volumeIcon = findView(R.id.adVolume);
        adTagA = findView(R.id.ad_tag_a);
        adTagB = findView(R.id.ad_tag_b);
        avatarImage = findView(R.id.avatarIv);
        titleText = findView(R.id.titleTv);
        contentText = findView(R.id.contentTv);

        // The starting state is read from SPUtils; toggleVolume only flips this field and posts an
        // event, and it does not write the value back.
        volumeOn = SPUtils.getBoolean("video_volume_state_key", false);
        volumeIcon.setImageResource(volumeOn ? R.drawable.ad_volume_on : R.drawable.ad_volume_off);
        volumeIcon.setOnClickListener(this::toggleVolume);

        applyAdjustedHeight(imageView, 1.0, 1280, 720, radius24);

        if (videoWidth > 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(videoWidth, videoHeight);
            params.gravity = Gravity.CENTER;
            videoContainer.setLayoutParams(params);
        } else {
            // The image has no size until it is laid out. The listener returns false while either
            // dimension is still 0; once both are positive it copies them to the centered video
            // container, so the video covers the same area as the image.
            ViewUtils.attachGlobalLayoutListener(imageView, new ViewUtils.GlobalLayoutListener<ImageView>() {
                @Override
                public boolean onLayout(ImageView view) {
                    if (imageView.getWidth() > 0 && imageView.getHeight() > 0) {

                        videoWidth = imageView.getWidth();
                        videoHeight = imageView.getHeight();

                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageView.getWidth(), imageView.getHeight());
                        params.gravity = Gravity.CENTER;
                        videoContainer.setLayoutParams(params);
                        return true;
                    }
                    return false;
                }
            });
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an ssp block the whole card ignores taps; otherwise the resolved link is
                // opened before the click is reported.
                if (data != null && data.adBean != null && data.adBean.getSsp() != null) {
                    AppUrlUtils.routeAndOpen(itemView.getContext(), data.adBean.getSsp().getResolvedLink());
                    AdManager.getInstance().reportEvent(data.adBean, "click");
                }
            }
        });
    }

    @Override
    public void onAttached() {
        super.onAttached();
    }

    /**
     * Changes only the drawable; volumeOn keeps its value, so the next tap still flips from the
     * field rather than from what the icon shows.
     */
    public void updateVolumeIcon(boolean isVolumeOn) {
        if (volumeIcon != null) {
            volumeIcon.setImageResource(isVolumeOn ? R.drawable.ad_volume_on : R.drawable.ad_volume_off);
        }
    }

    @Override
    public void render() {
        if (data == null || data.adBean == null) {
            return;
        }
        List<AdBean.Resource> resources = data.adBean.getResources();
        if (resources == null || resources.isEmpty()) {
            return;
        }

        // Only the first resource is used. The image and video sources both come from the same
        // closest-size entry for the infocard ratio, and each is replaced by the local file path
        // when getAdFilePath returns a non-empty one.
        AdBean.Resource resource = resources.get(0);
        if (resource == null) {
            return;
        }

        double ratio = AdManager.getInstance().getScreenRatio("infocard");
        String imageUrl = resource.getClosestSize(ratio).getSrc();
        String imagePath = AdManager.getInstance().getAdFilePath(data.adBean, imageUrl);
        if (!TextUtils.isEmpty(imagePath)) {
            imageUrl = imagePath;
        }
        String videoUrl = resource.getClosestSize(ratio).getSrc();
        if (!TextUtils.isEmpty(videoUrl)) {
            String videoPath = AdManager.getInstance().getAdFilePath(data.adBean, videoUrl);
            if (!TextUtils.isEmpty(videoPath)) {
                videoUrl = videoPath;
            }
        }
        if ("image".equals(data.adBean.getResourceType())) { //  加载展示图片广告
            showAdImage(imageUrl, true);
            bindAdInfo();
        } else {
            // For video ads the source is loaded into the image view as a cover, and the video
            // container's visibility is left as it is. The ad text is bound later by hideImage.
            showAdImage(videoUrl, false);
        }
        // Reported on every render that gets this far, so rebinding the same ad reports another
        // view.
        AdManager.getInstance().reportEvent(data.adBean, "view");

    }


    private void toggleVolume(View view) {
        volumeOn = !volumeOn;
        volumeIcon.setImageResource(volumeOn ? R.drawable.ad_volume_on : R.drawable.ad_volume_off);
        // Needs bound data, because the event carries the current adBean.
        EventBus.getDefault().post(new AdVideoVolumeStateChangeEvent(volumeOn, data.adBean));
    }

    public void showAdImage(String url, boolean isImageAd) {
        imageView.setVisibility(View.VISIBLE);
        if (isImageAd) {
            // INVISIBLE rather than GONE keeps the container's space in the layout.
            videoContainer.setVisibility(View.INVISIBLE);
            volumeIcon.setVisibility(View.INVISIBLE);
        }
        loadImage(imageView, url);
    }


    public void attachVideoView(TXCloudVideoView videoView) {
        videoContainer.setVisibility(View.VISIBLE);
        volumeIcon.setVisibility(View.VISIBLE);
        // Clearing first keeps at most one video view in the container; each attach also reports a
        // play.
        videoContainer.removeAllViews();
        videoContainer.addView(videoView);

        AdManager.getInstance().reportEvent(data.adBean, "play");
    }

    public AdBean getAdBean() {
        return data.adBean;
    }

    public View getImageView() {
        return imageView;
    }

    public void hideImage() {
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
            bindAdInfo();
        }
    }

    /**
     * Requires bound data with a non-null adBean. A non-empty show title shows tag B, the title
     * and the subtitle and hides tag A; otherwise only tag A is shown. The avatar appears only
     * when the sub icon has a non-empty URL.
     */
    public final void bindAdInfo() {
        if (data.adBean.getSsp() != null && !TextUtils.isEmpty(data.adBean.getSsp().getShowTitle())) {
            adTagB.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.VISIBLE);
            adTagA.setVisibility(View.GONE);
            titleText.setText(data.adBean.getSsp().getShowTitle());
            contentText.setText(data.adBean.getSsp().getShowSubTitle1());
        } else {
            adTagA.setVisibility(View.VISIBLE);
            adTagB.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            contentText.setVisibility(View.GONE);
        }

        if (data.adBean.getSubIcon() != null && !TextUtils.isEmpty(data.adBean.getSubIcon().getUrl())) {
            avatarImage.setVisibility(View.VISIBLE);
            ImageLoader.loadIntoView(avatarImage, data.adBean.getSubIcon().getUrl(), 100);
        } else {
            avatarImage.setVisibility(View.GONE);
        }
    }
}
