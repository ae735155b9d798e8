/*
 * Shows one video from a serialized data item. The video comes from a remote URL or a local file,
 * and a cover image loaded through Glide is shown until playback starts. onCreateView inflates the
 * root, then onActivityCreated reads the arguments, binds the views and starts loading the media;
 * the prepared flag gates every playback action until the player reports ready. When the item
 * comes from the order photo viewer, an info panel is inflated from a ViewStub and shown or hidden
 * with a fade, and a more menu offers delete and save. The host is told of these actions through
 * OnEventListener and may consume some of them. Saving downloads the video on a single background
 * thread into the shared media store.
 */
package com.zentaFen.feature.mediaviewer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zentaFen.R;
import com.zentaFen.feature.location.LocationData;
import com.zentaFen.feature.location.ShowLocationActivity;
import com.zentaFen.view.dialog.MenuDialog;
import com.zentaFen.view.dialog.ZZCProgressDialog;
import com.calneno.common.util.ClipboardUtils;
import com.calneno.common.util.CloseUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.LOG;

/**
 * The fragment is its own click listener, and onClick dispatches on the clicked view's id, so
 * every id compared there must match the layout.
 */
public class MediaViewerPluginVideoFragment extends Fragment implements View.OnClickListener {

    public static final String LOG_TAG = "MediaViewerVideoFragment";
    /**
     * Bundle key written by newInstance and read by readArguments; both must use the same key.
     */
    public static final String DATA_KEY = "data";
    /**
     * Assigned in onCreateView; bindViews and inflateInfoStub look views up through it, so they
     * must run after the view exists.
     */
    public View rootView;
    /**
     * The host activity, assigned in onActivityCreated; it is null before that, which
     * showProgressDialog checks.
     */
    public Context context;


    // ==================== UI 组件 ====================
    public VideoView videoView;
    public ImageView coverImage;
    public ImageView playButton;
    /**
     * Made visible once a video URI has been set, and hidden again by onPrepared or
     * onPlaybackError.
     */
    public ProgressBar loadingBar;

    // 信息容器
    public View infoContainer;
    /**
     * The views from here to moreInfoButton come from the ViewStub and stay null until it is
     * inflated; toggleInfo and onClick test nameView for null to tell whether the panel exists.
     */
    public TextView nameView;
    public TextView descView;
    public TextView timeView;
    public TextView addressView;
    public TextView latLngView;
    public ImageView locationIcon;
    public Button moreInfoButton;

    /**
     * Created on first use by showProgressDialog and reused for later messages.
     */
    public ZZCProgressDialog progressDialog;

    // ==================== 数据相关 ====================
    public MediaViewerDataItem dataItem;

    // ==================== 状态控制 ====================
    public boolean prepared = false;
    /**
     * Set true by play and togglePlayback and false by pause, completion and onDestroyView;
     * onClick and onResume read it so they do not restart a video that is already running.
     */
    public boolean playing = false;
    /**
     * Playback position in milliseconds, captured just before a pause and used by onResume to seek
     * back; 0 means nothing was saved, and the value is kept across onDestroyView.
     */
    public int savedPosition = 0;
    /**
     * Changes only when a fade finishes, so during a 200 ms animation it still holds the previous
     * state.
     */
    public boolean infoVisible = false;
    /**
     * Cached in readArguments from the item's source; it enables the info panel, changes what taps
     * on the video do and turns on analytics tracking.
     */
    public boolean orderPhotoViewer = false;

    // ==================== 事件回调 ====================

    public OnEventListener eventListener;

    /**
     * Host callbacks. For the boolean methods, returning true consumes the event so the fragment
     * skips its own default handling.
     */
    public interface OnEventListener {
        /**
         * 显示更多菜单前回调
         * @return true 消费事件，false 继续显示菜单
         */
        boolean onMoreMenuShow(MediaViewerPluginVideoFragment fragment, MediaViewerDataItem data);

        /**
         * 点击删除视频回调
         */
        void onVideoDeleted(MediaViewerPluginVideoFragment fragment, MediaViewerDataItem data);

        /**
         * 点击保存到相册回调
         */
        void onAlbumSaved(MediaViewerPluginVideoFragment fragment, MediaViewerDataItem data);

        /**
         * 点击取消回调
         */
        boolean onMenuCancelled(MediaViewerPluginVideoFragment fragment, MediaViewerDataItem data);

        /**
         * 点击查看地图回调
         * @return true 消费事件，false 继续打开
         */
        boolean onLocationClick(MediaViewerPluginVideoFragment fragment, MediaViewerDataItem data);

        /**
         * 复制经纬度回调
         */
        void onLatLngCopied(MediaViewerPluginVideoFragment fragment, MediaViewerDataItem data);
    }

    // ==================== 公开方法 ====================

    /**
     * 创建实例
     */
    public static MediaViewerPluginVideoFragment newInstance(MediaViewerDataItem dataItem) {
        // With a null item no fragment is created, so callers must handle a null return.
        if (dataItem == null) {
            return null;
        }

        MediaViewerPluginVideoFragment fragment = new MediaViewerPluginVideoFragment();
        Bundle args = new Bundle();
        // The item travels in the fragment arguments, so it is available again when the system
        // recreates the fragment.
        args.putSerializable(DATA_KEY, dataItem);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 暂停播放
     */
    public void pausePlayback() {
        // Acts only while the video is actually playing; the position is read before pausing so
        // onResume can seek back to it.
        if (videoView != null && videoView.isPlaying()) {
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
            playing = false;
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置事件回调
     */
    public void setOnEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    // ==================== 初始化方法 ====================

    /**
     * 读取参数
     */
    private void readArguments() {
        // With no arguments, dataItem stays null and orderPhotoViewer keeps its default.
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        Serializable serializable = args.getSerializable(DATA_KEY);
        // The type check ignores a value of any other type under the key instead of failing on the
        // cast.
        if (serializable instanceof MediaViewerDataItem) {
            dataItem = (MediaViewerDataItem) serializable;
        }
        // Caches the mode so that later checks only read a field.
        orderPhotoViewer = isOrderPhotoViewer();
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        // The ids looked up here are also compared in onClick, so the layout ids and the onClick
        // branches have to stay in step.
        videoView = rootView.findViewById(R.id.videoView);
        coverImage = rootView.findViewById(R.id.coverImage);
        playButton = rootView.findViewById(R.id.playButton);
        loadingBar = rootView.findViewById(R.id.loading);

        infoContainer = rootView.findViewById(R.id.infoContainer);
        descView = rootView.findViewById(R.id.tv_desc);

        // Method references send player events to onPrepared, onCompletion and onPlaybackError,
        // which update prepared, the loading bar and the play button.
        videoView.setOnPreparedListener(this::onPrepared);
        videoView.setOnCompletionListener(this::onCompletion);
        videoView.setOnErrorListener(this::onPlaybackError);
        // 设置按钮点击
        playButton.setOnClickListener(this);
        // In order mode, setupInfoViews later replaces this listener with a lambda, so video taps
        // go to toggleInfo instead of onClick.
        videoView.setOnClickListener(this);

        // 延迟加载 ViewStub
        if (orderPhotoViewer) {
            infoContainer.setVisibility(View.VISIBLE);
            // ViewStub inflation is synchronous and calls onInfoInflated before it returns, so the
            // info views are bound and filled by the time bindViews continues.
            inflateInfoStub();
        } else {
            infoContainer.setVisibility(View.GONE);
        }

        // The description is shown only when it is non-empty; otherwise the view keeps the
        // visibility it has in the layout.
        if (!TextUtils.isEmpty(dataItem.getDescription())) {
            descView.setText(dataItem.getDescription());
            descView.setVisibility(View.VISIBLE);
        }

    }

    private boolean isOrderPhotoViewer() {
        // Comparing against the constant first gives false, rather than an exception, when the
        // source value is null.
        return "order_photo_viewer".equals(dataItem.getFrom());
    }

    /**
     * 加载视频
     */
    private void loadMedia() {
        // 检查URL
        String videoUrl = dataItem.getUrl();
        // An empty URL stops here, so no cover is loaded, no URI is set and the loading bar never
        // appears.
        if (TextUtils.isEmpty(videoUrl)) {
            ToastUtils.showShortRes(R.string.media_viewer_video_url_empty);
            return;
        }
        String coverUrl = dataItem.getCover();
        if (!TextUtils.isEmpty(coverUrl)) {
            // The cover is requested at screen size, for example 1080x1920 pixels, which caps the
            // decoded image at the display size.
            DisplayMetrics dm = com.calneno.common.util.ScreenUtils.getDisplayMetrics();
            Glide.with(context).load(coverUrl).apply(RequestOptions.overrideOf(dm.widthPixels, dm.heightPixels)).into(new SimpleTarget<Drawable>() {
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // If the cover fails to load, the cover view is hidden and the play button is
                    // still offered.
                    coverImage.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    coverImage.setImageDrawable(resource);
                    coverImage.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    // The drawable is set first, and the matrix adjustment that fits it to the
                    // view is posted to run after layout.
                    showCover(resource);
                }

            });
        } else {
            playButton.setVisibility(View.VISIBLE);
        }

        try {
            // 判断视频来源
            if (videoUrl.startsWith("http") || videoUrl.startsWith("https")) {
                videoView.setVideoURI(Uri.parse(videoUrl));
            } else {
                // 本地文件
                File file = new File(videoUrl);

                // A missing local file returns before the loading bar is shown, leaving only the
                // toast.
                if (!file.exists()) {
                    ToastUtils.showShortRes(R.string.media_viewer_video_not_exist);
                    return;
                }
                // The authority is the package name plus ".fileprovider" and must match a provider
                // declared for the app; getUriForFile throws when the file lies outside its
                // configured paths, and the catch below handles that.
                Uri uri = FileProvider.getUriForFile(
                        context,
                        context.getPackageName() + ".fileprovider",
                        file
                );
                videoView.setVideoURI(uri);
            }

            // 显示加载状态
            loadingBar.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            // Any failure while setting up the source is logged and reported with a single generic
            // toast.
            LOG.e(LOG_TAG, "设置视频路径失败", e);
            ToastUtils.showShortRes(R.string.media_viewer_video_load_failed);
        }
    }

    /**
     * 播放视频
     */
    public final void play() {
        // A tap before the player is ready shows a progress dialog and returns. onPrepared only
        // hides the dialog and does not start playback, so playback needs another tap.
        if (!prepared) {
            showProgressDialog(getString(R.string.media_viewer_video_loading));
            return;
        }

        coverImage.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);

        // 开始播放
        videoView.start();
        playing = true;
        // When playback starts with the info panel visible, the panel fades out.
        if (infoContainer.getVisibility() == View.VISIBLE) {
            animateInfoContainer(false);
        }
    }

    /**
     * 下载视频到相册
     */
    public final void downloadVideo() {

        // 获取视频URL
        String videoUrl = dataItem.getUrl();
        // Uses the same empty-URL check as loadMedia, so no download is queued for an empty
        // address.
        if (TextUtils.isEmpty(videoUrl)) {
            ToastUtils.showShortRes(R.string.media_viewer_video_url_empty);
            return;
        }

        // The toast appears before the download is queued; the download itself runs on
        // VideoDownloadHelper's background thread, and its result is reported through later
        // toasts.
        ToastUtils.showShortRes(R.string.media_viewer_video_downloading);

        // 下载视频
        VideoDownloadHelper.saveVideo(videoUrl);
    }

    // ==================== UI 显示切换 ====================

    /**
     * 设置信息UI（从ViewStub加载的布局中查找视图）
     */
    private void setupInfoViews(View inflatedView) {
        // 绑定信息视图
        nameView = inflatedView.findViewById(R.id.tv_name);
        timeView = inflatedView.findViewById(R.id.tv_time);
        addressView = inflatedView.findViewById(R.id.tv_address);
        latLngView = inflatedView.findViewById(R.id.tv_latlng);
        locationIcon = inflatedView.findViewById(R.id.iv_location);
        // These ids exist only in the stub's layout, so they can be looked up only through the
        // inflated view and not before inflation.
        moreInfoButton = inflatedView.findViewById(R.id.btn_more_info);

        // 设置监听器
        moreInfoButton.setOnClickListener(this);

        // 点击视频显示/隐藏信息
        videoView.setOnClickListener(v -> toggleInfo());
        // Together with the line above, this routes taps on the video and the cover straight to
        // toggleInfo, replacing the listener set in bindViews.
        coverImage.setOnClickListener(v -> toggleInfo());

        // 填充信息
        fillInfoViews();
    }

    /**
     * 填充信息到视图
     */
    public final void fillInfoViews() {

        // With an empty URL the panel keeps the text from its layout.
        if (TextUtils.isEmpty(dataItem.getUrl())) {
            return;
        }
        // 1. 视频名称
        String videoName = dataItem.getVideoName();
        // A single fallback text is reused for every missing field below.
        String defaultStr = getString(R.string.media_viewer_unknown);
        if (!TextUtils.isEmpty(videoName)) {
            nameView.setText(videoName);
        } else {
            nameView.setText(defaultStr);
        }

        // 2. 拍摄时间
        String shotTime = dataItem.getTakeTime();
        if (!TextUtils.isEmpty(shotTime)) {
            // The time is inserted into a formatted string resource, and the fallback text fills
            // the same slot when no time exists.
            timeView.setText(getString(R.string.media_viewer_shot_time, shotTime));
        } else {
            timeView.setText(getString(R.string.media_viewer_shot_time, defaultStr));
        }

        // 3. 拍摄地点
        String address = dataItem.getTakeAddress();

        if (!TextUtils.isEmpty(address)) {
            addressView.setText(getString(R.string.media_viewer_shot_address, address));
            locationIcon.setVisibility(View.VISIBLE);
            // The location icon is visible and clickable only when an address exists; a tap
            // reaches openLocation through onClick.
            locationIcon.setOnClickListener(this);
        } else {
            addressView.setText(getString(R.string.media_viewer_shot_address, defaultStr));
            locationIcon.setVisibility(View.GONE);
        }

        // 4. 经纬度（支持点击复制）
        String lat = dataItem.getTakeLatitude();
        String lng = dataItem.getTakeLongitude();
        // Both coordinates must be present and parse as doubles. For example, "31.2" and "121.5"
        // are shown and can be copied, "0" and "0" count as unknown, and "abc" throws and falls
        // back to unknown.
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            try {
                double latitude = Double.parseDouble(lat);
                double longitude = Double.parseDouble(lng);
                if (latitude == 0.0 && longitude == 0.0){
                    latLngView.setText(getString(R.string.media_viewer_lat_lng2, defaultStr));
                    // The click listener is cleared so that copying cannot be triggered for a
                    // placeholder value; returning early here is safe only because the coordinates
                    // are the last field filled.
                    latLngView.setOnClickListener(null);
                    return;
                }
                // The raw strings, not the parsed doubles, are formatted into the inner template,
                // and that result is then placed into the outer label template.
                String latLng = getString( R.string.media_viewer_lat_lng, lat, lng);
                String text = getString(R.string.media_viewer_lat_lng2, latLng);
                latLngView.setText(text);
                latLngView.setOnClickListener(this);
            } catch (NumberFormatException e) {
                latLngView.setText(getString(R.string.media_viewer_lat_lng2, defaultStr));
                latLngView.setOnClickListener(null);
            }
        } else {
            latLngView.setText(getString(R.string.media_viewer_lat_lng2, defaultStr));
            latLngView.setOnClickListener(null);
        }
    }

    /**
     * 切换信息UI显示/隐藏
     */
    public final void toggleInfo() {
        // Only order mode has an info panel, and before the stub is inflated there is nothing to
        // toggle.
        if (!orderPhotoViewer) {
            return;
        }
        if (nameView == null) {
            // 还未加载信息布局，不处理
            return;
        }
        // The panel counts as visible only when it is VISIBLE and its alpha is above 0. During a
        // fade-out the alpha is still above 0, so a tap then starts another fade-out.
        boolean visible = infoContainer.getVisibility() == View.VISIBLE &&
                infoContainer.getAlpha() > 0;
        animateInfoContainer(!visible);
    }

    /**
     * 切换播放/暂停
     */
    public final void togglePlayback() {
        // Unlike play, a tap before the player is ready is ignored without any dialog.
        if (!prepared) {
            return;
        }

        if (videoView.isPlaying()) {
            videoView.pause();
            playing = false;
            playButton.setVisibility(View.VISIBLE);
        } else {
            videoView.start();
            playing = true;
            playButton.setVisibility(View.GONE);
        }
    }

    /**
     * 动画显示/隐藏信息容器
     */
    public final void animateInfoContainer(boolean visible) {
        if (infoContainer == null) return;

        // Each fade runs from a fixed alpha (0 to 1 to show, 1 to 0 to hide) over 200 ms, whatever
        // the current alpha is, so an interrupted fade jumps to its start value.
        float startAlpha = visible ? 0f : 1f;
        float endAlpha = visible ? 1f : 0f;

        ObjectAnimator animator = ObjectAnimator.ofFloat(infoContainer, "alpha", startAlpha, endAlpha);
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The panel is made VISIBLE at the start so the fade-in can be drawn, and it is
                // set to GONE only at the end so the fade-out stays visible.
                if (visible) {
                    infoContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                infoContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
                infoVisible = visible;
            }
        });
        animator.start();
    }

    /**
     * Posting defers the matrix work until the view has been laid out; before that its width and
     * height are 0, and adjustCoverMatrix would return without doing anything.
     */
    public final void showCover(Drawable drawable){
        if (coverImage == null || drawable == null){
            return;
        }
        //等待布局完成后转换
        coverImage.post(()->adjustCoverMatrix(drawable));
    }

    /**
     * 复制经纬度
     */
    public final void copyLatLng() {
        // The raw strings are copied as "lat,lng", for example "31.2,121.5", without parsing; the
        // only guard is that both strings are non-empty.
        String lat = dataItem.getTakeLatitude();
        String lng = dataItem.getTakeLongitude();
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
            return;
        }

        // 复制到剪贴板
        String latLngText = String.format(Locale.CHINA, "%s,%s", lat, lng);

        ClipboardUtils.copyTextWithOptionalToast(latLngText, true);

        // 回调通知
        if (eventListener != null) {
            eventListener.onLatLngCopied(this, dataItem);
        }
    }

    /**
     * 更多菜单
     */
    private void showMoreMenu() {

        final Activity activity = getActivity();

        // The menu dialog needs a live activity, so there is no menu once the activity is gone or
        // destroyed.
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        // 检查是否有回调处理更多菜单
        if (eventListener != null) {
            // A host that returns true shows its own menu, and the default menu is not built.
            boolean handled = eventListener.onMoreMenuShow(this, dataItem);
            if (handled) {
                return;
            }
        }

        // The accent color is shared by the cancel button and the save item.
        final int mainColor = ContextCompat.getColor(Utils.getContext(),R.color.zzc_blue_254fcb);
        final MenuDialog menuDialog = new MenuDialog(getActivity());
        final MenuDialog.Menu menuHeader = new MenuDialog.Menu(getString( R.string.media_viewer_more), ContextCompat.getColor(Utils.getContext(),R.color.textColor_99),  14, false);
        menuDialog.setHeader(menuHeader);
        menuDialog.setCancelButton(true, new MenuDialog.Menu(getString(R.string.common_cancel), mainColor, 16, true));
        final List<MenuDialog.Menu> menus = new ArrayList<>();
        // Delete is always at position 0, and save is at position 1 only when it is added below;
        // onMenuItemSelected depends on this order.
        menus.add(new MenuDialog.Menu(getString(R.string.media_viewer_delete_video), ContextCompat.getColor(Utils.getContext(), R.color.zzc_red_f24c3d), 16, true));

        String videoUrl = dataItem.getUrl();
        // Only http or https URLs get a save item; local files and empty URLs do not.
        final boolean canSave = !TextUtils.isEmpty(videoUrl) && (videoUrl.startsWith("http") || videoUrl.startsWith("https"));
        if (canSave && eventListener != null) {
            menus.add(new MenuDialog.Menu(getString( R.string.media_viewer_save2album), mainColor, 16, true));
        }
        menuDialog.setMenus(menus);
        // canSave is captured so the click handler can tell whether position 1 means save.
        menuDialog.setOnItemClickListener((dialog, v, position) -> onMenuItemSelected(canSave, dialog, v, position));

        menuDialog.setOnDismissListener(dialog -> onMenuDismissed(dialog));
        menuDialog.show();
    }

    // ==================== 播放控制方法 ====================

    /**
     * 显示加载进度框
     */
    private void showProgressDialog(String message) {

        // Before onActivityCreated there is no context, so no dialog is shown.
        if (context == null) return;

        if (progressDialog == null) {
            progressDialog = new ZZCProgressDialog(context);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void hideProgressDialog() {
        // Dismisses only a dialog that is showing, and any exception thrown by dismiss is
        // swallowed.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }


// ==================== 跳转地图 ====================

    /**
     * 打开地图
     */
    public final void openLocation() {
        // Both coordinate strings are required. The icon is shown whenever an address exists, so
        // with an address but no coordinates a tap does nothing beyond the tracking event.
        String lat = dataItem.getTakeLatitude();
        String lng = dataItem.getTakeLongitude();
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
            return;
        }

        //  回调通知
        if (eventListener != null) {
            // A host that returns true opens its own map, and the built-in location screen is
            // skipped.
            boolean handled = eventListener.onLocationClick(this, dataItem);
            if (handled) {
                return;
            }
        }

        try {
            LocationData locationData = new LocationData();
            // A coordinate that does not parse, for example "abc", throws NumberFormatException
            // here; it is logged and no map is opened.
            locationData.latitude = Double.valueOf(lat);
            locationData.longitude = Double.valueOf(lng);
            locationData.address = dataItem.getTakeAddress();

            Intent intent = ShowLocationActivity.createIntent(getActivity(), locationData);

            startActivity(intent);
        } catch (Exception e) {
            LOG.e(LOG_TAG, "显示地图失败", e);
        }
    }

    /**
     * 格式化时长
     */
    public final String formatDuration(long milliseconds) {
        // Integer division truncates to whole seconds. For example, 125500 ms gives 125 s, which
        // is 2 minutes and 5 seconds, or "02:05". Minutes are not capped at 59, so 3,700,000 ms
        // gives "61:40".
        long seconds = milliseconds / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }

    /**
     * 格式化文件大小
     */
    private String formatFileSize(long size) {
        // Each unit starts at a power of 1024. For example, 1536 gives "1.5 KB", 5,242,880 gives
        // "5.0 MB", and anything below 1024 is shown as whole bytes.
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.CHINA, "%.1f KB", size / 1024.0);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.CHINA, "%.1f MB", size / (1024.0 * 1024));
        } else {
            return String.format(Locale.CHINA, "%.1f GB", size / (1024.0 * 1024 * 1024));
        }
    }

    /**
     * 显示删除提示
     */
    public final void showDeletingToast() {
        // Only shows a message; the deletion itself is left to the host's onVideoDeleted.
        ToastUtils.showShortRes(R.string.media_viewer_deleting_video);
    }

    public final void inflateInfoStub() {
        // A ViewStub can be inflated only once, because it leaves the view hierarchy when it
        // inflates, so this must run at most once per view; bindViews calls it only in order mode.
        ViewStub infoStub = rootView.findViewById(R.id.vs_video_info);
        // The inflate listener fires inside inflate(), before the call returns.
        infoStub.setOnInflateListener((stub, inflated) -> onInfoInflated(stub, inflated));
        infoStub.inflate();
    }

    public final void onInfoInflated(ViewStub stub, View inflated) {
        setupInfoViews(inflated);
    }

    public final void onPrepared(MediaPlayer mp) {
        // Marks the player as ready without starting playback; play and togglePlayback check this
        // flag.
        prepared = true;

        // 隐藏加载状态
        loadingBar.setVisibility(View.GONE);
        hideProgressDialog();
        // getDuration is in milliseconds, so the log shows whole seconds; for example, 95500 ms is
        // logged as 95.
        LOG.d(LOG_TAG, "视频准备完成，时长: " + (mp.getDuration() / 1000) + "秒");
    }

    public final void onCompletion(MediaPlayer mp) {
        // Only the play button comes back; the cover stays hidden, so the last frame remains on
        // screen.
        playing = false;
        playButton.setVisibility(View.VISIBLE);

        LOG.d(LOG_TAG, "视频播放完成");
    }

    /**
     * Returning true marks the error as handled, so the player does not go on to call the
     * completion listener, and VideoView shows no error dialog of its own.
     */
    public final boolean onPlaybackError(MediaPlayer mp, int what, int extra) {
        loadingBar.setVisibility(View.GONE);
        hideProgressDialog();
        ToastUtils.showShortRes(R.string.media_viewer_video_load_failed);

        LOG.e(LOG_TAG, "视频播放错误: what=" + what + ", extra=" + extra);

        return true;
    }

    public final void onMenuItemSelected(boolean canSave, MenuDialog dialog, View v, int position) {
        // Position 0 is always delete; position 1 counts as save only when the save item was
        // added.
        if (position == 0) {
            if (isOrderPhotoViewer()) {
                SATracker.click()
                        .objModule("rentora_rental")
                        .objType("rentora://native.example/order/photo/category/browser")
                        .category("图片详情页")
                        .label("更多操作-删除视频")
                        .action("click")
                        .track(v);
            }
            // Tracking happens first and then the toast, and the host callback performs the actual
            // deletion.
            showDeletingToast();
            if (eventListener != null) {
                eventListener.onVideoDeleted(this, dataItem);
            }
        } else if (position == 1 && canSave) {
            if (isOrderPhotoViewer()) {
                SATracker.click()
                        .objModule("rentora_rental")
                        .objType("rentora://native.example/order/photo/category/browser")
                        .category("图片详情页")
                        .label("更多操作-保存到相册")
                        .action("click")
                        .track(v);
            }
            // The host's onAlbumSaved is called right after the download is queued, not after the
            // save finishes.
            downloadVideo();
            if (eventListener != null) {
                eventListener.onAlbumSaved(this, dataItem);
            }
        }
    }

    public final void onMenuDismissed(DialogInterface dialog) {
        // Every dismissal of the menu is tracked and reported as a cancel.
        if (isOrderPhotoViewer()) {
            SATracker.click()
                    .objModule("rentora_rental")
                    .objType("rentora://native.example/order/photo/category/browser")
                    .category("图片详情页")
                    .label("更多操作-取消")
                    .action("click")
                    .track(rootView);
        }
        if (eventListener != null) {
            eventListener.onMenuCancelled(this, dataItem);
        }
    }

    // ==================== 生命周期方法 ====================
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The order of the steps below matters: context must be set before loadMedia uses it for
        // Glide and FileProvider, readArguments must set dataItem and the mode before bindViews
        // reads them, and the views must be bound before loadMedia uses them.
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // 读取参数
        readArguments();
        // 绑定视图
        bindViews();
        // 加载视频
        loadMedia();
    }

    // ==================== View.OnClickListener ====================
    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view.
        int id = v.getId();
        if (id == R.id.playButton) {
            play();
        } else if (id == R.id.videoView || id == R.id.coverImage) {
            // Outside order mode, a tap on the video or the cover toggles between play and pause.
            if (!orderPhotoViewer) {
                togglePlayback();
                return;
            }
            // In order mode, once the player is ready and the panel exists, a tap toggles the
            // panel; otherwise it tries to start playback, and play shows the loading dialog if
            // the player is not ready yet.
            if (prepared && nameView != null) {
                toggleInfo();
                return;
            }
            if (!playing) {
                play();
            }

        } else if (id == R.id.iv_location) {
            if (isOrderPhotoViewer()) {
                SATracker.click()
                        .objModule("rentora_rental")
                        .objType("rentora://native.example/order/photo/category/browser")
                        .category("图片详情页")
                        .label("拍摄地点")
                        .action("click")
                        .track(v);
            }
            openLocation();

        } else if (id == R.id.tv_latlng) {
            // Reached only while the coordinates view has a listener, which fillInfoViews sets
            // only for valid, non-zero values.
            copyLatLng();

        } else if (id == R.id.btn_more_info) {
            if (isOrderPhotoViewer()) {
                SATracker.click()
                        .objModule("rentora_rental")
                        .objType("rentora://native.example/order/photo/category/browser")
                        .category("图片详情页")
                        .label("更多操作")
                        .action("click")
                        .track(v);
            }
            showMoreMenu();
        }
    }

    // ==================== Fragment 基类方法 ====================

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again does not resume playback; only hiding it has an effect.
        if (hidden) {
            // 隐藏时暂停播放
            pausePlayback();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager adds it to the container.
        rootView =  inflater.inflate(R.layout.fragment_media_viewer_video, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // stopPlayback releases the player, and the listeners are cleared so no late callback
        // touches views that are going away. prepared is reset so that a new view must prepare
        // again, while savedPosition is kept.
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.setOnPreparedListener(null);
            videoView.setOnCompletionListener(null);
            videoView.setOnErrorListener(null);
        }
        prepared = false;
        playing = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When a pager marks the page as no longer visible, playback is paused.
        if (!isVisibleToUser) {
            pausePlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only seeks to the saved position; playback does not restart, and the play button shown
        // by the pause stays visible.
        if (savedPosition > 0 && prepared && !playing) {
            videoView.seekTo(savedPosition);
        }
    }


    /**
     * 按比例缩放封面以填满视图，并与底部对齐
     *
     * @param mDrawable
     */
    public final void adjustCoverMatrix(Drawable mDrawable) {
        // Scales the cover to fill the view and keeps its bottom edge on the view's bottom. For
        // example, with a 1080x1920 view and a 500x1500 image, the scale is max(2.16, 1.28) =
        // 2.16; the scaled height is 3240, so y shifts by 1920 - 3240 = -1320 and the top is
        // cropped. Without an x shift, extra width is cropped on the right.
        int mTargetWidth = coverImage.getWidth();
        int mTargetHeight = coverImage.getHeight();
        int mBitmapWidth = mDrawable.getIntrinsicWidth();
        int mBitmapHeight = mDrawable.getIntrinsicHeight();
        // Before layout, or for a drawable without an intrinsic size, one of these values is 0,
        // and the division below would give infinity.
        if (mTargetWidth == 0 || mTargetHeight == 0 || mBitmapWidth == 0 || mBitmapHeight == 0) {
            return; // Fail early
        }
        Matrix mMatrix = new Matrix();

        float ratio = Math.max(((float)mTargetWidth / (float)mBitmapWidth), ((float)mTargetHeight / (float)mBitmapHeight));
        mMatrix.setScale(ratio, ratio);

        // The ratio variable is reused here to hold the vertical offset that lines up the scaled
        // bottom with the view's bottom.
        ratio = (float) mTargetHeight - (mBitmapHeight * ratio);
        mMatrix.postTranslate(0, ratio);
        coverImage.setImageMatrix(mMatrix);
    }

    /**
     * Static helper, so a save continues after the fragment is gone and does not hold a reference
     * to it.
     */
    public static class VideoDownloadHelper {
        public static final String TAG = "VideoDownloadHelper";

        /**
         * With a single worker thread, saves run one at a time in the order they were requested.
         */
        public static final java.util.concurrent.ExecutorService executor =
                java.util.concurrent.Executors.newSingleThreadExecutor();

        // 主线程 Handler
        public static final android.os.Handler mainHandler =
                new android.os.Handler(android.os.Looper.getMainLooper());

        /**
         * 保存视频到相册
         */
        public static void saveVideo(@NonNull String url) {
            executor.execute(() -> {
                // Uses the application-wide context instead of the fragment's, which may already
                // be gone when the task runs.
                Context context = com.calneno.common.util.Utils.getContext();
                okhttp3.Response response = null;
                java.io.InputStream is = null;
                java.io.OutputStream os = null;
                Uri videoUri = null;

                try {
                    if (context == null) {
                        showToast(R.string.media_viewer_save_fail);
                        return;
                    }

                    // 下载视频
                    okhttp3.Request request = new okhttp3.Request.Builder().url(url).build();
                    // A blocking call, which is acceptable because it runs on the executor thread.
                    response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute();
                    // A response that is not successful, or that has no body, is reported as a
                    // failure before any media store entry is created.
                    if (!response.isSuccessful() || response.body() == null) {
                        showToast(R.string.media_viewer_save_fail);
                        return;
                    }

                    // 生成文件名
                    String fileName = "rentora_video_" + com.calneno.common.util.DateUtils.getNowTimeString() + ".mp4";

                    android.content.ContentResolver resolver = context.getContentResolver();
                    android.content.ContentValues values = new android.content.ContentValues();

                    // 设置视频信息
                    values.put(android.provider.MediaStore.Video.Media.DISPLAY_NAME, fileName);
                    values.put(android.provider.MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    values.put(android.provider.MediaStore.Video.Media.TITLE, fileName);

                    // Android 10+ 使用新的存储机制
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        values.put(android.provider.MediaStore.Video.Media.RELATIVE_PATH,
                                Environment.DIRECTORY_DCIM);
                        values.put(android.provider.MediaStore.Video.Media.IS_PENDING, 1);
                    }

                    // 插入到媒体库
                    videoUri = resolver.insert(
                            android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            values);

                    // A null URI means the media store did not create the entry.
                    if (videoUri == null) {
                        LOG.e(TAG, "创建视频 URI 失败");
                        showToast(R.string.media_viewer_save_fail);
                        return;
                    }

                    // 写入视频内容
                    os = resolver.openOutputStream(videoUri);
                    if (os == null) {
                        LOG.e(TAG, "打开输出流失败");
                        // The empty entry is removed so that no blank video is left in the
                        // gallery.
                        resolver.delete(videoUri, null, null);
                        showToast(R.string.media_viewer_save_fail);
                        return;
                    }

                    is = response.body().byteStream();
                    // Copies the body in 8 KB chunks until read returns -1 at the end of the
                    // stream.
                    byte[] buffer = new byte[8192];
                    int bytesRead;

                    while ((bytesRead = is.read(buffer)) != -1) {
                        os.write(buffer, 0, bytesRead);
                    }

                    os.flush();

                    // 完成视频写入（Android 10+）
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        // The values are cleared so that the update changes only the pending flag,
                        // which makes the finished file visible.
                        values.clear();
                        values.put(android.provider.MediaStore.Video.Media.IS_PENDING, 0);
                        resolver.update(videoUri, values, null, null);
                    }

                    // 扫描媒体库，让视频立即可见
                    android.media.MediaScannerConnection.scanFile(
                            context,
                            new String[]{videoUri.toString()},
                            new String[]{"video/mp4"},
                            null
                    );
                    LOG.d(TAG, "视频保存成功: " + videoUri);
                    showToast(R.string.media_viewer_saved_video);

                } catch (Exception e) {
                    LOG.e(TAG, "保存视频失败", e);

                    // 删除失败的 URI
                    if (videoUri != null && context != null) {
                        try {
                            context.getContentResolver().delete(videoUri, null, null);
                        } catch (Exception ignored) {
                        }
                    }

                    showToast(R.string.media_viewer_save_fail);
                } finally {
                    // Runs on every path, including the early returns, so the streams and the
                    // response are always closed.
                    CloseUtils.closeIO(is, os);
                    closeResponse(response);
                }
            });
        }

        /**
         * Can be called from any thread, because the toast is always shown on the main thread.
         */
        public static void showToast(int id) {
            mainHandler.post(() -> ToastUtils.showShortRes(id));
        }

        public static void closeResponse(@Nullable okhttp3.Response response) {
            // A null response or a missing body is skipped, and any exception from close is
            // ignored.
            if (response != null && response.body() != null) {
                try {
                    response.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

}
