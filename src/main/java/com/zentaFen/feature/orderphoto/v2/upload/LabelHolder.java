/*
 * Renders one label group of the order photo upload page: a title and a three-column grid of
 * photos, with add-photo and add-video cards at the start of the list. The grid adapter is built
 * once, on first render, which also subscribes the holder to an event stream on an activity-scoped
 * view model. List-wide events refresh the counts. Per-item events whose category, action and
 * label ids match this label either insert deduplicated new photos after the cards or remove
 * deleted ones. Card clicks lead to import, camera or video recording, and photo clicks open a
 * viewer or restart an upload, mostly through the hosting upload activity.
 */
package com.zentaFen.feature.orderphoto.v2.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.mediaviewer.MediaViewerData;
import com.zentaFen.feature.mediaviewer.MediaViewerDataItem;
import com.zentaFen.feature.mediaviewer.MediaViewerDataItemType;
import com.zentaFen.feature.mediaviewer.MediaViewerPluginActivity;
import com.zentaFen.feature.orderphoto.LegendSampleDialog;
import com.zentaFen.feature.orderphoto.model.Label;
import com.zentaFen.feature.orderphoto.model.UploadPhoto;
import com.zentaFen.feature.orderphoto.upload.OrderPhotoLabelDataViewModel;
import com.zentaFen.feature.orderphoto.v2.camera.CameraActivity;
import com.zentaFen.view.dialog.AlertDialog;
import com.calneno.common.framework.livevw.ActionEntity;
import com.calneno.common.framework.livevw.ActionObserver;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.ScreenUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.OnItemClickListener;
import com.calneno.common.widget.recyclerview.TalentHolderInfo;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;
import com.calneno.order.photo.database.OrderPhotoUploadTaskState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@HolderRes(R.layout.item_order_photo_upload_label)
public class LabelHolder extends TalentSupportHolder<Label> implements View.OnClickListener, OnItemClickListener {
    /**
     * Used both by the grid layout manager and by getItemWidth, so changing it changes the column
     * count and the computed cell width together.
     */
    public static final int spanCount = 3;//一行显示item数据量
    public static final int gridSpacing = 15;//item之间间隔（dp）
    public final Context context;
    /**
     * Converted once per holder; each cell gets this many pixels as bottom spacing, and as left
     * spacing when it has an adapter position.
     */
    public final int spacingPx = SizeUtils.dpToPx(gridSpacing);
    /**
     * Static cache filled lazily by getItemWidth; zero or below means not computed yet, and once
     * set it is kept for every holder.
     */
    public static int itemWidth;//一个单元的宽度（px）

    public TextView titleTv;//类别
    public RecyclerView labelRv;//该类别下的照片列表
    public TalentSupportAdapter adapter;//访问该类别下照片的适配器
    public OrderPhotoLabelDataViewModel dataViewModel;

    /**
     * Kept as one field instance so the same observer object is registered with the view model's
     * event stream.
     */
    public final ActionObserver<Label> actionObserver = entity -> onActionEvent(entity);
    public Drawable helpIcon;
    public LegendSampleDialog legendDialog;

    public static final String viewerSource = "order_photo_viewer";

    public LabelHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    @Override
    public void injectViews() {
        titleTv = findView(R.id.titleTv);
        labelRv = findView(R.id.labelRv);
        // Turning off focus and nested scrolling lets the inner grid lay out fully inside the
        // outer list instead of taking focus or scrolling on its own.
        labelRv.setFocusableInTouchMode(false);
        labelRv.setNestedScrollingEnabled(false);
        helpIcon = ContextCompat.getDrawable(titleTv.getContext(), R.drawable.icon_what_3);
    }

    /**
     * 渲染
     */
    @Override
    public void render() {
        // render runs on every bind, but the layout manager, decoration, adapter and observer are
        // set up only the first time; repeating this would stack another decoration and another
        // observer on each bind.
        if (adapter == null) {
            labelRv.setLayoutManager(new GridLayoutManager(labelRv.getContext(), spanCount));
            labelRv.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // A view being removed reports no adapter position (negative), so it gets only
                    // the bottom spacing.
                    int position = parent.getChildAdapterPosition(view);
                    outRect.bottom = spacingPx;
                    if (position >= 0) {
                        outRect.left = spacingPx;
                    }
                }
            });
            adapter = new TalentSupportAdapter();
            adapter.setOnItemClickListener(this);
            adapter.registerHolder(ShowPhotoHolder.class);
            adapter.registerHolderWithType(AddPhotoHolder.class, 1);
            adapter.registerHolderWithType(AddRecordHolder.class, 2);
            labelRv.setAdapter(adapter);
            observeLabelData();
        }
        // Counts are written into the card items before setData, so the cards bind with current
        // numbers.
        refreshPhotoCounts();
        adapter.setData(data.photos);
        // The title shows only when showLabelName is exactly "show"; null or any other value hides
        // it.
        titleTv.setVisibility(TextUtils.equals("show", data.showLabelName) ? View.VISIBLE : View.GONE);
        titleTv.setText(data.labelName);
        //上传页不提供帮助内容
        titleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // With no click listener on the title, onClick's legend dialog path is not reached from
        // this holder's title.
        titleTv.setOnClickListener(null);
    }

    private void observeLabelData() {
        // The cast fails unless the holder sits in a FragmentActivity; because the view model is
        // scoped to that activity, every label holder shares one event stream and each filters the
        // events by its own ids.
        dataViewModel = ViewModelProviders.of((FragmentActivity) context).get(OrderPhotoLabelDataViewModel.class);
        dataViewModel.getLabelEvents().observe((FragmentActivity) context, actionObserver);
    }

    /**
     * 接收列表更新事件
     */
    private void onActionEvent(ActionEntity<Label> entity) {
        // An event can arrive before the holder has data bound; it is ignored then.
        if (entity == null || data == null) {
            return;
        }
        // Type 1 is a list-wide event, and only action 100 is acted on; any other action is
        // dropped.
        if (1 == entity.type) {
            //列表操作
            if (100 == entity.action) {
                refreshPhotoCounts();
                adapter.notifyDataSetChanged();
            }
            return;
        }
        // Any type other than 2, or an event without a label, is dropped here.
        if (2 != entity.type || entity.value == null) {
            return;
        }
        //单项操作
        Label label = entity.value;
        // TextUtils.equals treats two nulls as equal, so a label with all three ids null matches
        // data whose ids are also null.
        if (!TextUtils.equals(label.categoryId, data.categoryId) || !TextUtils.equals(label.actionId, data.actionId) || !TextUtils.equals(label.labelId, data.labelId)) {
            return;
        } else if (1 == label.eventId) {
            //数据添加
            List<UploadPhoto> newPhotos = label.photos;
            if (newPhotos == null || newPhotos.isEmpty()) {
                return;
            }
            // 排除重复照片
            List<UploadPhoto> reallyNewPhotos = mergeNewPhotos(data.photos, label.photos);
            if (reallyNewPhotos.isEmpty()) {
                return;
            }
            // 新照片插在开头的占位卡片（-2 拍照、-3 视频）之后
            int addPhotoIndex = 0;
            // Skips the cards at the start of the list; for example [photo card, video card, A, B]
            // gives index 2, so new photos go before A and the newest show first, while a list of
            // cards only gets them appended.
            while (addPhotoIndex < data.photos.size()) {
                UploadPhoto p = data.photos.get(addPhotoIndex);
                if (p.status == UploadPhoto.STATUS_ADD || p.status == UploadPhoto.STATUS_PLACEHOLDER) {
                    addPhotoIndex++;
                } else {
                    break;
                }
            }
            // Only the deduplicated photos are inserted, refreshed and then passed on to the
            // activity for batch upload, after the label view is refreshed.
            data.photos.addAll(addPhotoIndex, reallyNewPhotos);
            refreshPhotoCounts();
            adapter.setData(data.photos);
            adapter.notifyDataSetChanged();
            // 刷新标签视图
            OrderPhotoUploadActivityNew uploadAct = getUploadActivity();
            if (uploadAct != null) {
                uploadAct.refreshLabelData();
            }
            // 通知批量上传请求
            notifyPhotosAdded(reallyNewPhotos);
        } else if (2 == label.eventId) {
            //数据删除
            List<UploadPhoto> removePhotos = label.photos;
            if (removePhotos == null || removePhotos.isEmpty()) {
                return;
            }
            // The order id of the first removed photo is used for the whole batch when the list is
            // refilled.
            UploadPhoto representative = label.photos.get(0);
            String orderId = representative.orderId;

            // 从重试任务中清理已删除的照片
            OrderPhotoUploadActivityNew uploadAct = getUploadActivity();
            // Failed upload tasks are cleared for every removed photo, even when none of them is
            // found in this list.
            if (uploadAct != null) {
                for (UploadPhoto removedPhoto : label.photos) {
                    uploadAct.removeFailedPhotoTask(removedPhoto);
                }
            }

            // removeAll matches by UploadPhoto equality; only when at least one photo was actually
            // removed is the list refilled for the order and the grid redrawn.
            if (data.photos.removeAll(label.photos)) {
                data.fillPhotos(orderId);
                refreshPhotoCounts();
                adapter.setData(data.photos);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 过滤重复照片，保证仅添加新照片
     *
     * @param localCurrent 当前列表已有照片
     * @param incoming     新导入照片
     * @return 过滤后的新照片
     */
    public static List<UploadPhoto> mergeNewPhotos(List<UploadPhoto> localCurrent, List<UploadPhoto> incoming) {
        // Keys come only from real photos with a non-empty group key; the cards never block an
        // incoming photo.
        Set<String> localKeys = new HashSet<>();
        if (localCurrent != null) {
            for (UploadPhoto p : localCurrent) {
                if (p != null && p.status != UploadPhoto.STATUS_ADD
                        && p.status != UploadPhoto.STATUS_PLACEHOLDER) {
                    String key = p.getGroupKey();
                    if (!TextUtils.isEmpty(key)) {
                        localKeys.add(key);
                    }
                }
            }
        }

        // Set.add returns false for a key already seen, so duplicates inside incoming are dropped
        // too; photos with an empty key are always kept. Example: local keys {k1}, incoming [k1,
        // k2, k2, photo without key] gives [k2, photo without key].
        List<UploadPhoto> reallyNewPhotos = new ArrayList<>();
        if (incoming != null) {
            for (UploadPhoto p : incoming) {
                if (p == null) continue;
                String key = p.getGroupKey();
                if (TextUtils.isEmpty(key) || localKeys.add(key)) {
                    reallyNewPhotos.add(p);
                }
            }
        }
        return reallyNewPhotos;
    }

    /**
     * 刷新照片列表中占位卡片的计数信息
     * <p>
     * 计算当前的图片和视频数量，并同步到拍照（-2）和视频（-3）占位卡片中。
     */
    public final void refreshPhotoCounts() {
        if (data == null || data.photos == null) return;

        // The limits come from the label data; the counts below skip the two card kinds.
        int imageMax = data.getMaxPhotoCount();
        int videoMax = data.getMaxVideoCount();
        int uploadedImages = 0;
        int uploadedVideos = 0;

        // 统计图片和视频数量
        for (UploadPhoto p : data.photos) {
            if (p.status != UploadPhoto.STATUS_ADD
                    && p.status != UploadPhoto.STATUS_PLACEHOLDER) {
                if (p.isVideo()) {
                    uploadedVideos++;
                } else {
                    uploadedImages++;
                }
            }
        }

        // 更新占位卡片的计数信息
        for (UploadPhoto p : data.photos) {
            // The cards' own fields hold the counts: the add-photo card gets the image count in
            // sortOrder and the image limit in position, and the video card gets the video count
            // in uploadIndex and the video limit in tempIndex. With 4 images and a limit of 9,
            // sortOrder is 4 and position is 9, so a camera click passes the first limit check.
            if (p.status == UploadPhoto.STATUS_ADD) {
                p.sortOrder = uploadedImages;
                p.position = imageMax;
            } else if (p.status == UploadPhoto.STATUS_PLACEHOLDER) {
                p.uploadIndex = uploadedVideos;
                p.tempIndex = videoMax;
            }
        }
    }

    /**
     * 计算网格中单个item的宽度（px）
     */
    public static int getItemWidth() {
        // Example: a 1080 px wide screen at density 3 gives 45 px of spacing, 4 gaps make 180 px,
        // and (1080 - 180) / 3 = 300 px per cell.
        if (itemWidth <= 0) {
            int margin = SizeUtils.dpToPx(gridSpacing);
            int totalSpacing = margin * (spanCount + 1);
            int screenWidth = ScreenUtils.getDisplayMetrics().widthPixels;
            itemWidth = (screenWidth - totalSpacing) / spanCount;
        }
        return itemWidth;
    }

    @Override
    public void onClick(View v) {
        // 点击title位置，显示legend样张
        if (v.getId() == R.id.titleTv) {
            // The dialog is built once with the legend sample of the data bound at that time, and
            // is shown again only when it is not already showing.
            if (legendDialog == null) {
                legendDialog = new LegendSampleDialog(v.getContext()).setLegendSample(data.legendSample);
            }
            if (!legendDialog.isShowing()) {
                legendDialog.show();
            }
        }
    }


    @Override
    public void onItemClick(final View view, final TalentHolderInfo holderInfo) {
        final UploadPhoto photo = (UploadPhoto) holderInfo.item;
        // The adapter data includes the card items, so positions and counts taken from it must
        // skip the cards where only real photos matter.
        @SuppressWarnings("unchecked")
        final List<UploadPhoto> items = (List<UploadPhoto>) (List<?>) adapter.getData();
        // 处理不同类型照片的点击事件
        if (holderInfo.holderClass == AddPhotoHolder.class) {
            // 点击"+拍照"按钮
            SATracker.click().objModule("zzc_rental").objType("zentafen://native.to/order/photo/category").category(OrderPhotoUploadActivityNew.currentActionName).label("拍照按钮").action("click").track(itemView);
            // 如果正在导入，禁止进入相机
            if (dataViewModel != null && dataViewModel.isImporting()) {
                // A running import blocks the camera before any limit is checked.
                ToastUtils.showShort("图片导入中，请稍候");
                return;
            }
            // This first check uses the counters refreshPhotoCounts wrote into the card.
            if (photo.sortOrder >= photo.position) {
                ToastUtils.showShortRes(R.string.order_photo_upload_limit_reached);
                return;
            }
            // 计算还可以拍多少张图片（总限制 - 已有数量）
            int uploadedImages = countImages(items);
            int maxPhotos = data.getMaxPhotoCount();

            // The count is taken again from the live adapter items and written back into the card;
            // for example, a limit of 9 with 7 images leaves 2, which is passed on as the import
            // or camera limit.
            int remainingPhotos = maxPhotos - uploadedImages;

            if (remainingPhotos <= 0) {
                ToastUtils.showShortRes(R.string.order_photo_upload_limit_reached);
                return;
            }
            photo.sortOrder = uploadedImages;
            photo.position = maxPhotos;

            // Only action "1" with category "1" or "2" goes to the custom camera; every other
            // label only configures the import, with the two flags swapped.
            if ("1".equals(photo.actionId) && ("1".equals(photo.categoryId) || "2".equals(photo.categoryId))) {
                // The guide preference is cleared before the camera starts.
                SPUtils.putBoolean("key_custom_camera_show_guide", false);

                // 配置导入参数
                dataViewModel.configureImport((Activity) context,
                        photo, remainingPhotos, true, false);

                // 导入正在进行，禁止进入相机
                if (dataViewModel.isImporting()) {
                    // If an import is running once configureImport returns, the camera is not
                    // opened.
                    return;
                }

                // 启动自定义相机
                Intent intent = new Intent(context, CameraActivity.class);
                // The camera receives the remaining count as its limit, and its result comes back
                // to the activity's onActivityResult under request code 11001.
                intent.putExtra("extra_max_photo_limit", remainingPhotos);
                ((Activity) context).startActivityForResult(intent, 11001);
            } else {
                dataViewModel.configureImport((Activity) context,
                        photo, remainingPhotos, false, true);
            }
            return;
        } else if (holderInfo.holderClass == AddRecordHolder.class) {
            // 点击"+视频"按钮
            SATracker.click().objModule("zzc_rental").objType("zentafen://native.to/order/photo/category").category(OrderPhotoUploadActivityNew.currentActionName).label("视频按钮").action("click").track(itemView);

            // The video limit check uses the count and limit that refreshPhotoCounts stored in the
            // video card.
            if (photo.uploadIndex >= photo.tempIndex) {
                ToastUtils.showShortRes(R.string.order_photo_upload_limit_reached);
                return;
            }
            // 首次点击先弹出短视频时长提示，确认后再录制
            if (!"show".equals(SPUtils.getString("key_app_zzc_upload_video", ""))) {
                // The flag is saved before the dialog appears, so the tip shows only once; if it
                // is dismissed without confirming, no recording starts.
                SPUtils.putString("key_app_zzc_upload_video", "show");

                AlertDialog alertDialog = new AlertDialog(context);
                String tipTitle = context.getString(R.string.order_photo_dialog_title_tip);
                alertDialog.setTitleWithIcon(tipTitle, Gravity.CENTER, null, false);
                int leftRight = SizeUtils.dpToPx(8);
                int bottom = SizeUtils.dpToPx(15);
                Rect rect = new Rect(leftRight, 0, leftRight, bottom);
                String tipMessage = context.getString(R.string.order_photo_video_duration_tip);
                alertDialog.setMessageFull(tipMessage, Gravity.CENTER, 16, ContextCompat.getColor(context, R.color.textColor_28), rect);
                alertDialog.setNegativeButton(null, null);
                alertDialog.setPositiveButton(context.getString(R.string.short_video_review_sure), v -> {
                    alertDialog.dismiss();
                    // Confirming dismisses the tip first and only then starts recording.
                    recordVideo(photo);
                });
                alertDialog.show();
                return;
            }
            recordVideo(photo);
        } else if (photo.status == OrderPhotoUploadTaskState.STATE_SUCCESS) {
            // holderInfo.position counts the card items, and openPhotoViewer maps it to an index
            // among real photos.
            String label = photo.isVideo() ? "视频详情" : "图片详情";
            SATracker.click().objModule("zzc_rental").objType("zentafen://native.to/order/photo/category").category(OrderPhotoUploadActivityNew.currentActionName).label(label).action("click").track(view);

            // 跳转到全屏查看
            openPhotoViewer(items, holderInfo.position);

        } else if (photo.status == OrderPhotoUploadTaskState.STATE_CANCEL || photo.status == OrderPhotoUploadTaskState.STATE_PAUSE || photo.status == OrderPhotoUploadTaskState.STATE_FAIL) {
            // Cancelled, paused and failed photos are all sent again through the single-photo
            // upload.
            SATracker.click().objModule("zzc_rental").objType("zentafen://native.to/order/photo/category").category(OrderPhotoUploadActivityNew.currentActionName).label("上传失败重试").action("click").track(view);
            // 点击失败状态，重新上传
            retryUpload(photo);
        } else if (photo.status == OrderPhotoUploadTaskState.STATE_WAITING) {
            // A waiting photo starts only when the host is the upload activity and it reports no
            // upload running; otherwise, including a different host, the wait toast is shown, and
            // any other status makes the click do nothing.
            OrderPhotoUploadActivityNew opuan = getUploadActivity();
            if (opuan != null && !opuan.hasUploadingPhoto()) {
                // 没有其他照片上传中，触发上传
                retryUpload(photo);
            } else {
                // 有其他照片上传中，提示用户稍等
                ToastUtils.showShortRes(R.string.order_photo_uploading_please_wait);
            }
        }
    }


    /**
     * 录制短视频的公共入口
     *
     * @param photo 视频照片占位对象
     */
    private void recordVideo(UploadPhoto photo) {
        // Does nothing when the host is not the upload activity.
        OrderPhotoUploadActivityNew uploadAct = getUploadActivity();
        if (uploadAct != null) {
            uploadAct.startVideoRecording(photo);
        }
    }

    /**
     * 获取当前 Context 对应的 OrderPhotoUploadActivityNew 引用
     *
     * @return OrderPhotoUploadActivityNew 实例，不是该 Activity 时返回 null
     */
    public final OrderPhotoUploadActivityNew getUploadActivity() {
        // When this returns null, recordVideo, retryUpload, notifyPhotosAdded and the label
        // refresh all do nothing.
        if (context instanceof OrderPhotoUploadActivityNew) {
            return (OrderPhotoUploadActivityNew) context;
        }
        return null;
    }

    /**
     * 触发重试上传逻辑
     * <p>
     * 委托给 Activity 的 uploadSinglePhoto() 方法处理。
     *
     * @param photo 需要重新上传的照片对象
     */
    public final void retryUpload(UploadPhoto photo) {
        OrderPhotoUploadActivityNew uploadAct = getUploadActivity();
        if (uploadAct != null) {
            uploadAct.uploadSinglePhoto(photo);
        }
    }

    /**
     * 新增照片后触发批量上传
     * <p>
     * 委托给 Activity 的 uploadPhotos() 方法处理。
     *
     * @param newPhotos 新增的照片列表
     */
    public final void notifyPhotosAdded(List<UploadPhoto> newPhotos) {
        OrderPhotoUploadActivityNew uploadAct = getUploadActivity();
        if (uploadAct != null) {
            uploadAct.uploadPhotoList(newPhotos);
        }
    }

    /**
     * 更新照片状态和进度信息
     * <p>
     * 此方法为占位方法，当前未实现具体逻辑。
     *
     * @param p   需要更新的照片对象
     * @param i   照片在列表中的索引位置
     * @param log 是否打印日志
     */
    public final void onPhotoUpdated(final UploadPhoto p, final int i, final boolean log) {
    }

    /**
     * 创建全屏照片查看器
     */
    private void openPhotoViewer(List<UploadPhoto> items, int count) {
        // count is the clicked adapter position, cards included.
        if (items == null || items.isEmpty()) {
            return;
        }
        // 收集查看器数据，并统计点击位置之前的占位卡片数
        List<MediaViewerDataItem> viewerItems = new ArrayList<>();
        // Counts the cards before the clicked position so it can be turned into a viewer index: in
        // [photo card, video card, A, B, C], a click at 3 gives 2 cards and start index 1, which
        // is B.
        int consumedItems = 0;
        for (int i = 0; i < items.size(); i++) {
            final UploadPhoto p = items.get(i);
            if (p.status == UploadPhoto.STATUS_ADD
                    || p.status == UploadPhoto.STATUS_PLACEHOLDER) {
                if (i < count) {
                    consumedItems += 1;
                }
                continue;
            }

            // 构建查看器数据项
            String viewerId = p.getUniqueKey();
            MediaViewerDataItemType itemType;
            String viewerPrimaryUri;
            String viewerPreviewUri;
            if (p.isVideo()) {
                itemType = MediaViewerDataItemType.VIDEO;
                // A video plays from the remote url when there is one, otherwise from the local
                // path; its preview prefers the thumbnail, then the url, then the path.
                viewerPrimaryUri = !android.text.TextUtils.isEmpty(p.url) ? p.url : p.path;
                viewerPreviewUri = !android.text.TextUtils.isEmpty(p.thumbnailPath) ? p.thumbnailPath : (!android.text.TextUtils.isEmpty(p.url) ? p.url : p.path);
            } else {
                itemType = MediaViewerDataItemType.IMAGE;
                viewerPreviewUri = !android.text.TextUtils.isEmpty(p.url) ? p.url : p.path;
                // An image uses only the preview uri, again preferring the url over the local
                // path.
                viewerPrimaryUri = null;
            }

            // The viewer id comes from getUniqueKey, and the source tag marks these items as
            // coming from the order photo viewer.
            MediaViewerDataItem viewerItem = new MediaViewerDataItem(itemType, viewerId, null, viewerPrimaryUri, viewerPreviewUri);
            viewerItem.setFrom(viewerSource);

            if (p.isVideo()) {
                viewerItem.setVideoName(p.getName());
                viewerItem.setTakeTime(p.timeShot);
                viewerItem.setTakeAddress(p.address);
                viewerItem.setTakeLatitude(p.latitude);
                viewerItem.setTakeLongitude(p.longitude);
            } else {
                MediaViewerDataItem.Exif exif = new MediaViewerDataItem.Exif();
                // The exif id is filled from the import time, and every image is marked as
                // deletable in the viewer.
                exif.id = p.timeImport;
                exif.path = p.path;
                exif.url = p.url;
                exif.name = p.getName();
                exif.timeShot = p.timeShot;
                exif.longitude = p.longitude;
                exif.latitude = p.latitude;
                exif.address = p.address;
                exif.canDelete = true;
                viewerItem.setExif(exif);
            }

            viewerItems.add(viewerItem);
        }

        int startIndex = count - consumedItems;
        // Clamping keeps the start index within the viewer list built above.
        if (startIndex < 0) {
            startIndex = 0;
        } else if (startIndex >= viewerItems.size()) {
            startIndex = viewerItems.size() - 1;
        }

        MediaViewerData viewerData = new MediaViewerData(null, null, viewerItems, startIndex);
        MediaViewerPluginActivity.start(context, viewerData);
    }

    /**
     * 计算列表中占位卡片（-2 拍照、-3 视频）的数量
     *
     * @param items 所有照片列表（包含占位卡片）
     * @return 占位卡片的数量
     */
    public final int countPendingPhotos(List<UploadPhoto> items) {
        int count = 0;
        // Counts both card kinds, the add-photo card and the video card.
        for (UploadPhoto p : items) {
            if (p.status == UploadPhoto.STATUS_ADD ||
                    p.status == UploadPhoto.STATUS_PLACEHOLDER) {
                count++;
            }
        }
        return count;
    }

    /**
     * 统计列表中的图片数量
     * <p>
     * 仅统计非占位状态且非视频类型的照片数量。
     *
     * @param items 所有照片列表
     * @return 图片数量
     */
    public final int countImages(List<UploadPhoto> items) {
        // Counts real photos that are not videos; the camera click uses it to work out how many
        // images are still allowed.
        int count = 0;
        for (UploadPhoto p : items) {
            // 非占位卡片
            if (p.status != UploadPhoto.STATUS_ADD &&
                    p.status != UploadPhoto.STATUS_PLACEHOLDER &&
                    !p.isVideo()) {
                count++;
            }
        }
        return count;
    }
}
