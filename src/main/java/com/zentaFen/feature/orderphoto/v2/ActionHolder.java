/*
 * Binds one Action to a list row: its name goes into a text view and its cover URL is loaded into
 * the image through ImageLoader, starting centered-inside and switching to center-crop once the
 * real image arrives. The OrderPhotoViewModel is fetched lazily on the first render from an
 * activity-scoped provider, so every row in that activity shares one instance. Tapping the row
 * starts the intent from OrderPhotoUploadActivityNew.createIntent with the view model's order id
 * and this action, then plays the start animation.
 */
package com.zentaFen.feature.orderphoto.v2;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zentaFen.R;
import com.zentaFen.feature.orderphoto.model.Action;
import com.zentaFen.feature.orderphoto.v2.upload.OrderPhotoUploadActivityNew;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.DisplayAnimUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

/**
 * item_order_photo_main_action ItemHolder
 */
@HolderRes(R.layout.item_order_photo_main_action)
public class ActionHolder extends TalentSupportHolder<Action> implements View.OnClickListener {

    public ImageView actionImage;

    public TextView actionText;

    public OrderPhotoViewModel viewModel;

    public ActionHolder(View itemView) {
        super(itemView);
    }

    /**
     * Static accessor the load listener uses to reach the image view of the enclosing holder.
     */
    public static ImageView getActionImage(ActionHolder holder) {
        return holder.actionImage;
    }

    @Override
    public void injectViews() {
        actionImage = (ImageView) findView(R.id.actionIv);
        actionText = (TextView) findView(R.id.actionTv);

        // The whole row is the click target, not just the image or text.
        itemView.setOnClickListener(this);
    }

    @Override
    public void render() {
        actionText.setText(data.actionName);
        // Reset on every bind because a recycled row may still carry center-crop from an earlier
        // successful load.
        actionImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RequestOptions placeholderAndError = RequestOptions.n1(R.drawable.zzc_placeholder_src);
        RequestListener<Drawable> listener = new RequestListener<Drawable>() {
            // Returning false from both callbacks leaves Glide's default handling in place, so the
            // view still receives the loaded or fallback drawable.
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // 加载失败
                return false;
            }

            // 加载成功，让图片显示相对正常
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                getActionImage(ActionHolder.this).setScaleType(ImageView.ScaleType.CENTER_CROP);
                return false;
            }
        };
        ImageLoader.buildRequestWithOptions(actionImage.getContext(), data.coverUrl, placeholderAndError)
                .u1(listener)
                .s1(actionImage);

        // Until the first render runs, viewModel is null and clicks are ignored.
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(ActivityUtils.getFragmentActivity(itemView.getContext())).get(OrderPhotoViewModel.class);
        }
    }

    @Override
    public void onClick(View v) {
        if (viewModel != null && data != null) {
            ComponentActivity activity = ActivityUtils.getFragmentActivity(itemView.getContext());
            // 1010 is the request code the result of this activity comes back with.
            activity.startActivityForResult(
                    OrderPhotoUploadActivityNew.createIntent(activity, viewModel.orderId, data),
                    1010
            );
            DisplayAnimUtils.applyStartActivityAnim(activity);
        }
    }
}
