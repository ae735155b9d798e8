/*
 * Shows one media item's image full screen in a fragment, with either a description line or an
 * exif info panel under it. newInstance puts the item into the argument bundle. onActivityCreated
 * reads it back, fills the text views and starts a Glide load sized to the screen, which toggles
 * the progress bar and fills the PhotoView. When the item has exif data, inflating the panel wires
 * the location icon, the coordinates and the more-info button to onClick, a long press to the more
 * menu and a tap to fading the panel. An optional OnEventListener can take over the location and
 * menu actions, and is told about copy, delete, save and cancel.
 */
package com.zentaFen.feature.mediaviewer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.location.LocationData;
import com.zentaFen.feature.location.ShowLocationActivity;
import com.zentaFen.view.dialog.MenuDialog;
import com.calneno.common.util.ClipboardUtils;
import com.calneno.common.util.ScreenUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.image.ImageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.cordova.LOG;

import uk.co.senab.photoview.PhotoView;

public class MediaViewerPluginImageFragment extends Fragment implements View.OnClickListener {

    public static final String DATA_KEY = "data";

    public Context activity;
    public View rootView;
    public ProgressBar loadingProgress;
    public PhotoView photoView;
    public TextView descView;
    /**
     * Filled by readArguments; it stays null when the arguments are missing or hold another type.
     */
    public MediaViewerDataItem item;
    /**
     * Set through setOnEventListener; every use checks it for null, so the fragment works without
     * one.
     */
    public OnEventListener listener;

    /**
     * Returns null for null data, so callers must check the result. Otherwise the item travels in
     * the argument bundle as a Serializable, so the system can rebuild the fragment with it.
     */
    public static MediaViewerPluginImageFragment newInstance(MediaViewerDataItem data) {
        if (data == null) return null;

        MediaViewerPluginImageFragment fragment = new MediaViewerPluginImageFragment();
        Bundle args = new Bundle();
        args.putSerializable(DATA_KEY, data);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_media_viewer_image, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The item must be read before the branches below, which all call methods on it, and
        // rootView must already exist from onCreateView.
        activity = getActivity();
        readArguments();

        loadingProgress = rootView.findViewById(R.id.loading);
        photoView = rootView.findViewById(R.id.photoView);
        descView = rootView.findViewById(R.id.tv_desc);

        // Exif data wins over the description: when exif is present the description line stays
        // hidden even if it has text. The inflate listener is set before inflate() so that
        // onExifInflated receives the new panel view.
        if (item.getExif() != null) {
            descView.setVisibility(View.GONE);

            ViewStub exif = rootView.findViewById(R.id.vs_exif);
            exif.setOnInflateListener((stub, inflated) -> onExifInflated(stub, inflated));
            exif.inflate();
        } else if (!TextUtils.isEmpty(item.getDescription())) {
            descView.setText(item.getDescription());
            descView.setVisibility(View.VISIBLE);
        } else {
            descView.setVisibility(View.GONE);
        }

        DisplayMetrics dm = ScreenUtils.getDisplayMetrics();
        // Asks Glide to size the image for the screen's pixel width and height rather than the
        // source's full resolution.
        RequestOptions options = RequestOptions.overrideOf(dm.widthPixels, dm.heightPixels);

        // The progress bar is shown when loading starts and hidden on both success and failure; on
        // failure the PhotoView keeps whatever it showed before.
        Glide.with(activity)
                .load(item.getCover())
                .apply(options)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        loadingProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        loadingProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        loadingProgress.setVisibility(View.GONE);
                        photoView.setImageDrawable(resource);
                    }
                });
    }

    /**
     * Leaves item unchanged when there are no arguments or the stored value is not a
     * MediaViewerDataItem.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {

            Serializable data = args.getSerializable(DATA_KEY);
            if (data instanceof MediaViewerDataItem) {
                this.item = (MediaViewerDataItem) data;
            }
        }
    }

    /**
     * Calling equals on the literal makes a null source count as false; the result only decides
     * whether the analytics click events are sent.
     */
    private boolean isOrderPhotoViewer() {
        return "order_photo_viewer".equals(item.getFrom());
    }

    /**
     * Each missing value falls back to the shared "unknown" text. The photo's long-press and tap
     * listeners are set only here, so an item without exif data has no menu gesture and no panel
     * toggle.
     */
    public final void onExifInflated(ViewStub stub, View inflated) {
        String empty = getString(R.string.media_viewer_unknown);
        TextView time = inflated.findViewById(R.id.tv_time);
        TextView address = inflated.findViewById(R.id.tv_address);
        TextView latlng = inflated.findViewById(R.id.tv_latlng);
        TextView name = inflated.findViewById(R.id.tv_name);
        View icon = inflated.findViewById(R.id.iv_location);
        View moreInfo = inflated.findViewById(R.id.btn_more_info);

        MediaViewerDataItem.Exif exif = item.getExif();

        if (!TextUtils.isEmpty(exif.timeShot)) {
            time.setText(getString(R.string.media_viewer_shot_time, exif.timeShot));
        } else {
            time.setText(getString(R.string.media_viewer_shot_time, empty));
        }

        // The location icon is shown and clickable only when there is an address to open.
        if (!TextUtils.isEmpty(exif.address)) {
            address.setText(getString(R.string.media_viewer_shot_address, exif.address));
            icon.setVisibility(View.VISIBLE);
            icon.setOnClickListener(this);

        } else {
            address.setText(getString(R.string.media_viewer_shot_address, empty));
            icon.setVisibility(View.GONE);
        }

        // Both coordinates are parsed only to check them; the text shown is the original strings.
        // A pair that parses to 0 and 0, such as "0" and "0.0", counts as no position. Text that
        // does not parse, such as "abc", throws and also falls back to unknown. In each fallback
        // the click listener is removed, so the copy in onClick cannot run.
        if (!TextUtils.isEmpty(exif.latitude) && !TextUtils.isEmpty(exif.longitude)) {
            try {
                double latitude = Double.parseDouble(exif.latitude);
                double longitude = Double.parseDouble(exif.longitude);

                if (latitude == 0 && longitude == 0) {
                    latlng.setText(getString(R.string.media_viewer_lat_lng2, empty));
                    latlng.setOnClickListener(null);
                } else {
                    latlng.setText(getString(R.string.media_viewer_lat_lng2,
                            getString(R.string.media_viewer_lat_lng, exif.latitude, exif.longitude)));
                    latlng.setOnClickListener(this);
                }
            } catch (NumberFormatException e) {
                latlng.setText(getString(R.string.media_viewer_lat_lng2, empty));
                latlng.setOnClickListener(null);
            }
        } else {
            latlng.setText(getString(R.string.media_viewer_lat_lng2, empty));
            latlng.setOnClickListener(null);
        }

        String exifName = exif.getName();
        if (!TextUtils.isEmpty(exifName)) {
            name.setText(exifName);
        } else {
            name.setText(empty);
        }

        moreInfo.setOnClickListener(this);

        photoView.setOnLongClickListener(v -> onPhotoLongClick(v));
        // The tap handler receives the inflated panel as the view to fade.
        photoView.setOnPhotoTapListener((tapView, x, y) -> onPhotoTap(inflated, tapView, x, y));
    }

    public final boolean onPhotoLongClick(View v) {
        showMoreMenu();
        // Returning true consumes the long press.
        return true;
    }

    // Fades the exif panel in or out; ignored while a fade is running
    public final void onPhotoTap(View infoPanel, View tapView, float x, float y) {
        float alpha = infoPanel.getAlpha();
        if (alpha > 0 && alpha < 1) return;

        // The target alpha flips the current state: a hidden panel (alpha 0) goes to 1, and a
        // shown one (alpha 1) goes to 0.
        alpha = alpha == 0 ? 1 : 0;

        // The keyframes are the opposite of the target, then the target twice. For hiding, the
        // values are 1, 0, 0, so alpha drops from 1 to 0 over the first 100 ms and holds at 0 for
        // the rest of the 200 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(infoPanel, "alpha",
                alpha == 0 ? 1 : 0, alpha, alpha);
        animator.setDuration(200);

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // A panel left GONE must be made visible first, or the fade-in would not be seen.
                infoPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once fully faded out the panel becomes GONE, so it no longer takes space or
                // touches.
                int visibility = infoPanel.getAlpha() == 0 ? View.GONE : View.VISIBLE;
                infoPanel.setVisibility(visibility);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more_info:
                if (isOrderPhotoViewer()) {
                    SATracker.click().objModule("app_rental").objType("demoapp://native.example/order/photo/category/browser")
                            .category("图片详情页").label("更多操作").action("click").track(v);
                }
                showMoreMenu();
                break;
            case R.id.tv_latlng:
                // Joins the raw coordinate strings with a comma, for example "31.2" and "121.5"
                // become "31.2,121.5". The true flag asks for the optional toast.
                String latlng = String.format(Locale.CHINA, "%s,%s", item.getExif().latitude, item.getExif().longitude);
                ClipboardUtils.copyTextWithOptionalToast(latlng, true);
                if (listener != null) listener.onLatLngCopy(this, item);
                break;
            case R.id.iv_location:
                if (isOrderPhotoViewer()) {
                    SATracker.click().objModule("app_rental").objType("demoapp://native.example/order/photo/category/browser")
                            .category("图片详情页").label("拍摄地点").action("click").track(v);
                }
                // A listener that returns true has handled the click, and the built-in map screen
                // is skipped.
                if (listener != null && listener.onLocationClick(this, item)) return;
                MediaViewerDataItem.Exif exif = item.getExif();
                if (exif != null && !TextUtils.isEmpty(exif.latitude) && !TextUtils.isEmpty(exif.longitude)) {
                    // Double.valueOf throws on text that does not parse. Any exception here is
                    // only logged, so the click then does nothing visible.
                    try {
                        LocationData location = new LocationData();
                        location.latitude = Double.valueOf(exif.latitude);
                        location.longitude = Double.valueOf(exif.longitude);
                        location.address = exif.address;
                        startActivity(ShowLocationActivity.createIntent(getActivity(), location));
                    } catch (Exception ex) {
                        LOG.e("ShowLocationActivity", "Exception", ex);
                    }
                }
                break;

            default:
                break;
        }
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing once the activity is gone or destroyed, and stops when the listener returns
     * true to handle the menu itself.
     */
    public final void showMoreMenu() {
        if (getActivity() == null || getActivity().isDestroyed()) return;
        if (listener != null && listener.onMoreMenuOpen(this, item)) return;

        MediaViewerDataItem.Exif exif = item.getExif();
        int color = ContextCompat.getColor(Utils.getContext(), R.color.zzc_blue_254fcb);

        MenuDialog menuDialog = new MenuDialog(getActivity());
        menuDialog.setHeader(new MenuDialog.Menu(getString(R.string.media_viewer_more),
                ContextCompat.getColor(Utils.getContext(), R.color.textColor_99), 14, false));
        menuDialog.setCancelButton(true, new MenuDialog.Menu(getString(R.string.common_cancel), color, 16, true));

        ArrayList<MenuDialog.Menu> list = new ArrayList<>();
        // The order of entries fixes the indexes used by onMoreMenuItemClick: with delete allowed,
        // delete is 0 and save is 1; without it, save is the only entry, at 0.
        if (exif.canDelete)
            list.add(new MenuDialog.Menu(getString(R.string.media_viewer_delete_img),
                    ContextCompat.getColor(Utils.getContext(), R.color.zzc_red_f24c3d), 16, true));
        list.add(new MenuDialog.Menu(getString(R.string.media_viewer_save2album),
                color, 16, true));
        menuDialog.setMenus(list);

        menuDialog.setOnItemClickListener((dialog, view, idx) -> onMoreMenuItemClick(dialog, view, idx));
        menuDialog.setOnDismissListener(dialog -> onMoreMenuDismiss(dialog));
        menuDialog.show();
    }

    /**
     * For example, when deleting is not allowed, tapping save arrives as index 0 and is moved to
     * 1, so it reaches the save branch.
     */
    public final void onMoreMenuItemClick(MenuDialog dialog, View view, int itemIdx) {
        // Without the delete entry the menu starts at save, so the index moves up by one.
        if (!item.getExif().canDelete) itemIdx++;
        if (itemIdx == 0) {// 删除图片
            if (isOrderPhotoViewer()) {
                SATracker.click().objModule("app_rental").objType("demoapp://native.example/order/photo/category/browser")
                        .category("图片详情页").label("更多操作-删除图片").action("click").track(view);
            }
            // The toast only reports that deleting has started; the deletion itself happens only
            // through the listener.
            showDeletingToast();
            if (listener != null) listener.onDeleteImage(this, item);

        } else if (itemIdx == 1) {// 保存到手机相册
            if (isOrderPhotoViewer()) {
                SATracker.click().objModule("app_rental").objType("demoapp://native.example/order/photo/category/browser")
                        .category("图片详情页").label("更多操作-保存到相册").action("click").track(view);
            }
            // The shot time is set as the view's content description just before the view is
            // handed to the gallery save.
            if (item.getExif() != null) photoView.setContentDescription(item.getExif().timeShot);
            ImageUtils.saveImageViewToGallery(getActivity(), photoView);
            if (listener != null) listener.onSaveToAlbum(this, item);
        }
    }

    /**
     * Runs whenever the dialog is dismissed. It sends the cancel analytics event for order viewers
     * and notifies the listener, whose boolean result is ignored here.
     */
    public final void onMoreMenuDismiss(DialogInterface dialog) {
        if (isOrderPhotoViewer()) {
            SATracker.click().objModule("app_rental").objType("demoapp://native.example/order/photo/category/browser")
                    .category("图片详情页").label("更多操作-取消").action("click").track(rootView);
        }
        if (listener != null) listener.onMoreMenuCancel(this, item);
    }

    public final void showDeletingToast() {
        ToastUtils.showShortRes(R.string.media_viewer_deleting_img);
    }

    /**
     * A true return from onMoreMenuOpen or onLocationClick means the listener handled the action
     * and the fragment's own behaviour is skipped; the other callbacks only notify.
     */
    public interface OnEventListener {
        boolean onMoreMenuOpen(MediaViewerPluginImageFragment fragment, MediaViewerDataItem data);

        boolean onMoreMenuCancel(MediaViewerPluginImageFragment fragment, MediaViewerDataItem data);

        void onDeleteImage(MediaViewerPluginImageFragment fragment, MediaViewerDataItem data);

        void onSaveToAlbum(MediaViewerPluginImageFragment fragment, MediaViewerDataItem data);

        void onLatLngCopy(MediaViewerPluginImageFragment fragment, MediaViewerDataItem data);

        boolean onLocationClick(MediaViewerPluginImageFragment fragment, MediaViewerDataItem data);
    }
}
