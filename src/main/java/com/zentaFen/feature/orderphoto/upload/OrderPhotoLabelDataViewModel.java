/*
 * Imports photos into one order photo label. The user picks a source: the PictureChooser route,
 * the custom CameraActivity, or the standard album picker. The returned URIs or paths become an
 * import transaction, and a background Task copies, dates, geotags and watermarks each photo
 * before posting a Label through labelEvents. The transaction lives both in public fields and in
 * OrderPhotoImportTxnStore, and buildTxn and restoreFromTxn convert between the two. Each
 * per-photo step is persisted through applyImportProgress, so after a process kill the import can
 * be resumed, failed over or aborted. The expected order is configureImport, a picker result,
 * startImportInternal, onImportFinished posting the photos, and onDurableAck clearing the txn once
 * the store reports it complete.
 */
package com.zentaFen.feature.orderphoto.upload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zentaFen.R;
import com.zentaFen.feature.location.LocationUtils;
import com.zentaFen.feature.mediaviewer.MediaViewerDataItem;
import com.zentaFen.feature.orderphoto.model.Label;
import com.zentaFen.feature.orderphoto.model.UploadPhoto;
import com.zentaFen.feature.orderphoto.process.OrderPhotoKillFailOverCoordinator;
import com.zentaFen.feature.orderphoto.process.OrderPhotoKillFailOverPolicy;
import com.zentaFen.feature.orderphoto.v2.camera.CameraActivity;
import com.zentaFen.tool.image.PickedMediaFileStore;
import com.zentaFen.tool.image.PictureChooser;
import com.zentaFen.tool.image.StandardPhotoPicker;
import com.zentaFen.view.dialog.MenuDialog;
import com.calneno.common.framework.concurrent.IResultCallback;
import com.calneno.common.framework.concurrent.Task;
import com.calneno.common.framework.livevw.ActionEntity;
import com.calneno.common.framework.livevw.ActionLiveData;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.FileUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.image.ImageUtils;
import com.calneno.order.photo.util.PhotoExifInfoHelper;
import com.calneno.order.photo.util.PhotoUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.LOG;

/**
 * Holds the state of importing photos into an order photo label: the source
 * selection (camera / album), the import transaction mirrored to
 * {@link OrderPhotoImportTxnStore}, and the background import whose result is
 * delivered through {@link #getLabelEvents()}.
 */
public class OrderPhotoLabelDataViewModel extends ViewModel {
    /**
     * Bundle keys written by saveState and read back by restoreState. The first group holds screen
     * state, the IMPORT_ keys hold the txn mirror, and the last two hold the label cap and the
     * already-counted photos.
     */
    public static final String CURRENT_MAX_KEY = "order_photo_vm_current_max";
    public static final String AWAITING_DIRECT_ALBUM_KEY = "order_photo_vm_awaiting_direct_album";
    public static final String PENDING_DIRECT_ALBUM_MAX_KEY = "order_photo_vm_pending_direct_album_max";
    public static final String AWAITING_CUSTOM_CAMERA_KEY = "order_photo_vm_awaiting_custom_camera";
    public static final String USE_CUSTOM_CAMERA_KEY = "order_photo_vm_use_custom_camera";
    public static final String CURRENT_PHOTO_KEY = "order_photo_vm_current_photo";
    public static final String IMPORT_TXN_STATE_KEY = "order_photo_vm_import_txn_state";
    public static final String IMPORT_ORDER_ID_KEY = "order_photo_vm_import_order_id";
    public static final String IMPORT_TXN_ID_KEY = "order_photo_vm_import_txn_id";
    public static final String IMPORT_URIS_KEY = "order_photo_vm_import_uris";
    public static final String IMPORT_PERSISTED_GRANT_URIS_KEY = "order_photo_vm_import_persisted_grant_uris";
    public static final String IMPORT_NEED_WATERMARK_KEY = "order_photo_vm_import_need_watermark";
    public static final String IMPORT_URI_PATH_MAP_KEY = "order_photo_vm_import_uri_path_map";
    public static final String IMPORT_FAIL_COUNT_KEY = "order_photo_vm_import_fail_count";
    public static final String IMPORT_HANDED_OFF_KEY = "order_photo_vm_import_handed_off";
    public static final String IMPORT_HANDOFF_UPLOAD_IDS_KEY = "order_photo_vm_import_handoff_upload_ids";
    public static final String IMPORT_ACK_UPLOAD_IDS_KEY = "order_photo_vm_import_ack_upload_ids";
    public static final String IMPORT_FROM_CUSTOM_KEY = "order_photo_vm_import_from_custom";
    public static final String IMPORT_IS_CAMERA_KEY = "order_photo_vm_import_is_camera";
    public static final String LABEL_MAX_PHOTO_KEY = "order_photo_vm_label_max_photo";
    public static final String UI_PHOTO_COUNT_KEY = "order_photo_vm_ui_photo_count";

    public static final int MAX_IMPORT_COUNT = 1000;

    /**
     * Txn lifecycle: NONE after resetImportState, RESERVED once startImport allocates a txn,
     * LEGACY after the background task persists the handoff ids. isImporting treats both RESERVED
     * and LEGACY as busy, so a handed-off import blocks new picks until onDurableAck or an abort
     * resets the mirror.
     */
    public static final int TXN_STATE_NONE = 0;
    public static final int TXN_STATE_RESERVED = 1;
    public static final int TXN_STATE_LEGACY = 2;

    /** Progress stage codes posted to {@link #getProgressState()}. */
    public static final int IMPORT_STAGE_ERROR = 1;
    public static final int IMPORT_STAGE_PARTIAL_FAILURE = 2;

    /**
     * Action code carried by the ActionEntity that postCloseAction posts on labelEvents.
     */
    public static final int ACTION_CLOSE = 100;

    /** Import progress bus; {@code null} means idle, non-null is the latest stage code. */
    public final MutableLiveData<Integer> progressState = new MutableLiveData<>();

    /**
     * awaitingDirectAlbum is set just before the album picker launches with request code 23040.
     * onActivityResult handles that code only while it is true and clears it, and
     * pendingDirectAlbumMax carries the count limit given to the picker so the result parser uses
     * the same cap.
     */
    public boolean awaitingDirectAlbum;
    public int pendingDirectAlbumMax;
    /**
     * Set before CameraActivity launches with request code 11001; onActivityResult clears it on
     * any result with that code.
     */
    public boolean awaitingCustomCamera;
    /**
     * Fallback limit used when labelMaxPhoto is 0; it is also sent to CameraActivity as its photo
     * limit.
     */
    public int currentMax;
    public boolean useCustomCamera;
    /**
     * Template for every imported UploadPhoto (order, category, action and label ids plus the
     * label name); startImportInternal and startBackgroundImport refuse to run while it is null.
     */
    public UploadPhoto currentPhoto;
    @Nullable
    public ArrayList<String> failOverUris;
    /**
     * Set by configureImport. When labelMaxPhoto is positive it is the label's cap, and
     * uiPhotoCount is the number of photos already counted against that cap.
     */
    public int labelMaxPhoto;
    public int uiPhotoCount;

    public PictureChooser pictureChooser;
    public volatile Label label;
    public String[] pendingPaths;

    /** True while the background import is running. */
    public volatile boolean importing;

    // In-memory mirror of the import transaction.
    public int importTxnState = TXN_STATE_NONE;
    public String importOrderId;
    public String importTxnId;
    /**
     * importUris keeps selection order, which gives each URI its index for buildNumericKey.
     * persistedGrantUris lists URIs whose grant was taken and not yet released. needWatermarkUris
     * holds the URI strings chosen for watermarking on custom imports.
     */
    public ArrayList<String> importUris;
    public ArrayList<String> persistedGrantUris;
    public ArrayList<String> needWatermarkUris;
    /**
     * uriPathMap maps a source URI to its local copy or final watermarked path, successfulUris
     * holds URIs fully processed, and importIdMap holds each URI's marker key written to
     * timeImport. Together they let a resumed run skip finished photos and reuse earlier copies.
     */
    public HashMap<String, String> uriPathMap;
    public HashSet<String> successfulUris;
    public HashMap<String, String> importIdMap;
    /**
     * failCount accumulates across resumed runs of the same txn. handedOff records that the photos
     * were posted in a label, and releasePickedFiles keeps the files of a handed-off row.
     */
    public int failCount;
    public boolean handedOff;
    /**
     * handoffUploadIds are the group keys delivered in the label, and onDurableAck only records
     * acks for ids in this list.
     */
    public ArrayList<String> handoffUploadIds;
    public ArrayList<String> ackUploadIds;
    /**
     * fromCustom comes from the path-import entry points and switches on per-URI watermark
     * selection. importIsCamera is the allowWatermark argument and only affects the sourceType
     * codes.
     */
    public boolean fromCustom;
    public boolean importIsCamera;

    /** Keys already seen during the current host lifetime. */
    public final Set<String> seenKeys = new HashSet<>();

    /** Event channel delivered to the UI. */
    public final ActionLiveData<Label> labelEvents = new ActionLiveData<>();

    @Override
    public void onCleared() {
        super.onCleared();
        // Only drops references; the background import is left running.
        if (pictureChooser != null) {
            pictureChooser = null;
        }
        // Clearing label drops any removal batch built by removePhoto that was not yet posted.
        label = null;
        currentPhoto = null;
    }

    @NonNull
    public ActionLiveData<Label> getLabelEvents() {
        return labelEvents;
    }

    @NonNull
    public LiveData<Integer> getProgressState() {
        return progressState;
    }

    /** Clears the last posted progress stage. */
    public void resetProgress() {
        // Uses setValue, so it must be called on the main thread, unlike postProgress.
        progressState.setValue(null);
    }

    public void postCloseAction() {
        // postValue makes this callable from any thread.
        getLabelEvents().postValue(new ActionEntity<>(ACTION_CLOSE, new Object[0]));
    }

    public void configureImport(@NonNull Activity activity, @Nullable UploadPhoto photo,
                                int currentMax, boolean useCustomCamera,
                                boolean launchImportMenu) {
        // Rejected entirely while an import or an unfinished txn exists, so the target photo and
        // limits cannot change under a running import.
        if (isImporting()) {
            ToastUtils.showShort("图片导入中，请稍候");
            return;
        }
        this.currentMax = currentMax;
        this.currentPhoto = photo;
        this.useCustomCamera = useCustomCamera;
        // A positive position is taken as the label's cap and sortOrder as the count already
        // shown, floored at 0. For example, position 9 and sortOrder 4 give labelMaxPhoto 9 and
        // uiPhotoCount 4, and sortOrder -1 becomes 0. Position 0 clears both, so currentMax
        // becomes the limit.
        if (photo != null && photo.position > 0) {
            this.labelMaxPhoto = photo.position;
            this.uiPhotoCount = Math.max(0, photo.sortOrder);
        } else {
            this.labelMaxPhoto = 0;
            this.uiPhotoCount = 0;
        }
        if (launchImportMenu) {
            showSourceMenu(activity, currentMax, useCustomCamera);
        }
    }

    public final void showSourceMenu(@NonNull Activity activity, int currentMax, boolean useCustomCamera) {
        if (isImporting()) {
            ToastUtils.showShort("图片导入中，请稍候");
            return;
        }
        MenuDialog menuDialog = new MenuDialog(activity);
        String topMenuName = useCustomCamera
                ? activity.getString(R.string.use_custom_camera_tips)
                : activity.getString(R.string.use_system_camera_tips);
        String bottomMenuName = activity.getString(R.string.use_custom_album_tips);
        int blue = ContextCompat.getColor(activity, R.color.zzc_blue_2871f7);
        int color33 = ContextCompat.getColor(activity, R.color.textColor_33);
        menuDialog.setCancelButton(true,
                new MenuDialog.Menu(activity.getString(R.string.common_cancel), color33, 0, true));
        // Menu index 0 is the camera entry (custom or system, per useCustomCamera) and index 1 the
        // album entry; onPickerMenuSelected depends on this order.
        ArrayList<MenuDialog.Menu> menus = new ArrayList<>();
        menus.add(new MenuDialog.Menu(topMenuName, blue, 0, true));
        menus.add(new MenuDialog.Menu(bottomMenuName, color33, 0, true));
        menuDialog.setMenus(menus);
        menuDialog.setOnItemClickListener((dialog, view, position) -> {
            onPickerMenuSelected(activity, useCustomCamera, dialog, view, position);
        });
        menuDialog.show();
    }

    /**
     * Runs from the menu's click listener and checks the busy state again, since an import may
     * have started while the dialog was open.
     */
    public final void onPickerMenuSelected(@NonNull Activity activity, boolean useCustomCamera,
                                           MenuDialog menuDialog, View view,
                                           int position) {
        if (isImporting()) {
            ToastUtils.showShort("图片导入中，请稍候");
            return;
        }
        if (position == 0) {
            startPhotoSelection(activity, useCustomCamera);
            return;
        }
        // Album path: the remaining slot count becomes the picker's maximum, and zero or less
        // stops before anything launches.
        int maxChoice = computeRemainingSlots();
        if (maxChoice <= 0) {
            ToastUtils.showShortRes(R.string.order_photo_upload_limit_reached);
            return;
        }
        StandardPhotoPicker.ImageLaunch launch = StandardPhotoPicker.createImageLaunch(activity,
                maxChoice, 0);
        // Both values are set before launching because onActivityResult needs them to accept the
        // 23040 result. saveState also writes them, so they survive Activity recreation.
        awaitingDirectAlbum = true;
        pendingDirectAlbumMax = launch.getMaxCount();
        activity.startActivityForResult(launch.getIntent(), 23040);
    }

    public final void startPhotoSelection(@NonNull Activity activity, boolean useCustomCamera) {
        if (isImporting()) {
            ToastUtils.showShort("图片导入中，请稍候");
            return;
        }
        // The custom camera returns its paths through onActivityResult under request 11001. The
        // other route goes through PictureChooser, whose callback imports with allowWatermark
        // true, so those photos get importIsCamera set.
        if (useCustomCamera) {
            awaitingCustomCamera = true;
            Intent intent = new Intent(activity, CameraActivity.class);
            intent.putExtra("extra_max_photo_limit", currentMax);
            activity.startActivityForResult(intent, 11001);
            return;
        }
        ensurePictureChooser(activity);
        pictureChooser.getPictures(0, 1, 0,
                (ok, list) -> {
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    startImportFromUris(list, true);
                });
    }

    /**
     * Keeps one chooser across Activity recreations by reattaching it. Its goCustomCamera override
     * launches the same CameraActivity request as startPhotoSelection, so both routes end in the
     * 11001 branch.
     */
    private void ensurePictureChooser(@NonNull Activity activity) {
        if (pictureChooser == null) {
            pictureChooser = new PictureChooser(activity) {
                @Override
                public void goCustomCamera() {
                    awaitingCustomCamera = true;
                    Intent intent = new Intent(mActivity, CameraActivity.class);
                    intent.putExtra("extra_max_photo_limit", currentMax);
                    mActivity.startActivityForResult(intent, 11001);
                }
            };
        } else {
            pictureChooser.reattachActivity(activity);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Direct-album result: the flag is cleared first so the same result is not handled twice.
        // Cancel is silent, while any other non-OK code, a lost cap (for example 0 after a
        // restore) or an empty parse posts IMPORT_STAGE_ERROR.
        if (awaitingDirectAlbum && requestCode == 23040) {
            awaitingDirectAlbum = false;
            if (resultCode == Activity.RESULT_CANCELED) {
                pendingDirectAlbumMax = 0;
                return;
            }
            int maxCount = pendingDirectAlbumMax;
            pendingDirectAlbumMax = 0;
            if (resultCode != Activity.RESULT_OK || maxCount <= 0) {
                postProgress(IMPORT_STAGE_ERROR);
                return;
            }
            List<Uri> uris = StandardPhotoPicker.parseResultList(resultCode, data, maxCount);
            if (uris.isEmpty()) {
                postProgress(IMPORT_STAGE_ERROR);
                return;
            }
            startImportFromUris(uris, false);
            return;
        }
        // Custom-camera result, matched by request code alone. Paths come from the param_data
        // extra and the optional extra_need_watermark_paths list. The true passed below lands in
        // startImportInternal's fromCustom argument, so only the listed paths are watermarked.
        if (requestCode == 11001) {
            awaitingCustomCamera = false;
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            if (resultCode != Activity.RESULT_OK || data == null) {
                postProgress(IMPORT_STAGE_ERROR);
                return;
            }
            ArrayList<String> paths = data.getStringArrayListExtra("param_data");
            ArrayList<String> watermarkPaths = data.getStringArrayListExtra(
                    "extra_need_watermark_paths");
            if (paths == null || paths.isEmpty()) {
                postProgress(IMPORT_STAGE_ERROR);
                return;
            }
            String[] arr = paths.toArray(new String[0]);
            importPathsWithWatermark(arr, true, watermarkPaths);
            return;
        }
        // Any other request code is forwarded to the PictureChooser, whose callback then starts
        // the import.
        if (pictureChooser != null) {
            pictureChooser.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean isImporting() {
        // Busy means a background task is running or a txn is still RESERVED or LEGACY, so an
        // import that was handed off but not yet acknowledged still counts.
        return importing || importTxnState == TXN_STATE_RESERVED || importTxnState == TXN_STATE_LEGACY;
    }

    public final void startImportFromUris(List<Uri> uris, boolean allowWatermark) {
        startImportInternal(uris, allowWatermark, false, null);
    }

    public final void startImportInternal(@Nullable List<Uri> uris, boolean allowWatermark,
                                          boolean fromCustom, @Nullable Set<String> needWatermarkUris) {
        // Empty input or a missing target photo is ignored silently; every later rejection shows a
        // toast or posts IMPORT_STAGE_ERROR.
        if (uris == null || uris.isEmpty() || currentPhoto == null) {
            return;
        }
        if (isImporting()) {
            ToastUtils.showShort("图片导入中，请稍候");
            return;
        }
        // isImporting is false at this point, so computeRemainingSlots counts no allocated URIs
        // and limitUris only trims to the label's free slots.
        List<Uri> selected = limitUris(uris);
        if (selected.isEmpty()) {
            ToastUtils.showShortRes(R.string.order_photo_upload_limit_reached);
            return;
        }
        // A false result means the txn row could not be saved, and startImport has already
        // released its grants, so only the memory mirror is reset before the error is reported.
        if (!startImport(selected, allowWatermark, fromCustom, needWatermarkUris)) {
            resetImportState();
            postProgress(IMPORT_STAGE_ERROR);
            return;
        }
        startBackgroundImport();
    }

    public final void importPaths(@Nullable String[] paths) {
        importPathsWithFlag(paths, false);
    }

    public final void importPathsWithFlag(@Nullable String[] paths, boolean needWatermark) {
        importPathsWithWatermark(paths, needWatermark, null);
    }

    public final void importPathsWithWatermark(@Nullable String[] paths, boolean needWatermark,
                                               @Nullable ArrayList<String> needWatermarkPaths) {
        if (paths == null || paths.length == 0) {
            return;
        }
        Set<String> needSet = null;
        if (needWatermarkPaths != null && !needWatermarkPaths.isEmpty()) {
            needSet = new HashSet<>();
            for (String p : needWatermarkPaths) {
                if (!TextUtils.isEmpty(p)) {
                    Uri uri = p.startsWith("content://") || p.startsWith("file://")
                            ? Uri.parse(p)
                            : Uri.fromFile(new File(p));
                    needSet.add(uri.toString());
                }
            }
        }
        List<Uri> uris = new ArrayList<>();
        // Empty or unreadable entries are dropped before any txn exists, so they never count
        // toward failCount. If none survive, nothing is imported and no error is posted.
        for (String p : paths) {
            if (TextUtils.isEmpty(p)) {
                continue;
            }
            if (!isReadableUri(p)) {
                LOG.w("getPictures", "Skip invalid selected photo path: " + p);
                continue;
            }
            Uri uri = p.startsWith("content://") || p.startsWith("file://")
                    ? Uri.parse(p)
                    : Uri.fromFile(new File(p));
            uris.add(uri);
        }
        if (!uris.isEmpty()) {
            // needWatermark is passed as the fromCustom argument, with allowWatermark false.
            startImportInternal(uris, false, needWatermark, needSet);
        }
    }

    /**
     * Returns the input list itself when it fits, otherwise a copy of its first availableCount
     * entries; for example 5 URIs with 3 free slots keep the first 3. Zero free slots, or empty
     * input, yield an empty list.
     */
    public final List<Uri> limitUris(List<Uri> uris) {
        int availableCount = computeRemainingSlots();
        if (availableCount <= 0 || uris == null || uris.isEmpty()) {
            return new ArrayList<>();
        }
        if (uris.size() <= availableCount) {
            return uris;
        }
        return new ArrayList<>(uris.subList(0, availableCount));
    }

    /**
     * allocated counts the URIs of an active txn, so an ongoing import uses up slots. With a label
     * cap, the count already shown is added to it; without one, only currentMax and the allocated
     * URIs are used.
     */
    public final int computeRemainingSlots() {
        int allocated = isImporting() && importUris != null ? importUris.size() : 0;
        if (labelMaxPhoto > 0) {
            return StandardPhotoPicker.remainingCount(labelMaxPhoto, uiPhotoCount + allocated);
        }
        return StandardPhotoPicker.remainingCount(currentMax, allocated);
    }

    @Nullable
    public ArrayList<String> takeFailOverUris() {
        // Consume-once: a second call returns null until restoreState sets the list again.
        ArrayList<String> paths = failOverUris;
        failOverUris = null;
        return paths;
    }

    /** Allocate a fresh txn for the configured order/upload target. Caller must check isImporting. */
    public final boolean startImport(List<Uri> uris, boolean allowWatermark,
                                     boolean fromCustom, Set<String> needWatermarkUris) {
        // Every txn field is reset before saving, so nothing from a previous txn reaches the new
        // row. The random UUID is the owner token that updateImportTxn and onImportFinished
        // compare against.
        importTxnState = TXN_STATE_RESERVED;
        importOrderId = currentPhoto == null ? null : currentPhoto.orderId;
        importTxnId = UUID.randomUUID().toString();
        importUris = new ArrayList<>();
        for (Uri uri : uris) {
            if (uri != null) {
                importUris.add(uri.toString());
            }
        }
        this.needWatermarkUris = new ArrayList<>();
        if (needWatermarkUris != null) {
            this.needWatermarkUris.addAll(needWatermarkUris);
        }
        uriPathMap = new HashMap<>();
        successfulUris = new HashSet<>();
        importIdMap = new HashMap<>();
        // Marker keys are consecutive values from one clock read; for example time T and three
        // URIs give T, T+1 and T+2. A URI listed twice keeps the key of its later position.
        long importTime = com.calneno.common.util.DateUtils.currentMillis();
        for (int i = 0; i < importUris.size(); i++) {
            String uri = importUris.get(i);
            importIdMap.put(uri, String.valueOf(importTime + i));
        }
        failCount = 0;
        handedOff = false;
        handoffUploadIds = new ArrayList<>();
        ackUploadIds = new ArrayList<>();
        this.fromCustom = fromCustom;
        this.importIsCamera = allowWatermark;
        // Taking grants and saving the row share the picker's grant lock, so the grant list in the
        // row matches the grants actually taken. On a failed save, every grant just taken is
        // released and the list emptied.
        synchronized (StandardPhotoPicker.getGrantLock()) {
            collectPersistedGrants(uris);
            boolean started = saveImportTxn();
            if (!started) {
                releaseGrants(persistedGrantUris);
                persistedGrantUris.clear();
            }
            return started;
        }
    }

    /** Returns true when the key is empty or had not been seen before in this host lifetime. */
    @Deprecated
    public boolean markKeySeen(@Nullable String key) {
        if (TextUtils.isEmpty(key)) return true;
        // HashSet.add returns false for a repeat, so the same key gives true and then false.
        return seenKeys.add(key);
    }

    /**
     * Re-attaches the picture chooser to the recreated Activity. Does not clear
     * in-flight import state.
     */
    public void reattachActivity(@Nullable Activity activity) {
        if (activity != null && pictureChooser != null) {
            pictureChooser.reattachActivity(activity);
        }
    }

    public void clearPendingPhoto(Activity activity) {
        // removePhoto with a null data item adds nothing; it only posts the pending label on the
        // UI thread, which also clears it.
        if (label != null) {
            removePhoto(activity, null, true);
        }
    }

    /** Posts a label that updates the given photo, on the UI thread. */
    public void postPhotoUpdate(Activity activity, UploadPhoto photo) {
        if (photo != null && activity != null) {
            // A fresh label carries only this photo and its ids, so the pending removal batch in
            // label is left alone.
            Label updateLabel = new Label();
            updateLabel.eventId = 2;
            updateLabel.categoryId = photo.categoryId;
            updateLabel.actionId = photo.actionId;
            updateLabel.labelId = photo.labelId;
            List<UploadPhoto> photos = new ArrayList<>();
            photos.add(photo);
            updateLabel.photos = photos;
            activity.runOnUiThread(() -> postLabel(updateLabel));
        }
    }

    /**
     * Accumulates removed photos into the shared pending label, which postPendingLabel later posts
     * and clears. The label takes the ids of the last item added.
     */
    public UploadPhoto removePhoto(Activity activity, MediaViewerDataItem dataItem, boolean postLabel) {
        if (label == null) {
            label = new Label();
        }
        UploadPhoto puploadPhoto = null;
        if (dataItem != null) {
            if (dataItem.getId() == null) {
                LOG.e("removePhoto", "MediaViewerDataItem ID is null");
                return null;
            }

            // The item id needs at least six underscore-separated parts, in the order order,
            // category, action, label, import time, photo id; for example o_c_a_l_t_p. Parts past
            // the sixth are ignored, and fewer than six return null without touching the label's
            // photos.
            String[] dataItemIds = dataItem.getId().split("_");
            if (dataItemIds.length < 6) {
                LOG.e("removePhoto", "Invalid item ID format, expected 6 parts but got " + dataItemIds.length + ": " + dataItem.getId());
                return null;
            }
            
            String orderId = dataItemIds[0];
            String categoryId = dataItemIds[1];
            String actionId = dataItemIds[2];
            String labelId = dataItemIds[3];
            String timeImport = dataItemIds[4];
            String photoId = dataItemIds[5];
            label.eventId = 2;
            label.categoryId = categoryId;
            label.actionId = actionId;
            label.labelId = labelId;
            
            List<UploadPhoto> photos = label.photos;
            if (photos == null) {
                photos = new ArrayList<>();
            }
            UploadPhoto photo = new UploadPhoto();
            photo.orderId = orderId;
            photo.categoryId = categoryId;
            photo.actionId = actionId;
            photo.labelId = labelId;
            photo.timeImport = timeImport;
            photo.id = photoId;
            photos.add(photo);
            label.photos = photos;
            puploadPhoto = photo;
        }
        // Posting goes through runOnUiThread, so activity must be non-null whenever postLabel is
        // true.
        if (postLabel) {
            activity.runOnUiThread(() -> {
                postPendingLabel();
            });
        }
        return puploadPhoto;
    }

    /** Posts the pending label and clears it. */
    public final void postPendingLabel() {
        // Clearing after posting starts a new batch for the next removePhoto call.
        getLabelEvents().setAction(this.label);
        this.label = null;
    }

    public final void postLabel(Label newLabel) {
        getLabelEvents().setAction(newLabel);
    }

    /** Clears the in-memory import snapshot. */
    public final void resetImportState() {
        // Also clears importing, so isImporting becomes false. Grants and copied files are not
        // touched here; callers release them first when needed.
        importTxnState = TXN_STATE_NONE;
        importOrderId = null;
        importTxnId = null;
        importUris = null;
        persistedGrantUris = null;
        needWatermarkUris = null;
        uriPathMap = null;
        successfulUris = null;
        importIdMap = null;
        failCount = 0;
        handedOff = false;
        handoffUploadIds = null;
        ackUploadIds = null;
        fromCustom = false;
        importIsCamera = false;
        importing = false;
    }

    /** Pushes a progress stage to the subscriber. */
    public final void postProgress(int stageCode) {
        // postValue lets both the background task and UI callers report stages; quick successive
        // posts may reach observers only as the last value.
        progressState.postValue(stageCode);
    }

    public static boolean isVideoPath(@Nullable String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String normalized = path.startsWith("file://") ? path.substring(7) : path;
        normalized = normalized.toLowerCase();
        return normalized.endsWith(".mp4")
                || normalized.endsWith(".avi")
                || normalized.endsWith(".mov")
                || normalized.endsWith(".3gp")
                || normalized.endsWith(".mkv")
                || normalized.endsWith(".webm");
    }

    /**
     * The first branch needs six digit groups in year, month, day, hour, minute, second order with
     * optional non-digit separators, as in a yyyyMMdd_HHmmss style name. The second branch takes a
     * standalone 10- or 13-digit number starting with 1-9, and its lookarounds stop it matching
     * inside a longer run of digits.
     */
    public static final Pattern DATE_TIME_PATTERN =
            Pattern.compile(
                    "(2[01]\\d{2})\\D?"          // 1 years: 2000-2199
                            + "(0[1-9]|1[0-2])\\D?"     // 2 months: 01-12
                            + "(0[1-9]|[12]\\d|3[01])\\D{0,2}" // 3 days: 01-31
                            + "([01]\\d|2[0-3])\\D?"    // 4 hours: 00-23 (optional separator)
                            + "([0-5]\\d)\\D?"          // 5 minutes: 00-59 (optional separator)
                            + "([0-5]\\d)[^\\d.]?"      // 6 seconds: 00-59 (optional separator)
                            + "|"
                            + "(?<!\\d)([1-9]\\d{12}|[1-9]\\d{9})(?!\\d)" // 7 timestamp (13 or 10 digits)
            );

    /**
     * 从字符串（文件名或 EXIF 时间）中提取时间并格式化，找不到则回退到文件时间戳或默认字符串。
     *
     * @param timeString 待解析的文件名或 EXIF 时间字符串
     * @param offset     时区偏移（小时），无效时为 Integer.MAX_VALUE
     * @param timeStamp  照片文件时间戳
     * @param defaultStr 默认时间字符串
     * @return 格式化后的时间字符串
     */
    public static String formatPhotoTime(String timeString, int offset, long timeStamp, String defaultStr) {
        try {
            // 1. 优先从字符串中提取时间
            Matcher matcher = DATE_TIME_PATTERN.matcher(timeString);
            // With no match, or after any exception outside the inner try, the method falls back
            // to formatting timeStamp in the offset's zone: UTC for 0, GMT±n for a valid offset,
            // the device default otherwise. It returns defaultStr when timeStamp is not positive.
            if (matcher.find()) {
                LOG.d("getPictures", "find time by regex: ", matcher.group());

                // 优先匹配时间戳 (group 7: 13或10位时间戳)
                String timestamp = matcher.group(7);
                if (!TextUtils.isEmpty(timestamp)) {
                    long parsedTimestamp = DateUtils.parseMillis(timestamp);
                    if (parsedTimestamp > 0 && (timeStamp <= 0 || timeStamp > parsedTimestamp)) {
                        timeStamp = parsedTimestamp;
                    }
                } else {
                    // 匹配年月日时分秒 (groups 1-6)
                    String year = matcher.group(1);
                    String month = matcher.group(2);
                    String day = matcher.group(3);
                    String hour = matcher.group(4);
                    String minute = matcher.group(5);
                    String second = matcher.group(6);

                    // A valid offset skips inference. An unknown offset with a known file time is
                    // inferred by reading the string as UTC and comparing it with the file time.
                    if (timeStamp > 0 && !isValidTimezoneOffset(offset)) {
                        try {
                            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                            calendar.set(
                                    Integer.parseInt(year),
                                    Integer.parseInt(month) - 1,
                                    Integer.parseInt(day),
                                    Integer.parseInt(hour),
                                    Integer.parseInt(minute),
                                    Integer.parseInt(second)
                            );

                            // 由字符串时间与文件时间戳之差推算时区偏移（小时）
                            float diffInSecond = (calendar.getTimeInMillis() - timeStamp) / 1000f;
                            // Worked case: a string that, read as UTC, lies 28,800 s after the
                            // file time gives 8.0 h, so offset 8. The calendar is moved back 8 h
                            // to the real instant and formatted in GMT+8. A difference of 5.6 h
                            // would round to 6.
                            int diffInHour = Math.round(diffInSecond / 3600);
                            // 之后的格式化沿用推算出的偏移
                            offset = diffInHour;

                            // A difference outside -12..12 is still stored in offset, but it fails
                            // this check, so the plain format below is used without a zone suffix.
                            // Exceptions here are swallowed and also lead to the plain format.
                            if (isValidTimezoneOffset(diffInHour)) {
                                calendar.add(Calendar.HOUR_OF_DAY, -diffInHour);
                                TimeZone timeZone;
                                if (diffInHour > 0) {
                                    timeZone = TimeZone.getTimeZone("GMT+" + diffInHour);
                                } else if (diffInHour < 0) {
                                    timeZone = TimeZone.getTimeZone("GMT" + diffInHour);
                                } else {
                                    // A zero difference keeps the calendar's own UTC zone.
                                    timeZone = calendar.getTimeZone();
                                }

                                return com.zentaFen.util.DateUtils.formatUtcWithZone(
                                        calendar.getTimeInMillis(),
                                        timeZone,
                                        defaultStr
                                );
                            }
                        } catch (Exception ignored) {}
                    }

                    // The plain output reuses the matched digits unchanged. Offset 8 appends
                    // UTC+08, -5 appends UTC-05, 0 appends UTC, and an invalid offset appends
                    // nothing.
                    String time = year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second;
                    if (offset == 0) {
                        time = String.format(Locale.ENGLISH, "%s UTC", time);
                    } else if (isValidTimezoneOffset(offset)) {
                        time = String.format(Locale.ENGLISH, "%s UTC%+03d", time, offset);
                    }

                    return time;
                }
            }
        } catch (Exception ignored) {
        }

        // 2. 回退到文件时间戳或默认字符串
        return timeStamp > 0
                ? com.zentaFen.util.DateUtils.formatUtcWithZone(timeStamp,
                offset == 0 ? TimeZone.getTimeZone("UTC")
                        : isValidTimezoneOffset(offset)
                        ? ((offset > 0) ? TimeZone.getTimeZone("GMT+" + offset) : TimeZone.getTimeZone("GMT" + offset))
                        : TimeZone.getDefault(),
                defaultStr)
                : defaultStr;
    }

    /**
     * Trims the input first. content URIs are accepted without being opened; file URIs and
     * scheme-less paths must name an existing, non-empty regular file; any other scheme is
     * rejected.
     */
    public static boolean isReadableUri(@Nullable String rawUri) {
        if (TextUtils.isEmpty(rawUri)) {
            return false;
        }
        rawUri = rawUri.trim();
        if (TextUtils.isEmpty(rawUri)) {
            return false;
        }
        Uri uri = Uri.parse(rawUri);
        String scheme = uri.getScheme();
        if ("content".equalsIgnoreCase(scheme) || rawUri.startsWith("content://")) {
            return true;
        }
        String path = null;
        if ("file".equalsIgnoreCase(scheme) || rawUri.startsWith("file://")) {
            path = uri.getPath();
        } else if (TextUtils.isEmpty(scheme)) {
            path = rawUri;
        }
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.isFile() && file.length() > 0;
    }

    /**
     * 格式化照片时间字符串（带 EXIF 时区信息）。
     *
     * @param timeString     EXIF 时间字符串
     * @param offsetTimeText EXIF 时区偏移字符串
     * @param timeStamp      照片文件时间戳
     * @return 格式化后的时间字符串
     */
    public static String formatPhotoTimeWithOffset(String timeString, String offsetTimeText, long timeStamp) {
        // The EXIF string is both the text to parse and the default, so an unmatched string with
        // no file time comes back unchanged.
        int offset = parseTimezoneOffset(offsetTimeText);
        return formatPhotoTime(timeString, offset, timeStamp, timeString);
    }

    /**
     * 解析 EXIF 时区偏移字符串为整数。
     * @param offsetTimeText 如 "+08:00"、"-05:00" 等
     * @return 解析后的偏移值，失败返回 Integer.MAX_VALUE
     */
    public static int parseTimezoneOffset(String offsetTimeText) {
        // Only the hour part is kept: +08:00 splits to +08 and parses to 8, and -05:30 gives -5.
        // Empty or unparsable text gives Integer.MAX_VALUE, which isValidTimezoneOffset rejects.
        if (!TextUtils.isEmpty(offsetTimeText)) {
            try {
                return Integer.parseInt(offsetTimeText.split(":")[0]);
            } catch (Exception e) {
                return Integer.MAX_VALUE;
            }
        }
        return Integer.MAX_VALUE;
    }

    public static boolean isValidTimezoneOffset(int offset) {
        // Whole hours from -12 to 12 inclusive; the Integer.MAX_VALUE marker for an unknown offset
        // fails this check.
        return offset >= -12 && offset <= 12;
    }

    /**
     * 根据路径计算本地文件大小，无法计算时返回 -1。
     */
    public static long getFileSize(@Nullable String filePath) {
        long fileLength = -1;
        if (TextUtils.isEmpty(filePath)) {
            return fileLength;
        }

        try {
            String path = filePath.startsWith("file://") ? filePath.substring(7) : filePath;
            if (path.startsWith("content://")) {
                return fileLength;
            } else {
                File file = new File(path);
                if (file.exists() && file.isFile()) {
                    fileLength = file.length();
                }
            }
        } catch (Exception e) {
            LOG.e("calculateFileSize", "计算文件大小失败: " + filePath, e);
        }

        return fileLength;
    }

    /**
     * The URI leaves the list and the stored row first, and the grant itself is released only
     * after the store update succeeds. If the update fails, the URI goes back in the list so
     * memory and row still track a grant that is held. URIs not in the list are ignored, so a
     * repeat call does nothing.
     */
    public final void releaseUnusedPersistedGrant(@Nullable String uri) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        if (persistedGrantUris == null || !persistedGrantUris.remove(uri)) {
            return;
        }
        if (!updateImportTxn()) {
            persistedGrantUris.add(uri);
            return;
        }
        StandardPhotoPicker.releaseGrantIfUnused(Utils.getContext(), Uri.parse(uri));
    }

    /**
     * LinkedHashSet drops duplicate entries while keeping their order, so each URI is passed to
     * releaseGrantIfUnused at most once per call.
     */
    public final void releaseGrants(@Nullable List<String> uris) {
        if (uris == null || uris.isEmpty()) {
            return;
        }
        for (String uri : new LinkedHashSet<>(uris)) {
            if (!TextUtils.isEmpty(uri)) {
                StandardPhotoPicker.releaseGrantIfUnused(Utils.getContext(), Uri.parse(uri));
            }
        }
    }

    /**
     * The mapping must mirror restoreFromTxn: orderId to orderId, categoryId to userId, actionId
     * to albumName, labelId to source, name to capturedAt, position to width, sortOrder to height.
     * Changing one side alone alters the restored target photo.
     */
    @Nullable
    public static OrderPhotoImportTxnStore.CurrentPhotoSnapshot toCurrentPhotoSnapshot(@Nullable UploadPhoto photo) {
        if (photo == null) {
            return null;
        }
        OrderPhotoImportTxnStore.CurrentPhotoSnapshot snapshot =
                new OrderPhotoImportTxnStore.CurrentPhotoSnapshot();
        snapshot.orderId = photo.orderId;
        snapshot.userId = photo.categoryId;
        snapshot.albumName = photo.actionId;
        snapshot.source = photo.labelId;
        snapshot.capturedAt = photo.name;
        snapshot.width = photo.position;
        snapshot.height = photo.sortOrder;
        return snapshot;
    }

    /** Disk -> field mirror. */
    public final void restoreFromTxn(@NonNull OrderPhotoImportTxnStore.Txn txn) {
        // Store names map to fields: pendingIds to importUris, acceptedIds to persistedGrantUris,
        // skippedIds to needWatermarkUris, photoPaths to uriPathMap, doneKeys to successfulUris,
        // extras to importIdMap, attempts to failCount, finished to handedOff, requiredAcks to
        // handoffUploadIds, ackedIds to ackUploadIds, dirty to importIsCamera.
        importOrderId = txn.orderId;
        importTxnId = txn.ownerToken;
        // Any stored state other than LEGACY, including NONE, becomes RESERVED, so a restored txn
        // always counts as busy.
        importTxnState = txn.state != TXN_STATE_LEGACY ? TXN_STATE_RESERVED : TXN_STATE_LEGACY;
        // Each collection is copied into a new mutable one, with null becoming empty, so later
        // edits do not reach the Txn object.
        importUris = txn.pendingIds == null ? new ArrayList<>() : new ArrayList<>(txn.pendingIds);
        persistedGrantUris = txn.acceptedIds == null ? new ArrayList<>() : new ArrayList<>(txn.acceptedIds);
        needWatermarkUris = txn.skippedIds == null ? new ArrayList<>() : new ArrayList<>(txn.skippedIds);
        uriPathMap = txn.photoPaths == null ? new HashMap<>() : new HashMap<>(txn.photoPaths);
        successfulUris = txn.doneKeys == null ? new HashSet<>() : new HashSet<>(txn.doneKeys);
        importIdMap = txn.extras == null ? new HashMap<>() : new HashMap<>(txn.extras);
        failCount = txn.attempts;
        handedOff = txn.finished;
        handoffUploadIds = txn.requiredAcks == null ? new ArrayList<>() : new ArrayList<>(txn.requiredAcks);
        ackUploadIds = txn.ackedIds == null ? new ArrayList<>() : new ArrayList<>(txn.ackedIds);
        fromCustom = txn.fromCustom;
        importIsCamera = txn.dirty;
        // Mirror the optional upload-photo snapshot into the current photo.
        if (txn.snapshot != null) {
            // Reuses the existing currentPhoto object when there is one, so only the seven
            // snapshot fields are overwritten and its other fields stay.
            UploadPhoto p = currentPhoto != null ? currentPhoto : new UploadPhoto();
            p.orderId = txn.snapshot.orderId;
            p.categoryId = txn.snapshot.userId;
            p.actionId = txn.snapshot.albumName;
            p.labelId = txn.snapshot.source;
            p.name = txn.snapshot.capturedAt;
            p.position = txn.snapshot.width;
            p.sortOrder = txn.snapshot.height;
            currentPhoto = p;
        }
    }

    /** Field -> disk snapshot. */
    @NonNull
    public final OrderPhotoImportTxnStore.Txn buildTxn() {
        // Inverse of restoreFromTxn, with the same null-to-empty copying. NONE is written as
        // RESERVED, and saveImportTxn and updateImportTxn check that the state is not NONE before
        // calling this.
        OrderPhotoImportTxnStore.Txn txn = new OrderPhotoImportTxnStore.Txn();
        txn.orderId = importOrderId;
        txn.ownerToken = importTxnId;
        txn.state = importTxnState != TXN_STATE_LEGACY ? TXN_STATE_RESERVED : TXN_STATE_LEGACY;
        txn.pendingIds = importUris == null ? new ArrayList<>() : new ArrayList<>(importUris);
        txn.acceptedIds = persistedGrantUris == null ? new ArrayList<>() : new ArrayList<>(persistedGrantUris);
        txn.photoPaths = uriPathMap == null ? new HashMap<>() : new HashMap<>(uriPathMap);
        // successfulUris is stored as a list and turned back into a set by restoreFromTxn.
        txn.doneKeys = successfulUris == null ? new ArrayList<>() : new ArrayList<>(successfulUris);
        txn.extras = importIdMap == null ? new HashMap<>() : new HashMap<>(importIdMap);
        txn.skippedIds = needWatermarkUris == null ? new ArrayList<>() : new ArrayList<>(needWatermarkUris);
        txn.attempts = failCount;
        txn.finished = handedOff;
        txn.requiredAcks = handoffUploadIds == null ? new ArrayList<>() : new ArrayList<>(handoffUploadIds);
        txn.ackedIds = ackUploadIds == null ? new ArrayList<>() : new ArrayList<>(ackUploadIds);
        txn.fromCustom = fromCustom;
        txn.dirty = importIsCamera;
        // The target photo travels with the row, so restoreFromTxn can rebuild currentPhoto after
        // process death.
        txn.snapshot = toCurrentPhotoSnapshot(currentPhoto);
        return txn;
    }

    /** Deletes the copied files of a txn that was never handed off. */
    public final void releasePickedFiles(OrderPhotoImportTxnStore.Txn txn) {
        // A finished row keeps its files, since they were posted in a label. Otherwise every
        // recorded copy or watermark path is passed to deleteIfInImports as an IMAGE.
        HashMap<String, String> photoPaths = txn.photoPaths;
        if (photoPaths != null && !txn.finished) {
            for (String path : photoPaths.values()) {
                if (!TextUtils.isEmpty(path)) {
                    PickedMediaFileStore.deleteIfInImports(Utils.getContext(), new File(path),
                            PickedMediaFileStore.MediaKind.IMAGE);
                }
            }
        }
    }

    /** Creates the txn row for a new import in the store. */
    public final boolean saveImportTxn() {
        // Needs a non-NONE state plus an order id and a txn id. saveTxnIfAllowed decides whether
        // the row may be created, and a runtime exception counts as failure.
        try {
            if (importTxnState != TXN_STATE_NONE && !TextUtils.isEmpty(importOrderId)
                    && !TextUtils.isEmpty(importTxnId)) {
                return OrderPhotoImportTxnStore.saveTxnIfAllowed(Utils.getContext(), buildTxn());
            }
        } catch (RuntimeException ignored) {
        }
        return false;
    }

    /** Writes the current in-memory state to the txn row owned by this import. */
    public final boolean updateImportTxn() {
        // claimTxn is given the order and this txn's owner token, so the write depends on this
        // import still owning the row. It returns false for state NONE, a missing txn id, a
        // refused claim or a runtime exception, and every progress step checks this result.
        boolean updated = false;
        try {
            if (importTxnState != TXN_STATE_NONE && !TextUtils.isEmpty(importTxnId)) {
                OrderPhotoImportTxnStore.Txn txn = buildTxn();
                updated = OrderPhotoImportTxnStore.claimTxn(Utils.getContext(), importOrderId,
                        importTxnId, txn);
            }
        } catch (RuntimeException ignored) {
        }
        return updated;
    }

    public final boolean applyImportProgress(@Nullable HashMap<String, String> uriPathMap,
                                             int failCount,
                                             @Nullable Set<String> successfulUris) {
        // Copies the incoming map and set, so the background task keeps its own working copies. A
        // null map becomes empty and a null set keeps the current successfulUris. The store result
        // is returned, and the background loop treats false as a rollback signal.
        this.uriPathMap = uriPathMap == null ? new HashMap<>() : new HashMap<>(uriPathMap);
        this.failCount = failCount;
        if (successfulUris != null) {
            this.successfulUris = new HashSet<>(successfulUris);
        }
        return updateImportTxn();
    }

    public final boolean applyImportProgress(HashMap<String, String> uriPathMap, int failCount) {
        // Keeps the current successfulUris and updates only the path map and failure count.
        return applyImportProgress(uriPathMap, failCount, this.successfulUris);
    }

    /**
     * Records a durable ack for a handed-off upload; once the whole import is
     * persisted as complete, releases the grants and clears the in-memory state.
     */
    public void onDurableAck(@Nullable UploadPhoto uploadPhoto,
                             @Nullable OrderPhotoImportTxnStore.DurableAckResult result) {
        // Ignored unless the photo carries an order id, an import txn id and a group key.
        if (uploadPhoto == null || TextUtils.isEmpty(uploadPhoto.orderId)
                || TextUtils.isEmpty(uploadPhoto.importTxnId)) {
            return;
        }
        String uploadId = uploadPhoto.getGroupKey();
        if (TextUtils.isEmpty(uploadId)) {
            return;
        }
        boolean alreadyPersisted =
                result == OrderPhotoImportTxnStore.DurableAckResult.PENDING_PERSISTED
                        || result == OrderPhotoImportTxnStore.DurableAckResult.COMPLETE_PERSISTED;
        // An ack counts only for this txn's order and owner token and only for ids recorded at
        // handoff. The list is kept in memory and is written out by the next updateImportTxn or
        // saveState.
        if (alreadyPersisted
                && TextUtils.equals(importOrderId, uploadPhoto.orderId)
                && TextUtils.equals(importTxnId, uploadPhoto.importTxnId)) {
            if (handoffUploadIds != null && handoffUploadIds.contains(uploadId)) {
                if (ackUploadIds == null) {
                    ackUploadIds = new ArrayList<>();
                }
                if (!ackUploadIds.contains(uploadId)) {
                    ackUploadIds.add(uploadId);
                }
            }
        }
        // COMPLETE_PERSISTED for the current txn ends it. Grants are released before the reset,
        // because resetImportState nulls persistedGrantUris.
        if (result == OrderPhotoImportTxnStore.DurableAckResult.COMPLETE_PERSISTED
                && TextUtils.equals(importOrderId, uploadPhoto.orderId)
                && TextUtils.equals(importTxnId, uploadPhoto.importTxnId)) {
            releaseGrants(persistedGrantUris);
            resetImportState();
        }
    }

    /**
     * Null collections are written as null; restoreState reads them back as null, and the
     * background task treats missing maps and sets as empty.
     */
    public void saveState(Bundle outState) {
        if (outState == null) {
            return;
        }
        outState.putInt(CURRENT_MAX_KEY, currentMax);
        outState.putBoolean(USE_CUSTOM_CAMERA_KEY, useCustomCamera);
        outState.putBoolean(AWAITING_DIRECT_ALBUM_KEY, awaitingDirectAlbum);
        outState.putInt(PENDING_DIRECT_ALBUM_MAX_KEY, pendingDirectAlbumMax);
        outState.putBoolean(AWAITING_CUSTOM_CAMERA_KEY, awaitingCustomCamera);
        UploadPhoto photo = this.currentPhoto;
        if (photo != null) {
            outState.putSerializable(CURRENT_PHOTO_KEY, photo);
        }
        outState.putInt(IMPORT_TXN_STATE_KEY, importTxnState);
        outState.putString(IMPORT_ORDER_ID_KEY, importOrderId);
        outState.putString(IMPORT_TXN_ID_KEY, importTxnId);
        outState.putStringArrayList(IMPORT_URIS_KEY, importUris);
        outState.putStringArrayList(IMPORT_PERSISTED_GRANT_URIS_KEY, persistedGrantUris);
        outState.putStringArrayList(IMPORT_NEED_WATERMARK_KEY, needWatermarkUris);
        outState.putSerializable(IMPORT_URI_PATH_MAP_KEY, uriPathMap);
        outState.putInt(IMPORT_FAIL_COUNT_KEY, failCount);
        outState.putBoolean(IMPORT_HANDED_OFF_KEY, handedOff);
        outState.putStringArrayList(IMPORT_HANDOFF_UPLOAD_IDS_KEY, handoffUploadIds);
        outState.putStringArrayList(IMPORT_ACK_UPLOAD_IDS_KEY, ackUploadIds);
        outState.putBoolean(IMPORT_FROM_CUSTOM_KEY, fromCustom);
        outState.putBoolean(IMPORT_IS_CAMERA_KEY, importIsCamera);
        outState.putInt(LABEL_MAX_PHOTO_KEY, labelMaxPhoto);
        outState.putInt(UI_PHOTO_COUNT_KEY, uiPhotoCount);
    }

    /**
     * Restores screen and import state after (re)creation. While the background
     * import is still running only the screen state is taken from the bundle;
     * otherwise the import txn is restored from the store or the bundle, failed
     * over, or resumed.
     */
    @SuppressWarnings("unchecked")
    public void restoreState(@Nullable Bundle savedState, @Nullable String orderId) {
        // A running task owns the txn fields, so only screen fields are merged. Awaiting flags
        // already true in memory are not overwritten by the bundle.
        if (importing) {
            if (savedState != null) {
                currentMax = savedState.getInt(CURRENT_MAX_KEY, currentMax);
                useCustomCamera = savedState.getBoolean(USE_CUSTOM_CAMERA_KEY, useCustomCamera);
                if (currentPhoto == null) {
                    Serializable serializable = savedState.getSerializable(CURRENT_PHOTO_KEY);
                    if (serializable instanceof UploadPhoto) {
                        currentPhoto = (UploadPhoto) serializable;
                    }
                }
                if (!awaitingDirectAlbum) {
                    awaitingDirectAlbum = savedState.getBoolean(AWAITING_DIRECT_ALBUM_KEY, false);
                    pendingDirectAlbumMax = savedState.getInt(PENDING_DIRECT_ALBUM_MAX_KEY, pendingDirectAlbumMax);
                }
                if (!awaitingCustomCamera) {
                    awaitingCustomCamera = savedState.getBoolean(AWAITING_CUSTOM_CAMERA_KEY, false);
                }
                labelMaxPhoto = savedState.getInt(LABEL_MAX_PHOTO_KEY, labelMaxPhoto);
                uiPhotoCount = savedState.getInt(UI_PHOTO_COUNT_KEY, uiPhotoCount);
            }
            return;
        }
        if (savedState != null) {
            // Screen state comes from the bundle with zero or false defaults, and importOrderId
            // falls back to the orderId argument.
            currentMax = savedState.getInt(CURRENT_MAX_KEY, 0);
            useCustomCamera = savedState.getBoolean(USE_CUSTOM_CAMERA_KEY, false);
            awaitingDirectAlbum = savedState.getBoolean(AWAITING_DIRECT_ALBUM_KEY, false);
            pendingDirectAlbumMax = savedState.getInt(PENDING_DIRECT_ALBUM_MAX_KEY, 0);
            awaitingCustomCamera = savedState.getBoolean(AWAITING_CUSTOM_CAMERA_KEY, false);
            Serializable serializable = savedState.getSerializable(CURRENT_PHOTO_KEY);
            if (serializable instanceof UploadPhoto) {
                currentPhoto = (UploadPhoto) serializable;
            }
            importOrderId = savedState.getString(IMPORT_ORDER_ID_KEY, orderId);
            labelMaxPhoto = savedState.getInt(LABEL_MAX_PHOTO_KEY, 0);
            uiPhotoCount = savedState.getInt(UI_PHOTO_COUNT_KEY, 0);
        } else {
            importOrderId = orderId;
        }
        LinkedHashSet<String> closedTxnIds = null;
        String savedTxnId = savedState == null ? null : savedState.getString(IMPORT_TXN_ID_KEY);
        OrderPhotoImportTxnStore.Txn txn = null;
        // The store is consulted first. Consumed txn ids are loaded only when the store has no row
        // but the bundle names a txn, so isAcceptable can turn down a bundle txn that was already
        // closed. Store exceptions leave txn null.
        try {
            txn = OrderPhotoImportTxnStore.loadTxnForOrder(Utils.getContext(), orderId);
            if (txn == null && !TextUtils.isEmpty(savedTxnId)) {
                closedTxnIds = OrderPhotoImportTxnStore.getConsumedTxnIds(Utils.getContext());
            }
        } catch (RuntimeException ignored) {
        }
        boolean busy = isImporting();
        // A stored row with pending photos is either failed over, with its pending files exposed
        // through failOverUris and memory reset, or mirrored into memory when the policy refuses
        // fail-over. If the fail-over does not clear the row, no txn is restored into memory.
        if (OrderPhotoImportTxnStore.hasPendingPhotos(txn)) {
            if (OrderPhotoKillFailOverPolicy.canFailOver(txn.processSessionId, busy)) {
                OrderPhotoKillFailOverCoordinator.ImportFailOverResult result =
                        OrderPhotoKillFailOverCoordinator.failOver(Utils.getContext(), txn);
                if (result.cleared) {
                    failOverUris = result.pendingFiles;
                    resetImportState();
                    return;
                }
            } else {
                restoreFromTxn(txn);
            }
        } else if (savedState != null
                && OrderPhotoImportTxnStore.isAcceptable(txn, savedTxnId, closedTxnIds)) {
            // Otherwise the bundle's copy of the txn is used, but only when isAcceptable allows it
            // for the saved id.
            importTxnState = savedState.getInt(IMPORT_TXN_STATE_KEY, TXN_STATE_NONE);
            importOrderId = savedState.getString(IMPORT_ORDER_ID_KEY, orderId);
            importTxnId = savedState.getString(IMPORT_TXN_ID_KEY);
            importUris = savedState.getStringArrayList(IMPORT_URIS_KEY);
            persistedGrantUris = savedState.getStringArrayList(IMPORT_PERSISTED_GRANT_URIS_KEY);
            needWatermarkUris = savedState.getStringArrayList(IMPORT_NEED_WATERMARK_KEY);
            Serializable serializable = savedState.getSerializable(IMPORT_URI_PATH_MAP_KEY);
            if (serializable instanceof HashMap) {
                uriPathMap = (HashMap<String, String>) serializable;
            }
            failCount = savedState.getInt(IMPORT_FAIL_COUNT_KEY, 0);
            handedOff = savedState.getBoolean(IMPORT_HANDED_OFF_KEY, false);
            handoffUploadIds = savedState.getStringArrayList(IMPORT_HANDOFF_UPLOAD_IDS_KEY);
            ackUploadIds = savedState.getStringArrayList(IMPORT_ACK_UPLOAD_IDS_KEY);
            fromCustom = savedState.getBoolean(IMPORT_FROM_CUSTOM_KEY, false);
            importIsCamera = savedState.getBoolean(IMPORT_IS_CAMERA_KEY, false);
        }
        // Only an active txn that still has URIs and a target photo is resumed; otherwise the
        // fields stay as restored.
        if (importTxnState == TXN_STATE_RESERVED || importTxnState == TXN_STATE_LEGACY) {
            if (importUris != null && !importUris.isEmpty() && currentPhoto != null) {
                resumeImport();
            }
        }
    }

    public final void resumeImport() {
        // Does nothing while a task runs. An active txn with URIs restarts the background loop,
        // which skips URIs already finished; anything else is aborted in the store.
        if (importing) {
            return;
        }

        if (importTxnState == TXN_STATE_RESERVED || importTxnState == TXN_STATE_LEGACY) {
            if (importUris != null && !importUris.isEmpty()) {
                startBackgroundImport();
                return;
            }
        }
        abortImportTxn();
    }

    /**
     * Builds a fresh list, skipping nulls and duplicate URI strings. Only URIs whose takeGrant
     * succeeded are listed, so later releases touch only grants actually taken. startImport calls
     * this under the grant lock.
     */
    public final void collectPersistedGrants(@NonNull List<Uri> uris) {
        persistedGrantUris = new ArrayList<>();
        for (Uri uri : uris) {
            if (uri == null) {
                continue;
            }
            String uriKey = uri.toString();
            if (persistedGrantUris.contains(uriKey)) {
                continue;
            }
            if (StandardPhotoPicker.takeGrant(Utils.getContext(), uri)) {
                persistedGrantUris.add(uriKey);
            }
        }
    }

    /**
     * Launches the background import: copies the selected sources, reads EXIF
     * time and location, applies the watermark where needed and persists the
     * progress after every photo. The resulting Label is delivered through
     * {@link #onImportFinished}.
     */
    public final void startBackgroundImport() {
        // A missing target or empty URI list aborts the txn and reports an error before the
        // importing flag is touched.
        if (currentPhoto == null || importUris == null || importUris.isEmpty()) {
            abortImportTxn();
            postProgress(IMPORT_STAGE_ERROR);
            return;
        }
        if (importing) {
            return;
        }
        // Set on the calling thread before scheduling, so isImporting and resumeImport see the
        // task at once; onImportFinished clears it.
        importing = true;

        // The task works on snapshots taken here. Field updates flow back through
        // applyImportProgress, updateImportTxn and direct assignments inside the task, and the
        // result callback compares txnId with importTxnId to drop results of a txn that was
        // replaced.
        final UploadPhoto basePhoto = this.currentPhoto;
        final String txnId = this.importTxnId;
        final boolean isCamera = this.importIsCamera;
        final boolean fromCustom = this.fromCustom;
        final Set<String> needWatermarkUris = this.needWatermarkUris == null ? null : new HashSet<>(this.needWatermarkUris);
        final ArrayList<String> uris = new ArrayList<>(this.importUris);
        final HashMap<String, String> uriPathMap = this.uriPathMap == null ? new HashMap<>() : new HashMap<>(this.uriPathMap);
        final Set<String> successfulUris = this.successfulUris == null
                ? new HashSet<>() : new HashSet<>(this.successfulUris);
        final HashMap<String, String> importIdMap = this.importIdMap == null ? new HashMap<>() : new HashMap<>(this.importIdMap);
        final int startFailCount = this.failCount;
        // Shared with the result callback. It is set when any store write fails, which stops the
        // loop and makes the import report an error instead of posting photos.
        final AtomicBoolean hasRollbackFailure = new AtomicBoolean(false);

        Task.builderOf(new Task<Label>() {
            @Override
            public Label doInBackground() {
                // One EXIF helper is reused for every photo in the run.
                PhotoExifInfoHelper exifHelper = new PhotoExifInfoHelper();
                Label newLabel = new Label();
                newLabel.labelName = basePhoto.name;
                newLabel.eventId = 1;

                newLabel.categoryId = basePhoto.categoryId;
                newLabel.actionId = basePhoto.actionId;
                newLabel.labelId = basePhoto.labelId;
                List<UploadPhoto> photos = new ArrayList<>();

                // failCount, pathMap and doneUris start from the stored progress, so a resumed run
                // adds to earlier results instead of restarting them.
                int failCount = startFailCount;
                HashMap<String, String> pathMap = new HashMap<>(uriPathMap);
                Set<String> doneUris = new HashSet<>(successfulUris);
                for (int i = 0; i < uris.size(); i++) {
                    String uri = uris.get(i);
                    // An empty URI counts as a failure. Each failure is persisted before moving
                    // on, and a failed write breaks out of the loop.
                    if (TextUtils.isEmpty(uri)) {
                        failCount++;
                        if (!applyImportProgress(pathMap, failCount, doneUris)) {
                            hasRollbackFailure.set(true);
                            break;
                        }
                        continue;
                    }
                    // importKey = txnId + '_' + index, stable until the txn commits or clears.
                    String markerKey = importIdMap.get(uri);
                    // A key missing from importIdMap, for example in a row restored without
                    // extras, is rebuilt from the txn id and index and written back to the field,
                    // so later writes include it.
                    if (TextUtils.isEmpty(markerKey)) {
                        markerKey = OrderPhotoImportTxnStore.buildNumericKey(txnId, i);
                        importIdMap.put(uri, markerKey);
                        OrderPhotoLabelDataViewModel.this.importIdMap = new HashMap<>(importIdMap);
                    }
                    // Resume shortcut: a URI finished in an earlier run whose output file still
                    // exists is re-added without copying, dating or watermarking again, and the
                    // photo is rebuilt from ids and path only. If the file is gone, the URI is
                    // processed again.
                    if (doneUris.contains(uri) && uriPathMap.containsKey(uri)) {
                        String cachedPath = uriPathMap.get(uri);
                        if (!TextUtils.isEmpty(cachedPath) && FileUtils.isExistingFile(cachedPath)) {
                            UploadPhoto currentPlacement = new UploadPhoto(0);
                            currentPlacement.orderId = basePhoto.orderId;
                            currentPlacement.name = newLabel.labelName;
                            currentPlacement.categoryId = newLabel.categoryId;
                            currentPlacement.actionId = newLabel.actionId;
                            currentPlacement.labelId = newLabel.labelId;
                            currentPlacement.path = cachedPath;
                            currentPlacement.timeImport = markerKey;
                            currentPlacement.importTxnId = txnId;
                            boolean mediaIsVideo = isVideoPath(cachedPath);
                            if (isCamera || fromCustom) {
                                currentPlacement.sourceType = mediaIsVideo ? 4 : 2;
                            } else {
                                currentPlacement.sourceType = mediaIsVideo ? 3 : 1;
                            }
                            currentPlacement.fileSize = getFileSize(cachedPath);
                            currentPlacement.updateFormat();
                            pathMap.put(uri, cachedPath);
                            if (!applyImportProgress(pathMap, failCount, doneUris)) {
                                hasRollbackFailure.set(true);
                                break;
                            }
                            // The grant is released after the progress write, since the output
                            // file no longer depends on the source URI.
                            releaseUnusedPersistedGrant(uri);
                            photos.add(currentPlacement);
                            continue;
                        }
                    }

                    Uri sourceUri = Uri.parse(uri);
                    File copiedPhoto = null;
                    // Set once the copied file has been handled on the success path.
                    boolean handled = false;
                    try {
                        String outPath;
                        // A path recorded by an earlier run that still exists is reused, so a
                        // resumed import does not copy the same source twice.
                        if (uriPathMap.containsKey(uri)) {
                            String target = uriPathMap.get(uri);
                            if (!TextUtils.isEmpty(target) && FileUtils.isExistingFile(target)) {
                                copiedPhoto = new File(target);
                            }
                        }
                        if (copiedPhoto == null) {
                            String scheme = sourceUri.getScheme();
                            if ("content".equalsIgnoreCase(scheme)) {
                                // content URIs are copied into the imports store, and the new path
                                // is persisted straight away so a later run can reuse the copy or
                                // releasePickedFiles can delete it. After that the source grant is
                                // no longer needed.
                                copiedPhoto = PickedMediaFileStore.copyToImports(
                                        Utils.getContext(), sourceUri, PickedMediaFileStore.MediaKind.IMAGE);
                                outPath = copiedPhoto.getAbsolutePath();
                                pathMap.put(uri, outPath);
                                if (!applyImportProgress(pathMap, failCount, doneUris)) {
                                    hasRollbackFailure.set(true);
                                    break;
                                }
                                releaseUnusedPersistedGrant(uri);
                            } else if ("file".equalsIgnoreCase(scheme)) {
                                outPath = sourceUri.getPath();
                                if (TextUtils.isEmpty(outPath) || !FileUtils.isExistingFile(outPath)) {
                                    failCount++;
                                    if (!applyImportProgress(pathMap, failCount, doneUris)) {
                                        hasRollbackFailure.set(true);
                                        break;
                                    }
                                    continue;
                                }
                            } else if (scheme != null && !scheme.isEmpty()) {
                                failCount++;
                                if (!applyImportProgress(pathMap, failCount, doneUris)) {
                                    hasRollbackFailure.set(true);
                                    break;
                                }
                                continue;
                            } else {
                                // No scheme: treat the value as a plain file path.
                                if (FileUtils.isExistingFile(uri)) {
                                    outPath = uri;
                                } else {
                                    failCount++;
                                    if (!applyImportProgress(pathMap, failCount, doneUris)) {
                                        hasRollbackFailure.set(true);
                                        break;
                                    }
                                    continue;
                                }
                            }
                        } else {
                            outPath = copiedPhoto.getAbsolutePath();
                        }
                        // The new UploadPhoto copies the target's ids and the label name.
                        // timeImport carries the marker key, and importTxnId ties the photo to
                        // this txn for onDurableAck.
                        UploadPhoto uploadPhoto = new UploadPhoto(0);
                        uploadPhoto.orderId = basePhoto.orderId;
                        uploadPhoto.name = newLabel.labelName;
                        uploadPhoto.categoryId = newLabel.categoryId;
                        uploadPhoto.actionId = newLabel.actionId;
                        uploadPhoto.labelId = newLabel.labelId;
                        uploadPhoto.path = outPath;
                        uploadPhoto.timeImport = markerKey;
                        uploadPhoto.importTxnId = txnId;

                        // Camera and custom imports share one pair of sourceType codes and album
                        // imports use another; within each pair, video and image get different
                        // codes.
                        boolean mediaIsVideo = isVideoPath(outPath);
                        if (isCamera) {
                            uploadPhoto.sourceType = mediaIsVideo ? 4 : 2;
                        } else if (fromCustom) {
                            uploadPhoto.sourceType = mediaIsVideo ? 4 : 2;
                        } else {
                            uploadPhoto.sourceType = mediaIsVideo ? 3 : 1;
                        }

                        // SecurityException is rethrown to the outer catch, so a lost permission
                        // counts the photo as failed. Other EXIF errors are only logged.
                        try {
                            if (!TextUtils.isEmpty(outPath) && FileUtils.isExistingFile(outPath)) {
                                exifHelper.loadExifFromPath(outPath);
                                exifHelper.readAttributes();
                            }
                        } catch (SecurityException e) {
                            throw e;
                        } catch (Exception e) {
                            LOG.e("getPictures", "PhotoExifInfoHelper read exif failed", e);
                        }

                        // 时间设置：优先 EXIF 原始拍摄时间，其次 EXIF 时间，最后文件名/文件时间戳
                        File imageFile = new File(outPath);
                        String imageName = imageFile.getName();
                        // File.lastModified returns 0 for a missing file, which formatPhotoTime
                        // treats as having no file time.
                        long lastModified = imageFile.lastModified();
                        if (!TextUtils.isEmpty(exifHelper.dateTimeOriginal)) {
                            // 优先使用原始拍摄时间
                            uploadPhoto.timeShot = formatPhotoTimeWithOffset(exifHelper.dateTimeOriginal,
                                    exifHelper.offsetTimeOriginal, lastModified);
                        } else if (!TextUtils.isEmpty(exifHelper.dateTime)) {
                            uploadPhoto.timeShot = formatPhotoTimeWithOffset(exifHelper.dateTime,
                                    exifHelper.offsetTime, lastModified);
                        } else {
                            // 兜底使用文件名或文件时间戳
                            uploadPhoto.timeShot = formatPhotoTime(imageName, Integer.MAX_VALUE, lastModified, com.zentaFen.util.DateUtils.formatUtcTime(DateUtils.currentMillis()));
                        }

                        // for coordinate
                        if (!TextUtils.isEmpty(exifHelper.gpsLatitude)
                                && !TextUtils.isEmpty(exifHelper.gpsLongitude)) {
                            String latString = exifHelper.gpsLatitude;
                            String lngString = exifHelper.gpsLongitude;
                            String refLat = exifHelper.gpsLatitudeRef;
                            String refLng = exifHelper.gpsLongitudeRef;
                            // parseDms gets each DMS text with its hemisphere reference. Both
                            // values are stored before the range check, so out-of-range
                            // coordinates are still saved but not geocoded.
                            double lat = LocationUtils.parseDms(latString, refLat);
                            double lng = LocationUtils.parseDms(lngString, refLng);
                            uploadPhoto.latitude = String.format(Locale.getDefault(), "%6f", lat);
                            uploadPhoto.longitude = String.format(Locale.getDefault(), "%6f", lng);
                            // Reverse geocoding needs both coordinates non-zero and within ±90 and
                            // ±180, plus a Geocoder backend. getFromLocation is a blocking call
                            // made on the task's thread.
                            if (lat != 0 && lng != 0
                                    && lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180) {
                                if (!Geocoder.isPresent()) {
                                    // Skip reverse geocoding if no backend is available.
                                } else {
                                    // Reverse-geocode coordinates into a readable address string
                                    try {
                                        Geocoder geocoder = new Geocoder(Utils.getContext(),
                                                Locale.getDefault());
                                        List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
                                        if (addresses != null && !addresses.isEmpty()) {
                                            Address address = addresses.get(0);
                                            String countryName = address.getCountryName();
                                            String locality = address.getLocality();

                                            // 尝试获取地址行，从第一行开始到最大可用行数
                                            String addresStr = null;
                                            // The first non-empty address line wins. With none,
                                            // country and locality are joined only when both
                                            // exist; otherwise address stays unset.
                                            int maxLineIndex = address.getMaxAddressLineIndex();
                                            for (int lineIndex = 0; lineIndex <= maxLineIndex; lineIndex++) {
                                                String addressLine = address.getAddressLine(lineIndex);
                                                if (!TextUtils.isEmpty(addressLine)) {
                                                    addresStr = addressLine;
                                                    break;
                                                }
                                            }

                                            // 如果没有获取到地址行，则使用国家+城市信息
                                            if (!TextUtils.isEmpty(addresStr)) {
                                                uploadPhoto.address = addresStr;
                                            } else if (!TextUtils.isEmpty(countryName) && !TextUtils.isEmpty(locality)) {
                                                uploadPhoto.address = countryName + " " + locality;
                                            }
                                        }
                                    } catch (Exception e) {
                                        LOG.e("getPictures", "Geocoder read address failed", e);
                                    }
                                }
                            }
                        }

                        // Album imports are always watermarked; custom-camera imports only where requested.
                        if (!fromCustom || (needWatermarkUris != null && needWatermarkUris.contains(uri))) {
                            // needWatermarkUris holds URI strings built the same way as
                            // importUris, so a custom photo is watermarked only when its exact URI
                            // string was listed.
                            Bitmap modifiedBitmap = null;
                            Bitmap bitmap = null;
                            try {
                                bitmap = ImageUtils.decodeFile(outPath);
                                if (bitmap != null) {
                                    // The watermark path is made unique per photo by appending the
                                    // marker key, for example wm.jpg with key K becomes wm_K.jpg.
                                    // An existing file at that path is reused instead of redrawn,
                                    // which lets a resumed run skip the drawing.
                                    String watermarkPath = withImportKey(PhotoUtils.buildWatermarkText("album", uploadPhoto.timeShot, 0L), markerKey);
                                    if (FileUtils.isExistingFile(watermarkPath)) {
                                        uploadPhoto.path = watermarkPath;
                                    } else {
                                        modifiedBitmap = PhotoUtils.addWatermark(Utils.getContext(),
                                                bitmap, uploadPhoto.timeShot, uploadPhoto.address,
                                                R.drawable.icon_time, R.drawable.icon_location_white);
                                        // Only a successful save switches the photo to the
                                        // watermark file and writes the helper's EXIF attributes
                                        // into it; a failed save keeps the unwatermarked path.
                                        if (ImageUtils.saveBitmapToPathAndRecycle(modifiedBitmap, watermarkPath, Bitmap.CompressFormat.JPEG, true)) {
                                            uploadPhoto.path = watermarkPath;
                                            try {
                                                exifHelper.loadWriteExifFromPath(watermarkPath);
                                                exifHelper.writeAttributes();
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    }
                                }
                            } finally {
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                                if (modifiedBitmap != null && !modifiedBitmap.isRecycled()) {
                                    modifiedBitmap.recycle();
                                }
                            }
                        }

                        // Size and format are taken from the final path, which is the watermark
                        // file when one was written.
                        uploadPhoto.fileSize = getFileSize(uploadPhoto.path);
                        uploadPhoto.updateFormat();
                        pathMap.put(uri, uploadPhoto.path);
                        // The URI is marked done only after all work succeeds, and the final path
                        // is persisted with it, so a resumed run can take the shortcut above.
                        doneUris.add(uri);
                        if (!applyImportProgress(pathMap, failCount, doneUris)) {
                            hasRollbackFailure.set(true);
                            break;
                        }
                        releaseUnusedPersistedGrant(uri);
                        photos.add(uploadPhoto);
                        handled = true;
                        // Once the final path is recorded, the intermediate copy is deleted unless
                        // isSamePath matches it to that path. A watermarked photo therefore leaves
                        // its plain copy to be deleted.
                        storePickedFileIfNew(copiedPhoto, uploadPhoto.path);
                    } catch (SecurityException | IOException e) {
                        LOG.e("getPictures", "Failed to import selected photo: " + uri, e);
                        failCount++;
                        if (!applyImportProgress(pathMap, failCount, doneUris)) {
                            hasRollbackFailure.set(true);
                            break;
                        }
                    } catch (Exception e) {
                        LOG.e("getPictures", "Unexpected failure importing photo: " + uri, e);
                        failCount++;
                        if (!applyImportProgress(pathMap, failCount, doneUris)) {
                            hasRollbackFailure.set(true);
                            break;
                        }
                    } finally {
                        // For an unfinished photo that has a local copy, the copy is normally kept
                        // when it is still the path recorded for the URI, so a retry can reuse it,
                        // and deleted otherwise. After a failed store write, recordPickedFile
                        // checks the stored row instead.
                        if (!handled && copiedPhoto != null) {
                            if (!hasRollbackFailure.get()) {
                                String mappedPath = pathMap.get(uri);
                                storePickedFileIfNew(copiedPhoto, TextUtils.isEmpty(mappedPath) ? null : mappedPath);
                            } else {
                                recordPickedFile(copiedPhoto, txnId);
                            }
                        }
                    }

                }

                // A last progress write confirms the final counts. A failure here, or any earlier
                // one, leads to the rollback branch at the end.
                if (!hasRollbackFailure.get()
                        && applyImportProgress(pathMap, failCount, doneUris)) {
                    newLabel.tempNote = txnId;
                    // With no usable photos, an empty label is returned, which onImportFinished
                    // turns into an abort and an error.
                    if (photos.isEmpty()) {
                        handedOff = false;
                        newLabel.photos = photos;
                        return newLabel;
                    }
                    // Group keys of the delivered photos, without duplicates, become the ids that
                    // onDurableAck later accepts.
                    ArrayList<String> txnIds = new ArrayList<>();
                    for (UploadPhoto photo : photos) {
                        String uploadGroupId = photo.getGroupKey();
                        if (!TextUtils.isEmpty(uploadGroupId) && !txnIds.contains(uploadGroupId)) {
                            txnIds.add(uploadGroupId);
                        }
                    }
                    // Persist the handoff upload ids before the label is delivered.
                    handoffUploadIds = txnIds;
                    // The switch to LEGACY is persisted before the label leaves the task. If the
                    // write fails, the state and ids are rolled back and no photos are delivered.
                    importTxnState = TXN_STATE_LEGACY;
                    if (!updateImportTxn()) {
                        hasRollbackFailure.set(true);
                        importTxnState = TXN_STATE_RESERVED;
                        handedOff = false;
                        handoffUploadIds = new ArrayList<>();
                        newLabel.photos = new ArrayList<>();
                        return newLabel;
                    }
                    newLabel.photos = photos;
                    return newLabel;
                }
                // Rollback branch: the txn stays RESERVED in memory with empty handoff ids, and an
                // empty label is returned with the rollback flag set.
                hasRollbackFailure.set(true);
                importTxnState = TXN_STATE_RESERVED;
                handedOff = false;
                handoffUploadIds = new ArrayList<>();
                newLabel.photos = new ArrayList<>();
                return newLabel;
            }
        }).
                setResultCallback((IResultCallback<Label>) newLabel ->
                        onImportFinished(txnId, hasRollbackFailure, newLabel)).
                build().schedule();
    }

    /** Delivers the result of the background import started for {@code txnId}. */
    public final void onImportFinished(String txnId, AtomicBoolean hasRollbackFailure, Label newLabel) {
        // importing is cleared first, even for a stale result, so a later resume can start. A
        // result for a txn that is no longer current is dropped without further changes.
        importing = false;
        if (!TextUtils.equals(txnId, importTxnId)) {
            return;
        }
        // On rollback the txn is neither aborted nor reset; only an error is reported.
        if (hasRollbackFailure.get()) {
            postProgress(IMPORT_STAGE_ERROR);
            return;
        }
        // failCount was last written by applyImportProgress during the task, so it includes
        // failures from this run and from earlier runs of the txn.
        int failedCount = this.failCount;
        if (newLabel != null && newLabel.photos != null && !newLabel.photos.isEmpty()) {
            // handedOff is persisted before the label is posted, and a failed update does not stop
            // the post.
            handedOff = true;
            if (newLabel.tempNote == null) {
                newLabel.tempNote = txnId;
            }
            // 持久化交接标记
            updateImportTxn();
            postLabel(newLabel);
            if (failedCount > 0) {
                postProgress(IMPORT_STAGE_PARTIAL_FAILURE);
            }
            return;
        }
        // An empty result aborts the txn, which releases grants and copied files when the store
        // clears the row.
        abortStaleImport();
        postProgress(IMPORT_STAGE_ERROR);
    }

    /** Aborts the current txn in the store and clears the in-memory mirror. */
    public final void abortImportTxn() {
        // A store exception leaves memory unchanged. CLEARED with a row releases the row's grant
        // list, resets memory and deletes the row's copied files unless it was handed off;
        // NOT_OWNER only resets memory; any other status changes nothing.
        OrderPhotoImportTxnStore.AbortResult result;
        try {
            result = OrderPhotoImportTxnStore.abortTxn(Utils.getContext(), importOrderId, importTxnId);
        } catch (RuntimeException ignored) {
            return;
        }
        if (result.status == OrderPhotoImportTxnStore.AbortStatus.CLEARED && result.txn != null) {
            releaseGrants(result.txn.acceptedIds);
            resetImportState();
            releasePickedFiles(result.txn);
            return;
        }
        if (result.status == OrderPhotoImportTxnStore.AbortStatus.NOT_OWNER) {
            // Another owner holds this order now; only the in-memory state is cleared.
            resetImportState();
        }
    }

    /**
     * Same steps and outcomes as abortImportTxn; onImportFinished uses it when an import produced
     * no photos.
     */
    public final void abortStaleImport() {
        OrderPhotoImportTxnStore.AbortResult result;
        try {
            result = OrderPhotoImportTxnStore.abortTxn(Utils.getContext(), importOrderId, importTxnId);
        } catch (RuntimeException ignored) {
            return;
        }
        if (result.status == OrderPhotoImportTxnStore.AbortStatus.CLEARED && result.txn != null) {
            releaseGrants(result.txn.acceptedIds);
            resetImportState();
            releasePickedFiles(result.txn);
            return;
        }
        if (result.status == OrderPhotoImportTxnStore.AbortStatus.NOT_OWNER) {
            resetImportState();
        }
    }

    /**
     * Loads the order's stored row and deletes the file from the imports store only when
     * isNewPhotoPath returns true for that row, token and path. Runtime exceptions are swallowed
     * and the file stays.
     */
    public final void recordPickedFile(@Nullable File file, @Nullable String token) {
        try {
            if (file != null && OrderPhotoImportTxnStore.isNewPhotoPath(
                    OrderPhotoImportTxnStore.loadTxnForOrder(Utils.getContext(), importOrderId),
                    importOrderId, token, file.getAbsolutePath())) {
                PickedMediaFileStore.deleteIfInImports(Utils.getContext(), file,
                        PickedMediaFileStore.MediaKind.IMAGE);
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Keeps the file when isSamePath matches it to token and deletes it otherwise, including when
     * token is null.
     */
    public final void storePickedFileIfNew(@Nullable File file, @Nullable String token) {
        if (file == null || OrderPhotoImportTxnStore.isSamePath(file.getAbsolutePath(), token)) {
            return;
        }
        PickedMediaFileStore.deleteIfInImports(Utils.getContext(), file,
                PickedMediaFileStore.MediaKind.IMAGE);
    }

    /**
     * Inserts _key before the extension of the last path segment: /a/wm.jpg with key K gives
     * /a/wm_K.jpg. A dot only in a directory name, as in /a.b/wm, gives /a.b/wm_K. An empty path
     * or key returns the path unchanged.
     */
    private static String withImportKey(@Nullable String path, @Nullable String key) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(key)) {
            return path;
        }
        int dot = path.lastIndexOf('.');
        if (dot <= path.lastIndexOf(File.separatorChar)) {
            return path + "_" + key;
        }
        return path.substring(0, dot) + "_" + key + path.substring(dot);
    }

}
