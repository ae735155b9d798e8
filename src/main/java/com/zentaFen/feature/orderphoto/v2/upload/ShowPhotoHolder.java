/*
 * Binds one UploadPhoto to a square cell in a recycler list, showing its image or video cover with
 * an overlay for the upload state. render relies on injectViews, which looks up the views, sizes
 * the cell from LabelHolder's item width, and builds the Glide options and the dimming background.
 * render then loads the image and switches the overlay by data.status. Tapping the close button
 * hands the bound item to the activity's OrderPhotoLabelDataViewModel through postPhotoUpdate.
 */
package com.zentaFen.feature.orderphoto.v2.upload;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zentaFen.R;
import com.zentaFen.feature.orderphoto.model.UploadPhoto;
import com.zentaFen.feature.orderphoto.upload.OrderPhotoLabelDataViewModel;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;
import com.calneno.order.photo.database.OrderPhotoUploadTaskState;

@HolderRes(R.layout.item_order_photo_upload_show)
public class ShowPhotoHolder extends TalentSupportHolder<UploadPhoto> {
    public ConstraintLayout rootView;
    public AppCompatImageView photoView;
    public AppCompatImageView videoIconView;
    public View foregroundView;
    public AppCompatImageView closeView;
    public AppCompatImageView failView;
    public TextView progressText;
    public ProgressBar progressBar;

    /**
     * Built once per holder in injectViews and reused on every bind.
     */
    public RequestOptions glideOptions;
    /**
     * Given in dp and converted to pixels with SizeUtils.dp2px before use.
     */
    public static final int CORNER_RADIUS = 5;

    /**
     * Both callbacks return false, so Glide still shows the placeholder and the loaded result
     * itself.
     */
    public final RequestListener<Drawable> glideListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    };

    public ShowPhotoHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        rootView = (ConstraintLayout) findView(R.id.photoShowRootView);
        foregroundView = findView(R.id.fgView);
        photoView = (AppCompatImageView) findView(R.id.photoIv);
        videoIconView = (AppCompatImageView) findView(R.id.iconVideo);
        failView = (AppCompatImageView) findView(R.id.failIv);
        closeView = (AppCompatImageView) findView(R.id.closeIv);
        closeView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Taps before any item is bound are ignored.
                if (null == data) return;
                // The view model lookup needs a FragmentActivity. If the view's context is
                // anything else, such as a wrapper, the tap does nothing.
                if (rootView.getContext() instanceof FragmentActivity) {
                    FragmentActivity activity = (FragmentActivity) rootView.getContext();
                    ViewModelProviders.of(activity).get(OrderPhotoLabelDataViewModel.class)
                            .postPhotoUpdate(activity, data);
                }
            }
        });
        progressText = (TextView) findView(R.id.progressTv);
        progressBar = (ProgressBar) findView(R.id.progressBar);

        // Width and height take the same value, so each cell is square.
        int itemSize = LabelHolder.getItemWidth();
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        layoutParams.width = itemSize;
        layoutParams.height = itemSize;
        rootView.setLayoutParams(layoutParams);

        // The same pixel radius rounds both the image and the dimming overlay, so their corners
        // line up.
        final int cornerRadius = SizeUtils.dp2px(CORNER_RADIUS);
        glideOptions = new RequestOptions()
                .placeholder(R.drawable.zzc_placeholder_src)
                .transform(new CenterCrop(), new RoundedCorners(cornerRadius));

        GradientDrawable shadowBackground = new GradientDrawable();
        // A semi-transparent dark fill, since the first two hex digits after # are the alpha.
        shadowBackground.setColor(Color.parseColor("#801D345B"));
        shadowBackground.setCornerRadius(cornerRadius);
        foregroundView.setBackground(shadowBackground);
    }

    @Override
    public void render() {
        String url = resolveImageSource();

        // When no source is found, no request is made and the view is left as it was.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.buildRequestWithOptions(photoView.getContext(), url, glideOptions)
                    .listener(glideListener)
                    .into(photoView);
        }

        // Each branch sets all five overlay views through applyVisibility, so nothing from a
        // previous bind stays visible.
        switch (data.status) {
            case OrderPhotoUploadTaskState.STATE_WAITING:
                progressText.setText(UploadPhoto.getStatusText(data.status));
                // Waiting shows the status text over the dimmed image, with no fail icon, close
                // button or bar.
                applyVisibility(true, false, false, true);
                break;
            // 这些状态同时显示失败图标和关闭按钮
            case OrderPhotoUploadTaskState.STATE_CANCEL:
            case OrderPhotoUploadTaskState.STATE_PAUSE:
            case OrderPhotoUploadTaskState.STATE_FAIL:
                progressText.setText(UploadPhoto.getStatusText(data.status));
                applyVisibility(true, true, false, true);
                break;
            case OrderPhotoUploadTaskState.STATE_UPLOADING:
                // Uploading hides the text and shows the bar, filled to data.getUploadProgress(),
                // over the dim layer.
                progressBar.setProgress(data.getUploadProgress());
                applyVisibility(false, false, true, true);
                break;
            default:
                // Any other status hides every overlay view.
                applyVisibility(false, false, false, false);
                break;
        }
    }

    /**
     * Also sets the video badge visibility as a side effect, so it has to run on every bind.
     */
    public final String resolveImageSource() {
        if (data.isVideo()) {
            videoIconView.setVisibility(View.VISIBLE);
            // For a video the order is cover url, local thumbnail, remote url, then local path.
            // For example, with no cover url but a thumbnail path, the thumbnail is loaded.
            if (!TextUtils.isEmpty(data.videoPicUrl)) return data.videoPicUrl;
            if (!TextUtils.isEmpty(data.thumbnailPath)) return data.thumbnailPath;
            if (!TextUtils.isEmpty(data.url)) return data.url;
            return data.path;
        }
        videoIconView.setVisibility(View.GONE);
        // Photos prefer the local path over the remote url. If both are empty, render skips
        // loading.
        if (!TextUtils.isEmpty(data.path)) return data.path;
        return data.url;
    }

    public final void applyVisibility(boolean showProgressText, boolean showFailAndClose, boolean showProgress, boolean showForeground) {
        progressText.setVisibility(showProgressText ? View.VISIBLE : View.GONE);
        failView.setVisibility(showFailAndClose ? View.VISIBLE : View.GONE);
        // The fail icon and the close button always share visibility, so the close action is only
        // offered in the cancel, pause and fail states.
        closeView.setVisibility(showFailAndClose ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        foregroundView.setVisibility(showForeground ? View.VISIBLE : View.GONE);
    }
}
