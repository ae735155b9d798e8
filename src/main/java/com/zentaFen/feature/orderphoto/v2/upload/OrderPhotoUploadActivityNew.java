package com.zentaFen.feature.orderphoto.v2.upload;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sensorsdata.analytics.android.sdk.SALog;
import com.sensorsdata.analytics.android.sdk.SubScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.common.base.LegacyBackPressCompat;
import com.zentaFen.feature.mediaviewer.MediaViewerDataItem;
import com.zentaFen.feature.orderphoto.model.Action;
import com.zentaFen.feature.orderphoto.model.Category;
import com.zentaFen.feature.orderphoto.model.Label;
import com.zentaFen.feature.orderphoto.model.UploadPhoto;
import com.zentaFen.feature.orderphoto.model.UploadPhotoToken;
import com.zentaFen.feature.orderphoto.model.UploadPhotoTokenData;
import com.zentaFen.feature.orderphoto.process.AppProcessSession;
import com.zentaFen.feature.orderphoto.process.OrderPhotoKillFailOverCoordinator;
import com.zentaFen.feature.orderphoto.process.OrderPhotoKillFailOverPolicy;
import com.zentaFen.feature.orderphoto.upload.OrderPhotoImportTxnStore;
import com.zentaFen.feature.orderphoto.upload.OrderPhotoLabelDataViewModel;
import com.zentaFen.feature.orderphoto.v2.LegendSampleHolder;
import com.zentaFen.feature.orderphoto.v2.OrderPhotoBaseActivity;
import com.zentaFen.feature.orderphoto.v2.OrderPhotoViewModel;
import com.zentaFen.feature.orderphoto.video.VideoCompressor;
import com.zentaFen.feature.orderphoto.video.VideoFileUtils;
import com.zentaFen.feature.orderphoto.video.VideoRecorderActivity;
import com.zentaFen.feature.orderphoto.video.VideoThumbnailHelper;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponse;
import com.zentaFen.network.xapi.response.NetResponseListener3;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.tool.ViewPagerHandler;
import com.zentaFen.tool.image.PickedMediaFileStore;
import com.zentaFen.util.LogUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.zentaFen.view.dialog.AlertDialog;
import com.calneno.common.framework.concurrent.IResultCallback;
import com.calneno.common.framework.concurrent.Task;
import com.calneno.common.util.DisplayAnimUtils;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.view.viewpager.VerticalViewPager;
import com.calneno.order.photo.aidl.IOnUploadTaskEventListener;
import com.calneno.order.photo.aidl.IOrderPhotoUploadManager;
import com.calneno.order.photo.database.OrderPhotoUploadTablesIdFactory;
import com.calneno.order.photo.database.OrderPhotoUploadTaskInfo;
import com.calneno.order.photo.database.OrderPhotoUploadTaskState;

import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;
import io.sentry.protocol.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.SneakyThrows;

import org.apache.cordova.LOG;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 订单照片上传页面
 */
public class OrderPhotoUploadActivityNew extends OrderPhotoBaseActivity implements SubScreenAutoTracker {

    public static final String TAG = "OrderPhotoUploadActivityNew";
    /**
     * Intent extra key under which createIntent stores the Action as a Serializable and
     * parseIntent reads it back.
     */
    public static final String EXTRA_ACTION = "param_action";
    /**
     * Object type passed to every analytics show and click event sent by this page;
     * getTrackProperties builds its page URI separately.
     */
    public static final String CATEGORY_TRACK_URL = "zentafen://native.to/order/photo/category";
    /**
     * Static, so all instances in the process share it; parseIntent and each page selection
     * overwrite it, and every show and click event uses it as the tracking category.
     */
    public static String currentActionName = "";

    // 视频录制请求码
    public static final int REQUEST_VIDEO_RECORD = 1001;

    // 视频事务 stage
    public static final String TXN_TYPE_COMPRESS = "compress";
    /**
     * Stage values stored in the transaction record: album videos start at compress, move to
     * thumbnail once compression output is saved and end at handoff once the label event goes out;
     * recorded videos start directly at thumbnail.
     */
    public static final String TXN_TYPE_THUMBNAIL = "thumbnail";
    public static final String TXN_TYPE_HANDOFF = "handoff";

    // 本进程内已打开过上传页的 orderId 集合
    public static final Set<String> activeOrderIds = Collections.synchronizedSet(new HashSet<>());

    // UI 组件
    public View netErrorView;
    /**
     * Swiping is switched off in initViews, so page changes come from code such as the step
     * buttons and adapter scrolls.
     */
    public VerticalViewPager viewPager;
    /**
     * Built in setupViewPager with preloading disabled; goNextStep uses its count to detect the
     * last page.
     */
    public ViewPagerHandler<Action> pagerHandler;
    /**
     * Scrolls to an action, label and photo position; the retry and failed-dialog paths skip the
     * scroll while it is still null.
     */
    public CategoryPageAdapter pageAdapter;
    public CardView preStepCard;
    public CardView nextStepCard;

    // 标记是否有变更，用于页面关闭时通知外部刷新
    public boolean uploadSucceeded;

    // 标记页面是否已执行过进程被杀后的恢复（防重复）
    public boolean mDataInitialized;

    // 页面切换监听器
    public ViewPager.OnPageChangeListener pageChangeListener;

    // 网络状态监听器
    public NetworkStateReceiver networkReceiver;

    // 架构组件
    public OrderPhotoViewModel orderPhotoViewModel;
    /**
     * Receives label events (eventId 1 for a handed-off video, eventId 2 from publishPhotoLabel),
     * durable acks, saved state and every activity result that is not the video request.
     */
    public OrderPhotoLabelDataViewModel labelDataViewModel;

    // 数据
    public Category category;
    /**
     * The action being shown: taken from the intent, replaced by the first action when it is not
     * in the loaded list, then updated on every page selection.
     */
    public Action action;
    /**
     * Labels built by the data processor from the category and the remote manager; save, recovery,
     * fail-over and cleanup walk this list, while the current-page checks walk
     * getCurrentAction().labels instead.
     */
    public List<Label> labels;

    // 视频处理状态
    public UploadPhoto pendingVideoPhoto;
    /**
     * Id of the transaction this instance started or claimed; while it is set, isTxnActive rejects
     * callbacks that carry any other id.
     */
    public String activeTxnId;
    /**
     * Created first in onCreate because every transaction lookup, claim and save below takes it.
     */
    public OrderPhotoVideoTxnStore.Persistence txnPersistence;

    // 压缩进行中标志
    public volatile boolean compressInFlight;
    /**
     * Created lazily on the first compression and released in onDestroy.
     */
    public VideoCompressor videoCompressor;

    /**
     * Shared with the upload manager; onUploadComplete reads its progress to decide whether
     * anything was uploaded.
     */
    public ZZCOrderPhotoProgressCalculator progressCalculator;
    /**
     * Runs the upload queue; the listener set in initUploadComponents feeds its state changes back
     * to this page.
     */
    public ZZCOrderPhotoUploadManager uploadManager;
    /**
     * Binds the upload service and hands out the remote manager; set to null in onDestroy.
     */
    public ZZCOrderPhotoServiceConnector serviceConnector;
    /**
     * Builds labels from the category and collects the photos worth saving.
     */
    public ZZCOrderPhotoDataProcessor dataProcessor;

    // 当前页面实例的唯一标识，用于事务所有权判定
    public final String instanceToken = UUID.randomUUID().toString();

    // 页面是否已销毁（异步线程检查用）
    public volatile boolean isActivityDestroyed = false;

    // 曝光打点状态
    public boolean imageListShown = false;
    /**
     * These exposure flags let trackPhotoTypes send each show event once per page; onPageSelected
     * resets all four when the page changes.
     */
    public boolean videoListShown = false;
    public boolean mUploadFailedShown = false;
    public boolean mVideoButtonShown = false;

    // 页面初始化时已失败项的 groupKey
    public Set<String> initialFailedIds = new HashSet<>();

    // 正在做重试前清理的照片
    public final Set<UploadPhoto> inFlightPhotos = new HashSet<>();

    /**
     * Binder callback registered with the service in onManagerReady and removed in onDestroy; task
     * changes reach the upload manager only while the page is alive, and onResult events are not
     * acted on.
     */
    public final IOnUploadTaskEventListener uploadEventListener = new IOnUploadTaskEventListener.Stub() {
        @Override
        public void onResult(String eventName, String properties) throws RemoteException {
        }

        @Override
        public void onTaskChanged(OrderPhotoUploadTaskInfo taskInfo) throws RemoteException {
            // Binder callbacks arrive off the main thread; isActivityDestroyed is set at the very
            // start of onDestroy, before isDestroyed turns true, so checking both closes that gap.
            if (!isActivityDestroyed && !isDestroyed()) {
                uploadManager.onTaskInfoUpdated(taskInfo);
            }
        }
    };

    /**
     * 加载当前最新的分类数据
     */
    private void loadCurrentCategory() {
        // Without an action there is no category id to request, so nothing loads and no progress
        // dialog is shown.
        if (action == null) {
            LOG.e(TAG, "Action is null");
            return;
        }
        // The dialog is hidden in onCategoryLoaded once the view model posts a result.
        showProgressDialog("");
        orderPhotoViewModel.loadCategory(action.categoryId, action.actionId);
    }

    /**
     * 设置ViewPager
     */
    private void setupViewPager() {
        // The pager needs at least one action; with none it returns and the page stays empty.
        if (category == null || category.actions == null || category.actions.isEmpty()) {
            LOG.e(TAG, "Category or actions is empty");
            return;
        }

        final List<Action> actions = category.actions;

        // 查找当前Action的索引
        int initialPosition = actions.indexOf(action);
        // indexOf relies on Action.equals; when the intent action is not in the loaded list the
        // first page is shown and action is replaced so the two agree.
        if (initialPosition < 0) {
            initialPosition = 0;
            action = actions.get(0);
        }

        // The step buttons reflect the starting page before any page change happens.
        refreshStepButtons(initialPosition);

        // 设置页面切换监听器
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The bounds check guards against a position past the current action list; the
                // buttons are refreshed in either case.
                if (category != null && category.actions != null && position < category.actions.size()) {
                    action = category.actions.get(position);
                    currentActionName = action.actionName;
                    // A newly selected page starts with cleared exposure flags so its image,
                    // video, failed and video-button show events can be sent again.
                    imageListShown = false;
                    videoListShown = false;
                    mUploadFailedShown = false;
                    mVideoButtonShown = false;
                }
                refreshStepButtons(position);
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Preloading of neighbouring pages is turned off for this handler.
        pagerHandler = new ViewPagerHandler<Action>(this, viewPager) {
            @Override
            public boolean isPreloadEnabled() {
                return false;
            }
        };
        pagerHandler.setup(null, null, 0L);
        pagerHandler.setCurrentIndex(initialPosition);
        pagerHandler.setData(actions);

        // The adapter is created only after the handler holds the data and starting index.
        pageAdapter = new CategoryPageAdapter(this, viewPager, pagerHandler);
        pagerHandler.setAdapter(pageAdapter);

        LOG.d(TAG, "Page loaded with " + actions.size() + " actions");
    }

    /**
     * The order id travels under order_id and the action as a Serializable under EXTRA_ACTION,
     * which parseIntent reads.
     */
    public static Intent createIntent(Context context, String orderId, Action action) {
        return new Intent(context, OrderPhotoUploadActivityNew.class)
                .putExtra("order_id", orderId)
                .putExtra(EXTRA_ACTION, action);
    }

    /**
     * Used for attempt ids, so each compression start writes to a file name not used before.
     */
    @NonNull
    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Best-effort delete: null or missing files are skipped, a failed delete is only logged and
     * any exception is swallowed, so cleanup paths do not throw from here.
     */
    public static void deleteFileQuietly(@Nullable File file) {
        try {
            if (file != null && file.exists() && !file.delete()) {
                LOG.d(TAG, "deleteFileQuietly failed: " + file.getAbsolutePath());
            }
        } catch (Exception ignored) {
        }
    }

    public static String normalizePath(String path) {
        return (path != null && path.startsWith("file://")) ? path.substring(7) : path;
    }

    /**
     * Looks up the pager and the two step cards and routes both card clicks to onClick; the
     * previous-step card reuses the next-step arrow icon rotated by 180 degrees.
     */
    private void initViews() {
        viewPager = (VerticalViewPager) findViewById(R.id.common_viewpager);
        // Swiping is disabled, so pages move only through setCurrentItem and adapter scrolls.
        viewPager.setScrollable(false);
        viewPager.setScrollerSpeed(500);
        nextStepCard = (CardView) findViewById(R.id.nextStepLayout);
        nextStepCard.setOnClickListener(this);
        preStepCard = (CardView) findViewById(R.id.preStepLayout);
        preStepCard.setOnClickListener(this);
        ((ImageView) preStepCard.findViewById(R.id.stepIv)).setRotation(180.0F);
    }

    /**
     * Moves itself to the main thread when called from elsewhere, such as a background task
     * callback, sets RESULT_OK when something changed and then dispatches the back press through
     * the compat helper.
     */
    private void goBack() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(this::goBack);
            return;
        }
        if (uploadSucceeded) {
            setResult(RESULT_OK);
        }
        LegacyBackPressCompat.dispatchBackPressed(this);
    }

    /**
     * Decodes bounds only: inJustDecodeBounds reads the header without allocating pixels, so a
     * non-empty file that does not decode as an image reports no positive width and height and
     * fails.
     */
    public static boolean isValidImageFile(@Nullable String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        File file = new File(filePath);
        if (!file.isFile() || file.length() <= 0) return false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * Inflates the error stub on first use and wires its retry button to onClick, which reloads
     * the category; later calls only make it visible again.
     */
    private void showErrorView() {
        LOG.e(TAG, "Show error view");
        // 首次使用时显示
        if (netErrorView == null) {
            // A ViewStub leaves the hierarchy once inflated, so the inflated view is kept in
            // netErrorView instead of being looked up again.
            ViewStub vs = findViewById(R.id.netErrorLayout);
            if (vs != null) {
                netErrorView = vs.inflate();
                final View retryView = netErrorView.findViewById(R.id.tv_retry);
                if (retryView != null) {
                    retryView.setOnClickListener(this);
                }
            }
        }
        if (netErrorView != null) {
            netErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A file counts as a video when it exists, is non-empty and the metadata retriever reports a
     * positive duration; any retriever error counts as invalid, and the retriever is released in
     * every case.
     */
    public static boolean isValidVideoFile(@Nullable String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        File file = new File(filePath);
        if (!file.isFile() || file.length() <= 0) return false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration returns false; a non-numeric one makes parseLong throw, which
            // lands in the catch and also returns false.
            return !TextUtils.isEmpty(duration) && Long.parseLong(duration) > 0;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Gives both step cards bottom margins from the system bar insets.
     */
    private void applyStepButtonInsets() {
        applySystemBarInsets(findViewById(R.id.preStepLayout));
        applySystemBarInsets(findViewById(R.id.nextStepLayout));
    }

    /**
     * Names the output after the transaction and attempt ids, e.g. compress true, txnId t1 and
     * attemptId a1 give VIDEO_COMPRESSED_t1_a1.mp4; a restarted compression gets a new attempt id
     * and so a new file, and recoverVideoTxn then deletes the old one.
     */
    @NonNull
    public static String buildVideoFileName(boolean compress, @NonNull String txnId, @NonNull String attemptId) {
        return (compress ? "VIDEO_COMPRESSED_" : "VIDEO_WATERMARK_") + txnId + "_" + attemptId + ".mp4";
    }

    /**
     * 删除本页面持有的视频事务
     */
    public final void clearOwnedTxn(@Nullable String txnId) {
        // With a null argument the id of the transaction this instance owns is used; removal
        // happens only when the store still lists that id under this instance's token, and only
        // then is the in-memory video state reset.
        OrderPhotoVideoTxnStore.Txn txn = getOwnedTxn();
        String ownedTxnId = txn == null ? null : txn.txnId;
        if (txnId == null) {
            txnId = ownedTxnId;
        }
        if (!TextUtils.isEmpty(txnId)
                && OrderPhotoVideoTxnStore.removeMatching(txnPersistence, orderId, txnId, instanceToken)) {
            activeTxnId = null;
            compressInFlight = false;
        }
    }

    /**
     * Drop choice: the running tasks of the current page are cancelled on a background task and
     * the back action runs at once, without waiting for the cancellation.
     */
    public final void onNoReserveClicked(AlertDialog dialog, Runnable backAction, View view) {
        dialog.dismiss();
        LOG.d(TAG, "\u7528\u6237\u70b9\u51fb\"\u4e0d\u4fdd\u7559\"\uff0c\u6e05\u7406\u4e0a\u4f20\u4efb\u52a1\u6570\u636e");
        clearUploadingPhotosFromDatabase();
        if (backAction != null) {
            backAction.run();
        }
    }

    /**
     * Records the group keys of photos that are failed, paused or cancelled when the data is
     * built, so saveTmpPhotos leaves them out; it runs before applyKillFailOver, so photos that
     * fail-over marks failed afterwards are not in this set and are still saved.
     */
    public final void collectInitialFailedPhotos() {
        initialFailedIds.clear();
        if (labels == null) return;

        for (Label label : labels) {
            if (label == null || label.photos == null) continue;
            for (UploadPhoto photo : label.photos) {
                if (photo == null) continue;
                if (photo.status == OrderPhotoUploadTaskState.STATE_FAIL || photo.status == OrderPhotoUploadTaskState.STATE_PAUSE || photo.status == OrderPhotoUploadTaskState.STATE_CANCEL) {
                    initialFailedIds.add(photo.getGroupKey());
                }
            }
        }

        if (LogUtils.isDebugEnabled()) {
            LOG.d(TAG, "collectInitialFailedPhotos: \u6536\u96c6\u5230 " + initialFailedIds.size()
                    + " \u4e2a\u521d\u59cb\u5931\u8d25\u9879");
        }
    }

    /**
     * Keep choice: the current page's running tasks are stopped first, then saveTmpPhotos pre-adds
     * the photos and runs the back action when its work finishes, or at once when there is nothing
     * to save.
     */
    public final void onReserveClicked(AlertDialog dialog, Runnable backAction, View view) {
        dialog.dismiss();
        LOG.d(TAG, "\u7528\u6237\u70b9\u51fb\"\u4fdd\u7559\"\uff0c\u505c\u6b62\u4e0a\u4f20\u5e76\u4fdd\u5b58\u4efb\u52a1\u6570\u636e");
        stopUploadingTasksBeforeSave();
        saveTmpPhotos(backAction);
    }

    /**
     * @return 本进程内首次为该订单打开页面时返回 true
     */
    public final boolean registerActiveOrder() {
        // Set.add returns false for an order already opened in this process, so fail-over runs on
        // the first open of an order after the process starts and not on later opens.
        return activeOrderIds.add(orderId == null ? "" : orderId);
    }

    /**
     * Maps the source type codes 1 to 4 to display text for error reports and gives a fallback
     * text for any other value; this page stamps 3 on album videos and 4 on recorded ones.
     */
    public final String describeSourceType(int sourceType) {
        switch (sourceType) {
            case 1: return "\u9009\u62e9\u672c\u5730\u7167\u7247";
            case 2: return "\u62cd\u6444\u7684\u7167\u7247";
            case 3: return "\u9009\u62e9\u672c\u5730\u89c6\u9891";
            case 4: return "\u62cd\u6444\u7684\u89c6\u9891";
            default: return "\u672a\u77e5";
        }
    }

    /**
     * 标记指定照片为失败状态
     */
    public final void markPhotoAsFailed(@NonNull UploadPhoto photo) {
        // Used by fail-over: any status other than success, fail, add or placeholder becomes fail
        // with its retry count reset, which also turns pause and cancel into fail.
        int status = photo.status;
        if (status != OrderPhotoUploadTaskState.STATE_SUCCESS && status != OrderPhotoUploadTaskState.STATE_FAIL && status != UploadPhoto.STATUS_ADD && status != UploadPhoto.STATUS_PLACEHOLDER) {
            photo.status = OrderPhotoUploadTaskState.STATE_FAIL;
            photo.retryCount = 0;
        }
    }

    /**
     * Returns the order's stored transaction only when its owner token is this instance's; one
     * left by an earlier instance reads as null here until it is claimed.
     */
    @Nullable
    public final OrderPhotoVideoTxnStore.Txn getOwnedTxn() {
        OrderPhotoVideoTxnStore.Txn txn = OrderPhotoVideoTxnStore.findTxn(txnPersistence, orderId);
        if (txn != null && TextUtils.equals(instanceToken, txn.ownerToken)) {
            return txn;
        }
        return null;
    }

    /**
     * 数据和Service都准备好后的初始化
     */
    public final void onDataAndServiceReady() {
        // Reached from onCategoryLoaded and from onManagerReady, whichever finds the other already
        // present, so setup runs once both the category and the service are available.
        LOG.d(TAG, "Data and service ready");

        // With no category or no live service it returns; the later of the two arrivals calls
        // again.
        if (category == null || serviceConnector == null || !serviceConnector.isServiceAlive()) {
            LOG.e(TAG, "Data or service not ready");
            return;
        }
        // 隐藏错误视图
        if (netErrorView != null) {
            netErrorView.setVisibility(View.GONE);
        }

        IOrderPhotoUploadManager remoteManager = serviceConnector.getService();
        // Labels are built from the category together with the remote manager, and replace any
        // previous list.
        labels = dataProcessor.processCategory(category, remoteManager);

        // 收集初始失败项
        collectInitialFailedPhotos();
        // Exposure events are sent for whatever the built labels contain.
        trackPhotoTypes(labels);

        setupViewPager();

        // Transaction recovery runs at most once per instance.
        if (!mDataInitialized) {
            mDataInitialized = true;
            recoverAfterProcessKill();
        }

        // Only the first open of this order in the process marks interrupted uploads as failed;
        // later opens in the same process leave statuses as they are.
        if (registerActiveOrder()) {
            applyKillFailOver();
        }
    }

    /**
     * Called from the media viewer event on a background thread: removes the photo from the label
     * data, cancels its local upload task, then deletes the server copy when a server id is known.
     */
    public final void deleteOrderPhoto(MediaViewerDataItem item) {
        UploadPhoto photo = labelDataViewModel.removePhoto(this, item, true);
        if (photo == null) {
            LOG.e(TAG, "Photo is null when removing");
            return;
        }

        // 删除本地上传任务
        try {
            IOrderPhotoUploadManager remoteManager = serviceConnector.getService();
            if (remoteManager != null) {
                OrderPhotoUploadTaskInfo taskInfo = new OrderPhotoUploadTaskInfo();
                taskInfo.mOrderId = orderId;
                taskInfo.mPhotoCategoryId = photo.categoryId;
                taskInfo.mPhotoActionId = photo.actionId;
                taskInfo.mPhotoLabelId = photo.labelId;
                taskInfo.mPhotoImportTime = photo.getImportTimeMillis();
                taskInfo.mPhotoPath = normalizePath(photo.path);
                taskInfo.mPhotoTakeName = photo.getName();
                taskInfo.mPhotoUploadId = photo.id;
                // Called after the identifying fields are filled, since it works from the same
                // task info object that cancelTask receives.
                OrderPhotoUploadTablesIdFactory.buildTaskInfoRecordId(taskInfo);
                LOG.d(TAG, "deleteOrderPhoto --> native --> " + remoteManager.cancelTask(taskInfo));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.e(TAG, "deleteOrderPhoto --> native --> Exception", e);
        }

        // 没有 id 时到已加载的数据中找完整数据
        if (TextUtils.isEmpty(photo.id)) {
            // The removed copy may lack a server id, so the loaded labels are searched by equals
            // for a copy that may carry one; the first match wins.
            UploadPhoto found = null;
            if (labels != null) {
                for (int i = 0; i < labels.size(); i++) {
                    Label label = labels.get(i);
                    if (label.photos != null && label.photos.size() > 0) {
                        int index = label.photos.indexOf(photo);
                        if (index > -1) {
                            found = label.photos.get(index);
                            break;
                        }
                    }
                }
            }
            // With no match the photo becomes null and the server delete below is skipped.
            photo = found;
        }

        if (photo == null || TextUtils.isEmpty(photo.id)) {
            return;
        }

        // 删除网络端图片
        NetResponseListener3<Response<JsonElement>> deleteListener = createDeleteListener(photo);
        // Videos and pictures use separate delete calls; both share the listener that marks the
        // page as changed on success.
        if (photo.isVideo()) {
            NetServerApi.getInstance().deleteVideo(photo.id, deleteListener);
        } else {
            NetServerApi.getInstance().deletePicture(photo.id, deleteListener);
        }
    }

    /**
     * 删除导入目录中的视频副本
     */
    public final void saveVideoToGallery(@Nullable Uri videoUri) {
        // Only file URIs are handled: the file behind the URI is passed to
        // PickedMediaFileStore.deleteIfInImports as a video, so the local import copy is deleted
        // if it lies there.
        if (videoUri != null && "file".equalsIgnoreCase(videoUri.getScheme())) {
            String srcPath = videoUri.getPath();
            if (!TextUtils.isEmpty(srcPath)) {
                PickedMediaFileStore.deleteIfInImports(this, new File(srcPath),
                        PickedMediaFileStore.MediaKind.VIDEO);
            }
        }
    }

    /**
     * Shared last step for recorded and album videos: a callback for a transaction that is no
     * longer active is dropped, otherwise the thumbnail and handoff run.
     */
    public final void onVideoProcessComplete(String videoPath, int sourceType, @NonNull String txnId,
                                             @NonNull UploadPhoto photo) {
        LOG.d(TAG, "\u89c6\u9891\u5904\u7406\u5b8c\u6210\uff0c\u8def\u5f84: " + videoPath + ", txnId=" + txnId);
        if (!isTxnActive(txnId)) {
            LOG.d(TAG, "onVideoProcessComplete: txn \u4e0d\u5339\u914d\uff0c\u5ffd\u7565");
            return;
        }
        reemitHandoff(txnId, photo, videoPath, sourceType);
        LOG.d(TAG, "\u89c6\u9891\u5904\u7406\u5b8c\u6210\uff0c\u7b49\u5f85\u4e0a\u4f20");
    }

    /**
     * 将已拿到上传凭证的照片预先登记到上传服务
     */
    public final void preAddUploadTasks(Map<String, UploadPhoto> photoMap, Runnable backAction) {
        // A destroyed page hides the dialog and registers nothing; without a service the back
        // action runs at once and no photo is pre-added.
        if (isActivityDestroyed || isDestroyed()) {
            hideProgressDialog();
            return;
        }
        IOrderPhotoUploadManager remoteManager = serviceConnector.getService();
        if (remoteManager == null) {
            hideProgressDialog();
            runOrGoBack(backAction);
            return;
        }
        // Registration runs on a background task because each preAddTask is a binder call; the
        // destroyed flag is checked before and between photos so a closed page stops early.
        Task.builderOf(new Task<Boolean>() {
            @Override
            public Boolean doInBackground() {
                if (isActivityDestroyed) {
                    return Boolean.FALSE;
                }
                boolean allAdded = true;
                for (Map.Entry<String, UploadPhoto> entry : photoMap.entrySet()) {
                    if (isActivityDestroyed) {
                        break;
                    }
                    UploadPhoto photo = entry.getValue();
                    boolean added = false;
                    try {
                        // Only photos with a usable token are registered, including the
                        // placeholder tokens set when the token request failed; others count as
                        // not added without making allAdded false.
                        if (photo.isValidToken) {
                            OrderPhotoUploadTaskInfo info = new OrderPhotoUploadTaskInfo();
                            info.mOrderId = orderId;
                            info.mPhotoCategoryId = photo.categoryId;
                            info.mPhotoActionId = photo.actionId;
                            info.mPhotoLabelId = photo.labelId;
                            info.mPhotoImportTime = photo.getImportTimeMillis();
                            info.mPhotoPath = normalizePath(photo.path);
                            info.mPhotoTakeTime = photo.timeShot;
                            info.mPhotoTakePlace = photo.address;
                            info.mPhotoTakeLatitude = photo.latitude;
                            info.mPhotoTakeLongitude = photo.longitude;
                            info.mPhotoTakeName = photo.getName();
                            info.mPhotoUploadToken = photo.token;
                            info.mUploadServerHost = photo.policy;
                            info.mUploadBucket = photo.signature;
                            info.mUploadObjectKey = photo.uploadUrl;
                            info.mPhotoUploadId = photo.id;
                            info.mTaskState = photo.status;
                            info.mMediaType = photo.mediaType;
                            info.mMediaFormat = photo.getFormat();
                            info.mThumbnailPath = photo.thumbnailPath;
                            OrderPhotoUploadTablesIdFactory.buildTaskInfoRecordId(info);
                            added = remoteManager.preAddTask(info);
                        }
                    } catch (Exception e) {
                        LOG.e(TAG, "UploadPhoto pre add failed!", e);
                        allAdded = false;
                    }
                    LOG.d(TAG, "UploadPhoto pre add = " + added);
                }
                // allAdded turns false only when an exception was thrown for some photo.
                return allAdded;
            }
        }).setResultCallback((IResultCallback<Boolean>) result -> onPreAddDone(backAction, result)).build().schedule();
    }

    /**
     * 创建并持久化视频事务
     *
     * @return true 表示事务持久化成功，false 表示上层须中止流程
     */
    public final boolean createVideoTxn(@NonNull String txnId, @NonNull String attemptId, @Nullable String sourcePath,
                                        @NonNull String outputPath, @NonNull String stage, boolean needCompress,
                                        @Nullable String watermarkAddress, int sourceType,
                                        @Nullable UploadPhoto payload) {
        // The record is stamped with this instance's token and the current process id, which
        // recoverAfterProcessKill later hands to the fail-over policy.
        OrderPhotoVideoTxnStore.Txn txn = new OrderPhotoVideoTxnStore.Txn();
        txn.orderId = orderId;
        txn.txnId = txnId;
        txn.ownerToken = instanceToken;
        txn.attemptId = attemptId;
        txn.processId = AppProcessSession.getProcessId();
        txn.sourcePath = sourcePath;
        txn.outputPath = outputPath;
        txn.stage = stage;
        txn.needCompress = needCompress;
        txn.watermarkAddress = watermarkAddress;
        txn.sourceType = sourceType;

        // 持久化待上传 payload，未传入时回退到 pending
        if (payload == null) {
            // A caller without a snapshot falls back to the live pending photo.
            payload = pendingVideoPhoto;
        }
        if (payload != null) {
            // A serialization failure is only logged and the transaction is still stored without a
            // payload; recoverVideoTxn then copies the current pending photo instead and rolls
            // back if there is none.
            try {
                txn.pendingPhotoJson = GsonUtils.toJson(payload);
            } catch (Exception e) {
                LOG.e(TAG, "\u6301\u4e45\u5316 pending video photo \u5931\u8d25", e);
            }
        }

        // An insert failure clears activeTxnId so isTxnActive stops matching the id from
        // newActiveTxnId; callers then send the snapshot back and show a failure toast.
        boolean persisted = OrderPhotoVideoTxnStore.insertTxn(txnPersistence, txn);
        if (!persisted) {
            LOG.e(TAG, "\u521b\u5efa\u89c6\u9891\u4e8b\u52a1\u5931\u8d25: " + txnId);
            activeTxnId = null;
        }
        return persisted;
    }

    /**
     * 生成缩略图后把视频以 Event_ADD_PHOTOS 交给标签数据（可重复执行）
     */
    public final void reemitHandoff(@NonNull String txnId, @NonNull UploadPhoto payload,
                                    @NonNull String outputPath, int sourceType) {
        // Can run more than once for one transaction, on first completion and again from recovery,
        // so it only acts on the transaction this instance owns and reuses the import id, import
        // time and thumbnail stored by an earlier run.
        OrderPhotoVideoTxnStore.Txn current = getOwnedTxn();
        if (current == null || !TextUtils.equals(txnId, current.txnId)) {
            return;
        }

        String importTxnId = current.importTxnId;
        String importTime = current.importTime;
        String thumbnail = current.thumbnailPath;
        // On the first run a new import id and the current time are chosen; later runs keep the
        // stored values, so a repeated handoff describes the same import.
        if (TextUtils.isEmpty(importTxnId)) {
            importTxnId = UUID.randomUUID().toString();
        }
        if (TextUtils.isEmpty(importTime)) {
            importTime = String.valueOf(System.currentTimeMillis());
        }
        // A stored thumbnail is reused while it still decodes; otherwise one is generated from the
        // output video.
        if (!isValidImageFile(thumbnail)) {
            thumbnail = VideoThumbnailHelper.generateThumbnail(this, outputPath);
        }

        // Without a valid thumbnail the transaction is rolled back (import copy removed, output
        // and thumbnail deleted), the payload goes back as an eventId 2 label event, and a failure
        // toast appears if the page is alive.
        if (!isValidImageFile(thumbnail)) {
            LOG.e(TAG, "\u89c6\u9891\u7f29\u7565\u56fe\u751f\u6210\u5931\u8d25\uff0c\u56de\u6eda\u4e8b\u52a1: " + txnId);
            rollbackVideoProcessTxn(null, txnId);
            publishPhotoLabel(payload);
            if (!isDestroyed() && !isActivityDestroyed) {
                ToastUtils.showShort(getString(R.string.video_process_failed));
            }
            return;
        }

        // The handed-off item is a new waiting video built from the payload's slot and shot data,
        // the output path and the chosen import time and thumbnail.
        UploadPhoto uploadPhoto = buildHandoffPhoto(outputPath, sourceType, payload, importTime, thumbnail);
        uploadPhoto.importTxnId = importTxnId;

        // eventId 1 carries the new video to the label view model, with the import id in tempNote
        // and on the photo.
        Label label = new Label();
        label.eventId = 1;
        label.categoryId = payload.categoryId;
        label.actionId = payload.actionId;
        label.labelId = payload.labelId;
        label.tempNote = importTxnId;
        label.photos = new ArrayList<>();
        label.photos.add(uploadPhoto);

        // The stage moves to handoff and handoffEmitted is set before the event goes out; if this
        // save fails because the store no longer lists this instance as owner, nothing is emitted.
        OrderPhotoVideoTxnStore.Txn updated = OrderPhotoVideoTxnStore.copyOf(current);
        updated.stage = TXN_TYPE_HANDOFF;
        updated.importTxnId = importTxnId;
        updated.importTime = importTime;
        updated.outputPath = outputPath;
        updated.thumbnailPath = thumbnail;
        updated.sourceType = sourceType;
        updated.handoffEmitted = true;

        try {
            updated.pendingPhotoJson = GsonUtils.toJson(payload);
        } catch (Exception e) {
            LOG.e(TAG, "handoff \u6301\u4e45\u5316 pending \u5931\u8d25", e);
        }

        if (!OrderPhotoVideoTxnStore.saveIfMatching(txnPersistence, orderId, txnId, instanceToken, updated)) {
            return;
        }

        // pendingVideoPhoto is cleared only after emitting; without a view model the transaction
        // stays stored at the handoff stage for a later recovery.
        if (labelDataViewModel != null) {
            labelDataViewModel.getLabelEvents().emit(label);
            LOG.d(TAG, "handoff \u91cd\u53d1 Event_ADD_PHOTOS importTxnId=" + importTxnId);
            pendingVideoPhoto = null;
            return;
        }
        LOG.e(TAG, "handoff ViewModel \u4e0d\u53ef\u7528\uff0c\u4fdd\u7559\u4e8b\u52a1\u7b49\u5f85\u6062\u590d");
    }

    /**
     * 重试前在后台清理旧上传任务，完成后回调可重新提交的照片
     */
    @SneakyThrows
    public final void cleanupAndRetryAsync(List<UploadPhoto> photos, IOrderPhotoUploadManager remoteManager,
                                           String errorSource, RetryCleanupCallback callback) {
        // A lease from the upload manager is held for the whole cleanup; onDestroy defers
        // unbinding until leases are released, and each exit path here closes it, directly or in
        // onRetryCleanupDone.
        ZZCOrderPhotoUploadManager.DurableHandoffLease lease =
                uploadManager == null ? null : uploadManager.acquireLease();
        // Photos already held by another running cleanup are skipped because Set.add returns false
        // for them, so tapping retry twice does not clean the same photo twice; null entries are
        // skipped too.
        List<UploadPhoto> pinned = new ArrayList<>();
        if (photos != null) {
            for (UploadPhoto photo : photos) {
                boolean added;
                if (photo != null) {
                    synchronized (inFlightPhotos) {
                        added = inFlightPhotos.add(photo);
                    }
                } else {
                    added = false;
                }
                if (added) {
                    pinned.add(photo);
                }
            }
        }
        // With nothing pinned the callback still runs, with an empty list, so the caller always
        // gets a completion.
        if (pinned.isEmpty()) {
            try {
                callback.onCleanupComplete(new ArrayList<>());
            } finally {
                if (lease != null) lease.close();
            }
            return;
        }

        try {
            // Background sorting of each pinned photo: not retryable goes straight to resubmitted;
            // retryable without a readable file goes to missingSource and failed; retryable whose
            // old record is cleared goes to cleaned and resubmitted; the rest go to failed.
            Task.builderOf(new Task<RetryCleanupResult>() {
                @Override
                public RetryCleanupResult doInBackground() {
                    RetryCleanupResult result = new RetryCleanupResult();
                    for (UploadPhoto photo : pinned) {
                        if (!isRetryableStatus(photo.status)) {
                            result.resubmitted.add(photo);
                            continue;
                        }
                        if (!checkPhotoFileReady(photo)) {
                            result.missingSource.add(photo);
                            result.failed.add(photo);
                            continue;
                        }
                        if (cleanupFailedPhotoTaskBeforeRetry(photo, remoteManager)) {
                            result.cleaned.add(photo);
                            result.resubmitted.add(photo);
                            continue;
                        }
                        result.failed.add(photo);
                    }
                    return result;
                }
            }).setResultCallback((IResultCallback<RetryCleanupResult>) result ->
                    onRetryCleanupDone(pinned, callback, lease, errorSource, result)).build().schedule();
        } catch (RuntimeException e) {
            // If scheduling throws, the pins are released and the callback gets an empty list, so
            // no photo stays pinned.
            synchronized (inFlightPhotos) {
                inFlightPhotos.removeAll(pinned);
            }
            try {
                callback.onCleanupComplete(new ArrayList<>());
            } finally {
                if (lease != null) lease.close();
            }
            LOG.e(TAG, "schedule retry cleanup failed", e);
        }
    }

    /**
     * 进程被杀后恢复视频事务
     */
    public final void recoverAfterProcessKill() {
        // Decides, when the page first has data, whether the order's stored video transaction is
        // resumed or abandoned.
        OrderPhotoVideoTxnStore.Txn txn = OrderPhotoVideoTxnStore.findTxn(txnPersistence, orderId);
        if (txn == null) {
            return;
        }

        // The policy gets the writer's process id and whether this instance is busy itself; when
        // it declines fail-over the transaction is resumed through recoverVideoTxn.
        boolean isActive = isVideoProcessing() || compressInFlight;
        if (!OrderPhotoKillFailOverPolicy.canFailOverNow(txn.processId, isActive)) {
            recoverVideoTxn();
            return;
        }

        UploadPhoto recoveryPayload = null;
        // The payload is parsed before the transaction is taken, since rollback and takeTxn remove
        // the record from the store.
        if (!TextUtils.isEmpty(txn.pendingPhotoJson)) {
            try {
                recoveryPayload = GsonUtils.fromJson(txn.pendingPhotoJson, UploadPhoto.class);
            } catch (Exception e) {
                LOG.e(TAG, "fail-over \u89e3\u6790 pending video \u5931\u8d25", e);
            }
        }

        // First the transaction is claimed for this instance and rolled back the normal way; if
        // the claim fails it is taken under its stored owner token and its import copy, output and
        // thumbnail are cleaned up here.
        OrderPhotoVideoTxnStore.Txn claimed =
                OrderPhotoVideoTxnStore.updateCheckpoint(txnPersistence, orderId, txn.txnId, instanceToken);
        if (claimed != null) {
            rollbackVideoProcessTxn(null, claimed.txnId);
        } else {
            OrderPhotoVideoTxnStore.Txn taken =
                    OrderPhotoVideoTxnStore.takeTxn(txnPersistence, orderId, txn.txnId, txn.ownerToken);
            if (taken != null) {
                if (!TextUtils.isEmpty(taken.sourcePath)) {
                    saveVideoToGallery(Uri.fromFile(new File(taken.sourcePath)));
                }
                if (!TextUtils.isEmpty(taken.outputPath)) {
                    deleteFileQuietly(new File(taken.outputPath));
                }
                if (!TextUtils.isEmpty(taken.thumbnailPath)) {
                    deleteFileQuietly(new File(taken.thumbnailPath));
                }
            }
        }

        // 将对应照片标记为失败
        if (recoveryPayload != null && labels != null) {
            // Every slot photo equal to the payload is marked failed, so the user can retry it.
            for (Label label : labels) {
                if (label == null || label.photos == null) continue;
                for (UploadPhoto photo : label.photos) {
                    if (photo != null && photo.equals(recoveryPayload)) {
                        markPhotoAsFailed(photo);
                    }
                }
            }
        }
        // In-memory video state is reset whether or not the record could be removed.
        pendingVideoPhoto = null;
        activeTxnId = null;
        compressInFlight = false;
    }

    /**
     * Runs the given back action, or plain goBack when none was passed.
     */
    public final void runOrGoBack(Runnable backAction) {
        if (backAction != null) {
            backAction.run();
            return;
        }
        goBack();
    }

    /**
     * 查找第一个失败的照片位置
     */
    public final int[] findFirstFailedPhotoIndex(Action targetAction, int actionIndex) {
        // Returns {actionIndex, labelIndex, photoIndex} for the first failed, paused or cancelled
        // photo in label order, or null when there is none; actionIndex is passed in by the
        // caller, not searched.
        if (targetAction == null || targetAction.labels == null || targetAction.labels.isEmpty()) {
            return null;
        }

        for (int labelIndex = 0; labelIndex < targetAction.labels.size(); labelIndex++) {
            Label label = targetAction.labels.get(labelIndex);
            if (label == null || label.photos == null || label.photos.isEmpty()) {
                continue;
            }

            for (int photoIndex = 0; photoIndex < label.photos.size(); photoIndex++) {
                UploadPhoto photo = label.photos.get(photoIndex);
                if (photo != null && photo.status != UploadPhoto.STATUS_ADD && photo.status != UploadPhoto.STATUS_PLACEHOLDER
                        && (photo.status == OrderPhotoUploadTaskState.STATE_FAIL || photo.status == OrderPhotoUploadTaskState.STATE_PAUSE || photo.status == OrderPhotoUploadTaskState.STATE_CANCEL)) {
                    return new int[]{actionIndex, labelIndex, photoIndex};
                }
            }
        }
        return null;
    }

    /**
     * Album path of the video flow: creates a compress-stage transaction with source type 3,
     * confirms the import with the recorder screen and starts compression.
     */
    public final void processAlbumVideo(Uri videoUri, boolean needCompress, String waterMark,
                                        @Nullable String importFlowId, @Nullable String importTxnId) {
        if (videoUri == null) {
            LOG.e(TAG, "processAlbumVideo: videoUri \u4e3a\u7a7a");
            return;
        }
        // A second video is refused with a toast while compression runs or any transaction for
        // this order is stored.
        if (isVideoProcessing()) {
            LOG.d(TAG, "processAlbumVideo: \u5df2\u6709\u89c6\u9891\u4e8b\u52a1\u8fdb\u884c\u4e2d\uff0c\u5ffd\u7565");
            ToastUtils.showShort("\u89c6\u9891\u5904\u7406\u4e2d\uff0c\u8bf7\u7a0d\u5019");
            return;
        }
        // The new id becomes activeTxnId before anything is stored, so callbacks for older ids are
        // rejected from here on.
        String txnId = newActiveTxnId();
        // A copy of the pending photo goes into the transaction, so later changes to
        // pendingVideoPhoto do not alter the stored payload.
        UploadPhoto snapshot = snapshotPendingVideoPhoto();
        if (snapshot == null) {
            LOG.e(TAG, "processAlbumVideo: pending \u5feb\u7167\u4e3a\u7a7a");
            return;
        }

        String attemptId = randomUuid();
        String outputFileName = buildVideoFileName(needCompress, txnId, attemptId);
        String outputPath = VideoFileUtils.getMoviesDirPath(this) + "/" + outputFileName;
        // Only a file URI yields a source path to store; for other schemes the transaction has no
        // source path.
        String inputPath = "file".equalsIgnoreCase(videoUri.getScheme()) ? videoUri.getPath() : null;
        // The transaction is stored before the import is confirmed and compression begins, so a
        // kill at any later point leaves a record that recovery can act on.
        if (!createVideoTxn(txnId, attemptId, inputPath, outputPath,
                TXN_TYPE_COMPRESS, needCompress, waterMark, 3, snapshot)) {
            // The import copy is removed here only when neither an import flow id nor an import
            // transaction id came back; with either present it is left in place.
            if (TextUtils.isEmpty(importFlowId) && TextUtils.isEmpty(importTxnId)) {
                saveVideoToGallery(videoUri);
            }
            publishPhotoLabel(snapshot);
            ToastUtils.showShort(getString(R.string.video_process_failed));
            return;
        }
        // A failed confirmation is only logged; compression still starts.
        if (!VideoRecorderActivity.completeVideoImport(this, importFlowId, importTxnId)) {
            LOG.w(TAG, "\u7236\u9875\u5df2\u6301\u4e45\u63a5\u7ba1\u76f8\u518c\u89c6\u9891\uff0c\u4f46\u5b50\u9875\u590d\u5236\u4e8b\u52a1\u786e\u8ba4\u5931\u8d25");
        }
        startAlbumVideoCompress(videoUri, outputPath, outputFileName, needCompress, waterMark, txnId, snapshot);
    }

    /**
     * Runs after compression succeeded, on the UI thread or from recovery, and hands the output to
     * the thumbnail and handoff step.
     */
    public final void finishAlbumVideoAfterCompress(@NonNull String outputPath, @Nullable Uri sourceUri,
                                                    @NonNull String txnId, @NonNull UploadPhoto snapshot) {
        if (!isTxnActive(txnId)) {
            LOG.d(TAG, "finishAlbumVideoAfterCompress: txn \u4e0d\u5339\u914d\uff0c\u5ffd\u7565");
            return;
        }
        OrderPhotoVideoTxnStore.Txn current = getOwnedTxn();
        if (current == null || !TextUtils.equals(txnId, current.txnId)) return;
        // The source path is cleared in the store before the import copy is deleted, so a recovery
        // after this point does not look for a source that is gone.
        OrderPhotoVideoTxnStore.Txn updated = OrderPhotoVideoTxnStore.copyOf(current);
        updated.sourcePath = null;
        // If the store no longer lists this instance as owner, neither the delete nor the handoff
        // happens.
        if (OrderPhotoVideoTxnStore.saveIfMatching(txnPersistence, orderId, txnId, instanceToken, updated)) {
            saveVideoToGallery(sourceUri);
            onVideoProcessComplete(outputPath, 3, txnId, snapshot);
        }
    }

    /**
     * Tells the label view model through postCloseAction to refresh after statuses were changed
     * directly on photo objects.
     */
    public final void refreshLabelData() {
        if (labelDataViewModel != null) {
            labelDataViewModel.postCloseAction();
        }
    }

    /**
     * Sizes under 1 MiB print in KB and larger ones in MB, with two decimals in the default
     * locale: 524288 gives 512.00 KB and 3145728 gives 3.00 MB; a formatting error returns a text
     * with the exception message.
     */
    public final String formatFileSize(long size) {
        try {
            if (size < 1024 * 1024) {
                return String.format(Locale.getDefault(), "%.2f KB", size / 1024.0);
            }
            return String.format(Locale.getDefault(), "%.2f MB", size / (1024.0 * 1024.0));
        } catch (Exception e) {
            return "formatFileSize\u65b9\u6cd5\u5f02\u5e38\uff1a" + e.getMessage();
        }
    }

    /**
     * 注册网络状态监听器
     */
    public final void registerNetworkReceiver() {
        // Listens for connectivity broadcasts: disconnects are handled on the UI thread, connects
        // are only logged.
        try {
            networkReceiver = new NetworkStateReceiver(new NetworkStateReceiver.OnNetworkStateChangeListener() {
                @Override
                public void onNetworkDisconnected() {
                    runOnUiThread(() -> dispatchDisconnected());
                }

                @Override
                public void onNetworkConnected() {
                    LOG.d(TAG, "\u7f51\u7edc\u5df2\u6062\u590d");
                }

                // Checks isDestroyed because the posted runnable may run after the page closed.
                public final void dispatchDisconnected() {
                    if (isDestroyed()) return;
                    handleNetworkDisconnected();
                }
            });

            // Registered for the connectivity change action; any failure, including during
            // registration or initState, is logged and the page runs on without the receiver.
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(networkReceiver, filter);

            // 初始化网络状态
            networkReceiver.initState(this);

            LOG.d(TAG, "\u7f51\u7edc\u72b6\u6001\u76d1\u542c\u5668\u6ce8\u518c\u6210\u529f");
        } catch (Exception e) {
            LOG.e(TAG, "\u6ce8\u518c\u7f51\u7edc\u72b6\u6001\u76d1\u542c\u5668\u5931\u8d25", e);
        }
    }

    /**
     * Reads the page from the pager's current item, not the action field, and returns null before
     * the category loads or for an out-of-range item.
     */
    public final Action getCurrentAction() {
        if (viewPager != null && category != null && category.actions != null && !category.actions.isEmpty()) {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem >= 0 && currentItem < category.actions.size()) {
                return category.actions.get(currentItem);
            }
        }
        return null;
    }

    /**
     * Cancels the photo's task record on the calling thread; a binder failure marks the photo
     * failed, reports it and refreshes on the UI thread, while other exceptions are only logged.
     */
    public void removeFailedPhotoTask(UploadPhoto photo) {
        if (photo == null) {
            return;
        }
        try {
            IOrderPhotoUploadManager remoteManager = serviceConnector.getService();
            if (remoteManager != null) {
                OrderPhotoUploadTaskInfo taskInfo = new OrderPhotoUploadTaskInfo();
                taskInfo.mOrderId = orderId;
                taskInfo.mPhotoCategoryId = photo.categoryId;
                taskInfo.mPhotoActionId = photo.actionId;
                taskInfo.mPhotoLabelId = photo.labelId;
                taskInfo.mPhotoImportTime = photo.getImportTimeMillis();
                taskInfo.mPhotoPath = normalizePath(photo.path);
                taskInfo.mPhotoTakeName = photo.getName();
                taskInfo.mPhotoUploadId = photo.id;
                OrderPhotoUploadTablesIdFactory.buildTaskInfoRecordId(taskInfo);
                LOG.d(TAG, "removeFailedPhotoTask --> " + remoteManager.cancelTask(taskInfo));
            }
        } catch (RemoteException e) {
            LOG.e(TAG, "removeFailedPhotoTask --> RemoteException: \u670d\u52a1\u5f02\u5e38", e);
            photo.status = OrderPhotoUploadTaskState.STATE_FAIL;
            reportUploadError("\u5220\u9664\u5931\u8d25\u4efb\u52a1-\u670d\u52a1\u5f02\u5e38", "", "", e.getMessage(), photo);
            runOnUiThread(this::refreshIfAlive);
        } catch (Exception e) {
            LOG.e(TAG, "removeFailedPhotoTask --> Exception", e);
        }
    }

    /**
     * Null photos and sizes of zero or less get the unknown-size text.
     */
    public final String getFileSizeText(UploadPhoto photo) {
        if (photo == null) return "\u672a\u77e5\u5927\u5c0f";
        try {
            long fileSize = photo.fileSize;
            if (fileSize > 0) return formatFileSize(fileSize);
            return "\u672a\u77e5\u5927\u5c0f";
        } catch (Exception e) {
            LOG.e(TAG, "getFileSizeFromPhoto failed", e);
            return "\u672a\u77e5\u5927\u5c0f";
        }
    }

    /**
     * 发出 eventId=2 的标签事件
     */
    public final void publishPhotoLabel(@Nullable UploadPhoto photo) {
        // Emits the photo back to the label view model as an eventId 2 label event; the video
        // failure paths call it with the snapshot when processing is abandoned. Does nothing
        // without a photo or view model.
        if (photo != null && labelDataViewModel != null) {
            Label label = new Label();
            label.eventId = 2;
            label.categoryId = photo.categoryId;
            label.actionId = photo.actionId;
            label.labelId = photo.labelId;
            label.photos = new ArrayList<>();
            label.photos.add(photo);
            labelDataViewModel.getLabelEvents().emit(label);
        }
    }

    @NonNull
    public final NetResponseListener3<Response<JsonElement>> createDeleteListener(UploadPhoto photo) {
        // Errors show a failure toast; a success with code 0 shows the deleted toast and marks the
        // page changed so goBack returns RESULT_OK, while other codes are only logged.
        return new NetResponseListener3<Response<JsonElement>>() {
            @Override
            public void onErrorResponse(NetResponse<Response<JsonElement>> response) {
                LOG.d(TAG, "deleteOrder" + (photo.isVideo() ? "video" : "photo") + " --> network --> onError");
                ToastUtils.showShortRes(R.string.media_viewer_deleted_fail_img);
            }

            @Override
            public void onSuccessResponse(NetResponse<Response<JsonElement>> response) {
                if (response.getData().getCode() == 0) {
                    uploadSucceeded = true;
                    ToastUtils.showShortRes(R.string.media_viewer_deleted_img);
                }
                LOG.d(TAG, "deleteOrder" + (photo.isVideo() ? "video" : "photo")
                        + " --> network --> onSuccess --> " + response.getBody());
            }
        };
    }

    /**
     * Drops the photos from every label in memory right away, matching by equals, then cancels
     * their task records on a background task; photos without a path skip the cancel.
     */
    public final void removePhotosFromDatabase(List<UploadPhoto> photos, IOrderPhotoUploadManager remoteManager) {
        if (photos == null || photos.isEmpty()) {
            return;
        }
        for (Label label : labels) {
            if (label == null || label.photos == null) continue;
            label.photos.removeAll(photos);
        }
        Task.builderOf(new Task<Boolean>() {
            @Override
            public Boolean doInBackground() {
                for (UploadPhoto photo : photos) {
                    try {
                        if (TextUtils.isEmpty(photo.path)) {
                            continue;
                        }
                        OrderPhotoUploadTaskInfo info = new OrderPhotoUploadTaskInfo();
                        info.mOrderId = orderId;
                        info.mPhotoCategoryId = photo.categoryId;
                        info.mPhotoActionId = photo.actionId;
                        info.mPhotoLabelId = photo.labelId;
                        info.mPhotoImportTime = photo.getImportTimeMillis();
                        info.mPhotoPath = normalizePath(photo.path);
                        info.mPhotoUploadId = photo.id;
                        remoteManager.cancelTask(info);
                    } catch (Exception e) {
                        LOG.e(TAG, "removePhotosFromDatabase failed", e);
                    }
                }
                return Boolean.TRUE;
            }
        }).build().schedule();
    }

    /**
     * A stored source type wins; with 0 the text falls back to the same text describeSourceType
     * gives for 3 when the item is a video, or for 1 otherwise.
     */
    public final String getUploadTypeText(UploadPhoto photo) {
        if (photo == null) return "\u672a\u77e5";
        try {
            int sourceType = photo.sourceType;
            if (sourceType != 0) {
                return describeSourceType(sourceType);
            }
            return photo.isVideo() ? "\u9009\u62e9\u672c\u5730\u89c6\u9891" : "\u9009\u62e9\u672c\u5730\u7167\u7247";
        } catch (Exception e) {
            LOG.e(TAG, "getUploadTypeFromPhoto failed", e);
            return "\u672a\u77e5";
        }
    }

    /**
     * Called when the upload manager reports a photo's state change; cancels that photo's record
     * on a background task and yields the cancel result, or false when the service is gone or the
     * call throws.
     */
    public final void removeUploadedPhotoFromDatabase(UploadPhoto photo) {
        if (photo == null || TextUtils.isEmpty(photo.path)) {
            return;
        }
        Task.builderOf(new Task<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    IOrderPhotoUploadManager remoteManager = serviceConnector.getService();
                    if (remoteManager != null) {
                        OrderPhotoUploadTaskInfo info = new OrderPhotoUploadTaskInfo();
                        info.mOrderId = orderId;
                        info.mPhotoCategoryId = photo.categoryId;
                        info.mPhotoActionId = photo.actionId;
                        info.mPhotoLabelId = photo.labelId;
                        info.mPhotoImportTime = photo.getImportTimeMillis();
                        info.mPhotoPath = normalizePath(photo.path);
                        info.mPhotoTakeName = photo.getName();
                        info.mPhotoUploadId = photo.id;
                        OrderPhotoUploadTablesIdFactory.buildTaskInfoRecordId(info);
                        boolean removed = remoteManager.cancelTask(info);
                        LOG.d(TAG, "removeUploadedPhotoFromDatabase --> " + removed + ", id=" + photo.id
                                + ", path=" + photo.path);
                        return removed;
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "removeUploadedPhotoFromDatabase --> Exception", e);
                }
                return Boolean.FALSE;
            }
        }).build().schedule();
    }

    /**
     * Handle-later choice: with no failed, paused or cancelled photo on the current page the back
     * action runs at once; otherwise the photos are saved first, and the list here is only used
     * for the count in the log.
     */
    public final void handleLaterForFailedPhotos(Runnable backAction) {
        List<UploadPhoto> failedPhotos = new ArrayList<>();

        Action currentAction = getCurrentAction();
        if (currentAction != null && currentAction.labels != null) {
            for (Label label : currentAction.labels) {
                if (label != null && label.photos != null) {
                    for (UploadPhoto photo : label.photos) {
                        if (photo != null && (photo.status == OrderPhotoUploadTaskState.STATE_FAIL || photo.status == OrderPhotoUploadTaskState.STATE_PAUSE || photo.status == OrderPhotoUploadTaskState.STATE_CANCEL)) {
                            failedPhotos.add(photo);
                        }
                    }
                }
            }
        }

        if (failedPhotos.isEmpty()) {
            LOG.d(TAG, "handleLaterForFailedPhotos: \u6ca1\u6709\u5931\u8d25\u9879\uff0c\u76f4\u63a5\u5173\u95ed");
            if (backAction != null) {
                backAction.run();
            }
            return;
        }

        // 有失败项，保存后关闭
        LOG.d(TAG, "handleLaterForFailedPhotos: \u4fdd\u5b58\u5931\u8d25\u7167\u7247(" + failedPhotos.size()
                + "\u4e2a)\u540e\u5173\u95ed");
        // saveTmpPhotos saves the valid photos of all labels, not just the failed ones collected
        // here, and leaves out those already failed when the page opened.
        saveTmpPhotos(backAction);
    }

    /**
     * Sends a show event with the current action name as category and the given label.
     */
    public final void trackShow(String label) {
        SATracker.show().objModule("zzc_rental")
                .objType(CATEGORY_TRACK_URL).category(currentActionName).label(label).action("show").track(viewPager);
    }

    /**
     * 处理网络断开事件：将上传中的任务标记为失败
     */
    public final void handleNetworkDisconnected() {
        LOG.d(TAG, "handleNetworkDisconnected: \u7f51\u7edc\u5df2\u65ad\u5f00\uff0c\u6807\u8bb0\u6240\u6709\u4e0a\u4f20\u4e2d\u7684\u4efb\u52a1\u4e3a\u5931\u8d25");

        // Only the current page's photos change; waiting or uploading photos on other pages keep
        // their status.
        Action currentAction = getCurrentAction();
        if (currentAction == null || currentAction.labels == null || currentAction.labels.isEmpty()) {
            LOG.d(TAG, "handleNetworkDisconnected: \u5f53\u524d\u6ca1\u6709\u6a21\u5757\u6216\u6807\u7b7e");
            return;
        }

        // 收集所有正在上传中的任务
        List<UploadPhoto> uploadingPhotos = new ArrayList<>();
        for (Label label : currentAction.labels) {
            if (label == null || label.photos == null) {
                continue;
            }
            for (UploadPhoto photo : label.photos) {
                if (photo == null) {
                    continue;
                }
                if (photo.status == OrderPhotoUploadTaskState.STATE_UPLOADING || photo.status == OrderPhotoUploadTaskState.STATE_WAITING) {
                    uploadingPhotos.add(photo);
                    LOG.d(TAG, "\u6807\u8bb0\u5931\u8d25: " + (photo.isVideo() ? "\u89c6\u9891" : "\u56fe\u7247") + " "
                            + photo.getName());
                }
            }
        }

        if (uploadingPhotos.isEmpty()) {
            LOG.d(TAG, "handleNetworkDisconnected: \u6ca1\u6709\u4e0a\u4f20\u4e2d\u7684\u4efb\u52a1");
            return;
        }

        int photoCount = 0;
        int videoCount = 0;

        for (UploadPhoto photo : uploadingPhotos) {
            // The retry count restarts at zero and each photo gets its own error report.
            photo.status = OrderPhotoUploadTaskState.STATE_FAIL;
            photo.retryCount = 0;
            reportUploadError("\u4e0a\u4f20\u4e2d\u65ad-\u7f51\u7edc\u65ad\u5f00", "", "", "network disconnected", photo);

            if (photo.isVideo()) {
                videoCount++;
            } else {
                photoCount++;
            }
        }

        if (LogUtils.isDebugEnabled()) {
            LOG.d(TAG, "handleNetworkDisconnected: \u5171\u6807\u8bb0 " + uploadingPhotos.size()
                    + " \u4e2a\u4efb\u52a1\u4e3a\u5931\u8d25 (\u56fe\u7247: " + photoCount + ", \u89c6\u9891: " + videoCount
                    + ")");
        }

        // One refresh after all statuses changed.
        refreshLabelData();
    }

    /**
     * 上报上传错误到 Sentry
     */
    public final void reportUploadError(String description, String url, String code, String message,
                                        UploadPhoto photo) {
        // Adds the upload type and file size text to the report before sending.
        sendUploadErrorToSentry(description, url, code, message, getUploadTypeText(photo), getFileSizeText(photo),
                photo);
    }

    /**
     * A batch counts as having uploaded something when the calculator's progress is above zero,
     * which makes goBack return RESULT_OK.
     */
    public final void onUploadComplete() {
        LOG.d(TAG, "Upload complete");
        if (progressCalculator.getProgress() > 0) {
            uploadSucceeded = true;
        }
        refreshLabelData();
    }

    public final void sendUploadErrorToSentry(String description, String url,
                                              String code, String message,
                                              String uploadType, String fileSize,
                                              UploadPhoto photo) {
        // Builds the extra data from the photo's JSON form plus the error fields; null fields
        // become empty strings, a null upload type becomes 0 and a null size the unknown text.
        try {
            JSONObject properties = new JSONObject();

            if (photo != null) {
                JSONObject uploadPhotoInfo = new JSONObject(GsonUtils.toJson(photo));
                // 上传凭证不随错误信息上报
                if (uploadPhotoInfo.has("mPhotoUploadToken")) {
                    uploadPhotoInfo.remove("mPhotoUploadToken");
                }
                properties.put("upload_task_info", uploadPhotoInfo);
            }

            properties.put("error_source", description == null ? "" : description);
            properties.put("error_url", url == null ? "" : url);
            properties.put("error_code", code == null ? "" : code);
            properties.put("error_msg", message == null ? "" : message);
            properties.put("upload_type", uploadType == null ? "0" : uploadType);
            properties.put("upload_file_size", fileSize == null ? "\u672a\u77e5" : fileSize);

            // Sent as an ERROR-level event with one fixed message for all upload errors and the
            // details under the upload_app_error extra.
            SentryEvent sentryEvent = new SentryEvent();
            sentryEvent.setLevel(SentryLevel.ERROR);
            Message sentryMessage = new Message();
            sentryMessage.setMessage("order.photo.upload");
            sentryEvent.setMessage(sentryMessage);
            sentryEvent.setExtra("upload_app_error", properties);
            Sentry.captureEvent(sentryEvent);
        } catch (Exception e) {
            // Failures while building or sending the event are only logged, so reporting does not
            // throw to the caller.
            SALog.i("SA.SensorsDataAPI", "order.photo.upload:" + e);
        }
    }

    /**
     * Called on the UI thread when the upload manager resets; it only refreshes the label data.
     */
    public final void onUploadFailed() {
        LOG.d(TAG, "Upload failed");
        refreshLabelData();
    }

    /**
     * 为没有上传凭证的照片申请凭证，失败时写入占位凭证
     */
    public final void requestUploadTokens(List<UploadPhoto> photos, Map<String, UploadPhoto> tokenMap,
                                          boolean isVideo, Runnable onDone) {
        // The photos are sent as JSON along with their count, and the returned tokens are matched
        // to photos by list position; apiPath is only used in error reports.
        String photosJson = new Gson().toJson(photos);
        String apiPath = isVideo ? "/api/v6/video/getToken" : "/api/v6/picture/getToken";
        NetResponseListener3<Response<UploadPhotoTokenData>> listener =
                new NetResponseListener3<Response<UploadPhotoTokenData>>() {
            @Override
            public void onErrorResponse(NetResponse<Response<UploadPhotoTokenData>> response) {
                // On an error, or a success without tokens, every photo is reported and then given
                // a placeholder token so it can still be pre-added.
                if (!isActivityDestroyed && !isDestroyed()) {
                    String errorCode = "\u672a\u83b7\u53d6\u5230\u9519\u8befcode";
                    String errorMsg = "\u672a\u83b7\u53d6\u5230\u9519\u8befmsg";
                    if (response != null && response.getData() != null) {
                        errorCode = String.valueOf(response.getData().getCode());
                        errorMsg = response.getData().getMessage();
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = "\u672a\u83b7\u53d6\u5230\u9519\u8befmsg";
                        }
                    }
                    for (UploadPhoto photo : photos) {
                        reportUploadError("\u83b7\u53d6\u4e0a\u4f20\u51ed\u8bc1\u5931\u8d25", apiPath, errorCode,
                                errorMsg, photo);
                    }
                    long now = System.currentTimeMillis();
                    String actionType = action != null ? action.actionType : "";
                    int index = 0;
                    for (UploadPhoto photo : photos) {
                        // Placeholder form: NEED_TOKEN_, order id, action id, action type, one
                        // shared timestamp and a running index, so two photos failing together end
                        // with _0 and _1 and their ids stay distinct.
                        String placeholder = "NEED_TOKEN_" + orderId + "_" + photo.actionId + "_" + actionType
                                + "_" + now + "_" + index;
                        photo.token = placeholder;
                        // The placeholder is marked valid and also used as the id, so
                        // preAddUploadTasks registers the photo.
                        photo.isValidToken = true;
                        photo.id = placeholder;
                        // The picture and video responses may both write this map, hence the lock.
                        synchronized (tokenMap) {
                            tokenMap.put(photo.getGroupKey(), photo);
                        }
                        index++;
                        LOG.d(TAG, "Token\u83b7\u53d6\u5931\u8d25\uff0c\u8bbe\u7f6e\u7279\u6b8a\u6807\u8bb0: "
                                + photo.token + ", path=" + photo.path);
                    }
                }
                if (onDone != null) {
                    onDone.run();
                }
            }

            @Override
            public void onSuccessResponse(NetResponse<Response<UploadPhotoTokenData>> response) {
                if (!isActivityDestroyed && !isDestroyed()) {
                    UploadPhotoTokenData data = response.getData().getData();
                    // Token i goes to photo i; with fewer tokens than photos the rest are marked
                    // invalid and left out of tokenMap, so they are not pre-added. E.g. 3 photos
                    // and 2 tokens: photos 0 and 1 get tokens, photo 2 is skipped.
                    if (data != null && data.tokens != null && !data.tokens.isEmpty()) {
                        List<UploadPhotoToken> tokens = data.tokens;
                        for (int i = 0; i < photos.size(); i++) {
                            UploadPhoto photo = photos.get(i);
                            if (i < tokens.size()) {
                                UploadPhotoToken token = tokens.get(i);
                                photo.id = token.id;
                                photo.token = token.token;
                                photo.isValidToken = true;
                                synchronized (tokenMap) {
                                    tokenMap.put(photo.getGroupKey(), photo);
                                }
                            } else {
                                photo.isValidToken = false;
                            }
                        }
                        if (onDone != null) {
                            onDone.run();
                        }
                        return;
                    }
                    // A success without tokens takes the error path, which runs onDone itself.
                    onErrorResponse(response);
                    return;
                }
                // onDone still runs when the page is gone, so the counter in fetchTokensThenPreAdd
                // still counts down.
                if (onDone != null) {
                    onDone.run();
                }
            }
        };
        if (isVideo) {
            NetServerApi.getInstance().getVideoUploadToken(orderId, photos.size(), photosJson, listener);
            return;
        }
        NetServerApi.getInstance().getPictureUploadToken(orderId, photos.size(), photosJson, listener);
    }

    /**
     * 处理视频录制结果
     */
    public final void handleVideoRecordResult(Intent data) {
        // Reads the recorder's result extras; shot time, coordinates and watermark address are set
        // on the pending slot photo before the snapshot is taken, so they reach the stored
        // payload.
        String compressedPath = data.getStringExtra("result_video_path");
        boolean isFromAlbum = data.getBooleanExtra("result_is_from_album", false);
        boolean needCompress = data.getBooleanExtra("result_need_compress", false);
        String sourceUri = data.getStringExtra("result_video_uri");
        String waterMark = data.getStringExtra("result_watermark_address");
        String shotTime = data.getStringExtra("result_take_time");
        String lat = data.getStringExtra("result_latitude");
        String lon = data.getStringExtra("result_longitude");
        String importFlowId = data.getStringExtra("result_video_import_flow_id");
        String importTxnId = data.getStringExtra("result_video_import_txn_id");

        LOG.d(TAG, "handleVideoRecordResult: videoPath=" + compressedPath
                + ", isFromAlbum=" + isFromAlbum
                + ", needCompress=" + needCompress
                + ", videoUri=" + sourceUri
                + ", takeTime=" + shotTime
                + ", address=" + waterMark
                + ", latitude=" + lat
                + ", longitude=" + lon
                + ", importFlowId=" + importFlowId
                + ", importTxnId=" + importTxnId);

        // Without a pending slot the result is dropped.
        if (pendingVideoPhoto == null) {
            LOG.e(TAG, "mPendingVideoPhoto \u4e3a\u7a7a");
            return;
        }

        // 保存拍摄时间、位置信息和水印地址
        pendingVideoPhoto.timeShot = shotTime;
        pendingVideoPhoto.address = waterMark;
        pendingVideoPhoto.latitude = lat;
        pendingVideoPhoto.longitude = lon;

        // Album videos go through the compress flow; recorded videos use the returned path
        // directly.
        if (isFromAlbum) {
            if (TextUtils.isEmpty(sourceUri)) {
                LOG.e(TAG, "\u89c6\u9891 Uri \u4e3a\u7a7a");
                return;
            }
            processAlbumVideo(Uri.parse(sourceUri), needCompress, waterMark, importFlowId, importTxnId);
            return;
        }
        // 录制的视频直接使用
        if (TextUtils.isEmpty(compressedPath)) {
            LOG.e(TAG, "\u89c6\u9891\u8def\u5f84\u4e3a\u7a7a");
            return;
        }
        // The busy check covers recorded videos as well.
        if (isVideoProcessing()) {
            LOG.d(TAG, "handleVideoRecordResult: \u5f55\u5236\u8def\u5f84\u88ab\u8fdb\u884c\u4e2d\u4e8b\u52a1\u963b\u65ad");
            ToastUtils.showShort("\u89c6\u9891\u5904\u7406\u4e2d\uff0c\u8bf7\u7a0d\u5019");
            return;
        }
        String txnId = newActiveTxnId();
        UploadPhoto snapshot = snapshotPendingVideoPhoto();
        if (snapshot == null) {
            LOG.e(TAG, "pending video photo \u5feb\u7167\u4e3a\u7a7a");
            return;
        }
        // A recorded video starts at the thumbnail stage with no source path and source type 4,
        // then goes straight to the handoff.
        if (!createVideoTxn(txnId, randomUuid(), null, compressedPath,
                TXN_TYPE_THUMBNAIL, false, null, 4, snapshot)) {
            publishPhotoLabel(snapshot);
            ToastUtils.showShort(getString(R.string.video_process_failed));
            return;
        }
        onVideoProcessComplete(compressedPath, 4, txnId, snapshot);
    }

    /**
     * 按图片/视频分组申请凭证，全部返回后再预登记任务
     */
    public final void fetchTokensThenPreAdd(Map<String, UploadPhoto> needTokenMap, Map<String, UploadPhoto> tokenMap,
                                            Runnable backAction) {
        // Splits the photos needing a token into pictures and videos and sends one request per
        // non-empty group; a shared counter pre-adds after the last response. E.g. 3 pictures and
        // 1 video give requestCount 2: the first onDone leaves 1, the second reaches 0 and
        // pre-adds.
        List<UploadPhoto> pictures = new ArrayList<>();
        List<UploadPhoto> videos = new ArrayList<>();
        for (UploadPhoto photo : needTokenMap.values()) {
            if (photo.isVideo()) {
                videos.add(photo);
                continue;
            }
            pictures.add(photo);
        }
        int requestCount = !pictures.isEmpty() ? 1 : 0;
        if (!videos.isEmpty()) {
            requestCount++;
        }
        // With nothing to request it pre-adds at once.
        if (requestCount == 0) {
            preAddUploadTasks(tokenMap, backAction);
            return;
        }
        AtomicInteger pendingCount = new AtomicInteger(requestCount);
        Runnable onDone = () -> onTokenRequestDone(pendingCount, tokenMap, backAction);
        if (!pictures.isEmpty()) {
            requestUploadTokens(pictures, tokenMap, false, onDone);
        }
        if (!videos.isEmpty()) {
            requestUploadTokens(videos, tokenMap, true, onDone);
        }
    }

    /**
     * True when the current page has a waiting or uploading photo; checkBeforeLeave then asks
     * whether to keep them.
     */
    public final boolean hasUploadingPhoto() {
        Action currentAction = getCurrentAction();
        if (currentAction == null || currentAction.labels == null || currentAction.labels.isEmpty()) {
            return false;
        }
        for (Label label : currentAction.labels) {
            if (label == null || label.photos == null) continue;
            for (UploadPhoto photo : label.photos) {
                if (photo == null) continue;
                int status = photo.status;
                if (status != UploadPhoto.STATUS_ADD && status != UploadPhoto.STATUS_PLACEHOLDER && (status == OrderPhotoUploadTaskState.STATE_UPLOADING || status == OrderPhotoUploadTaskState.STATE_WAITING)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 接管并继续未完成的视频事务
     */
    public final void recoverVideoTxn() {
        // Resumes the order's stored transaction for this instance.
        OrderPhotoVideoTxnStore.Txn txn = OrderPhotoVideoTxnStore.findTxn(txnPersistence, orderId);
        if (txn == null) {
            return;
        }
        // The record is re-stamped with this instance's token; if the store returns null, recovery
        // stops and leaves the record alone.
        OrderPhotoVideoTxnStore.Txn claimed =
                OrderPhotoVideoTxnStore.updateCheckpoint(txnPersistence, orderId, txn.txnId, instanceToken);
        if (claimed == null) {
            LOG.e(TAG, "\u89c6\u9891\u4e8b\u52a1 owner claim \u5931\u8d25: " + txn.txnId);
            return;
        }
        String txnId = claimed.txnId;
        // activeTxnId is set so callbacks from the resumed steps pass isTxnActive.
        activeTxnId = txnId;

        UploadPhoto restored = null;
        if (!TextUtils.isEmpty(claimed.pendingPhotoJson)) {
            try {
                restored = GsonUtils.fromJson(claimed.pendingPhotoJson, UploadPhoto.class);
            } catch (Exception e) {
                LOG.e(TAG, "\u6062\u590d pending video photo \u5931\u8d25", e);
            }
        }
        // A restored payload also becomes pendingVideoPhoto; without one the current pending photo
        // is copied instead.
        if (restored != null) {
            pendingVideoPhoto = restored;
        }
        UploadPhoto payload = restored == null ? snapshotPendingVideoPhoto() : restored;

        // The policy gets two checks: the source must be a non-empty file and the output must
        // report a positive duration.
        File sourceFile = TextUtils.isEmpty(claimed.sourcePath) ? null : new File(claimed.sourcePath);
        boolean sourceValid = sourceFile != null && sourceFile.isFile() && sourceFile.length() > 0L;
        boolean outputValid = isValidVideoFile(claimed.outputPath);
        OrderPhotoVideoTxnPolicy.Decision decision =
                OrderPhotoVideoTxnPolicy.decideAction(claimed.stage, sourceValid, outputValid);

        // With no payload there is nothing to hand off, so the transaction is rolled back.
        if (payload == null) {
            LOG.e(TAG, "\u6062\u590d\u89c6\u9891\u4e8b\u52a1\u7f3a\u5c11 pending\uff0c\u6267\u884c\u56de\u6eda");
            rollbackVideoProcessTxn(null, txnId);
            return;
        }
        if (decision == OrderPhotoVideoTxnPolicy.Decision.REEMIT_HANDOFF) {
            reemitHandoff(txnId, payload, claimed.outputPath, claimed.sourceType);
            return;
        }
        // The output is ready: continue with source cleanup and handoff, passing the source URI
        // only while the file still exists.
        if (decision == OrderPhotoVideoTxnPolicy.Decision.CONTINUE_THUMBNAIL) {
            Uri sourceUri = sourceValid ? Uri.fromFile(sourceFile) : null;
            finishAlbumVideoAfterCompress(claimed.outputPath, sourceUri, txnId, payload);
            return;
        }
        // Any decision other than the three handled here rolls back and clears the pending slot.
        if (decision != OrderPhotoVideoTxnPolicy.Decision.RESTART_COMPRESS) {
            LOG.e(TAG, "\u89c6\u9891\u4e8b\u52a1\u6e90\u4e0e\u6709\u6548\u8f93\u51fa\u5747\u4e0d\u53ef\u7528\uff0c\u6267\u884c\u56de\u6eda\u6e05\u7406");
            rollbackVideoProcessTxn(null, txnId);
            pendingVideoPhoto = null;
            return;
        }

        // 重新压缩：换新的输出文件
        String staleOutputPath = claimed.outputPath;
        // A restart gets a new attempt id and output file; the record is saved first, and the
        // stale output is deleted and compression restarted only when that save succeeds.
        String attemptId = randomUuid();
        String outputFileName = buildVideoFileName(claimed.needCompress, txnId, attemptId);
        String outputPath = VideoFileUtils.getMoviesDirPath(this) + "/" + outputFileName;
        OrderPhotoVideoTxnStore.Txn updated = OrderPhotoVideoTxnStore.copyOf(claimed);
        updated.attemptId = attemptId;
        updated.outputPath = outputPath;
        updated.stage = TXN_TYPE_COMPRESS;
        if (OrderPhotoVideoTxnStore.saveIfMatching(txnPersistence, orderId, txnId, instanceToken, updated)) {
            if (!TextUtils.isEmpty(staleOutputPath)) {
                deleteFileQuietly(new File(staleOutputPath));
            }
            startAlbumVideoCompress(Uri.fromFile(sourceFile), outputPath, outputFileName, claimed.needCompress,
                    claimed.watermarkAddress, txnId, payload);
        }
    }

    /**
     * True when a photo on the current page is in the uploading state; waiting photos do not
     * count.
     */
    public boolean hasStoppedPhoto() {
        Action currentAction = getCurrentAction();
        if (currentAction == null || currentAction.labels == null || currentAction.labels.isEmpty()) {
            return false;
        }
        for (Label label : currentAction.labels) {
            if (label == null || label.photos == null) continue;
            for (UploadPhoto photo : label.photos) {
                if (photo != null && photo.status == OrderPhotoUploadTaskState.STATE_UPLOADING) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Retries the failed, paused and cancelled photos of the current page after their old task
     * records are cleared.
     */
    public final void retryFailedPhotos() {
        List<UploadPhoto> failedPhotos = new ArrayList<>();
        Action currentAction = getCurrentAction();
        if (currentAction != null && currentAction.labels != null) {
            for (Label label : currentAction.labels) {
                if (label == null || label.photos == null) continue;
                for (UploadPhoto photo : label.photos) {
                    if (photo != null && (photo.status == OrderPhotoUploadTaskState.STATE_FAIL || photo.status == OrderPhotoUploadTaskState.STATE_PAUSE || photo.status == OrderPhotoUploadTaskState.STATE_CANCEL)) {
                        failedPhotos.add(photo);
                    }
                }
            }
        }
        if (failedPhotos.isEmpty()) {
            return;
        }
        IOrderPhotoUploadManager remoteManager = serviceConnector.getService();
        if (remoteManager != null) {
            cleanupAndRetryAsync(failedPhotos, remoteManager,
                    "\u91cd\u8bd5\u5931\u8d25-\u6e05\u7406\u65e7\u4efb\u52a1\u5931\u8d25",
                    resubmitted -> onRetryFailedCleanup(remoteManager, resubmitted));
            return;
        }
        LOG.e(TAG, "retryFailedPhotos: remoteManager is null, \u5c06\u72b6\u6001\u6539\u56de\u5931\u8d25");
        // Without a service the photos stay failed and are reported, the page refreshes, and a
        // rebind starts unless one is already in progress.
        for (UploadPhoto photo : failedPhotos) {
            photo.status = OrderPhotoUploadTaskState.STATE_FAIL;
            reportUploadError("\u91cd\u8bd5\u5931\u8d25-\u670d\u52a1\u672a\u8fde\u63a5", "", "", "remoteManager is null", photo);
        }
        if (labelDataViewModel != null) {
            labelDataViewModel.postCloseAction();
        }
        if (serviceConnector != null && !serviceConnector.isBinding()) {
            serviceConnector.bindService();
        }
    }

    /**
     * Creates the processor, calculator, upload manager and connector and wires their listeners;
     * it runs before bindUploadService and before any category result arrives, since
     * onCategoryLoaded uses the connector.
     */
    public final void initUploadComponents() {
        dataProcessor = new ZZCOrderPhotoDataProcessor(this, orderId);
        progressCalculator = new ZZCOrderPhotoProgressCalculator();
        uploadManager = new ZZCOrderPhotoUploadManager(orderId, progressCalculator);
        uploadManager.setListener(new ZZCOrderPhotoUploadManager.OnUploadStateListener() {
            @Override
            public void onBatchFinished() {
                // Upload manager callbacks may come from other threads, so each UI effect is
                // posted and then checks both destroyed flags.
                runOnUiThread(() -> dispatchUploadComplete());
            }

            @Override
            public void onAckResult(UploadPhoto photo, OrderPhotoImportTxnStore.DurableAckResult result) {
                // Durable acks go straight to the label view model, without a thread hop.
                if (labelDataViewModel != null) {
                    labelDataViewModel.onDurableAck(photo, result);
                }
            }

            @Override
            public void onPhotoStateChanged(UploadPhoto photo) {
                // A photo state change cancels that photo's task record on a background task.
                removeUploadedPhotoFromDatabase(photo);
            }

            @Override
            public void onStateChanged() {
                runOnUiThread(() -> dispatchDataChanged());
            }

            @Override
            public void onPhotosChanged(List<UploadPhoto> photos) {
                runOnUiThread(() -> dispatchWaitingQueue(photos));
            }

            @Override
            public void onPhotoStarted(UploadPhoto photo) {
            }

            @Override
            public void onReset() {
                runOnUiThread(() -> dispatchUploadFailed());
            }

            @Override
            public void onProgress(int progress) {
                runOnUiThread(() -> dispatchProgress(progress));
            }

            @Override
            public boolean isDestroyed() {
                return OrderPhotoUploadActivityNew.this.isDestroyed();
            }

            public final void dispatchDataChanged() {
                if (!isDestroyed() && !isActivityDestroyed) {
                    refreshLabelData();
                }
            }

            public final void dispatchProgress(int progress) {
                if (!isDestroyed() && !isActivityDestroyed) {
                    onUploadProgress(progress);
                }
            }

            public final void dispatchUploadComplete() {
                if (!isDestroyed() && !isActivityDestroyed) {
                    OrderPhotoUploadActivityNew.this.onUploadComplete();
                }
            }

            public final void dispatchUploadFailed() {
                if (!isDestroyed() && !isActivityDestroyed) {
                    OrderPhotoUploadActivityNew.this.onUploadFailed();
                }
            }

            // Uploads a waiting queue handed back by the manager; without a service the waiting
            // photos are failed and reported, the page refreshes and a rebind starts.
            public final void dispatchWaitingQueue(List<UploadPhoto> photos) {
                if (isDestroyed() || photos == null || photos.isEmpty()) {
                    return;
                }
                IOrderPhotoUploadManager remoteManager = serviceConnector.getService();
                if (remoteManager != null) {
                    uploadManager.uploadPhotos(photos, remoteManager);
                    return;
                }
                LOG.e(TAG, "onWaitingQueueReady: remoteManager is null, \u5c06\u7b49\u5f85\u961f\u5217\u6807\u8bb0\u4e3a\u5931\u8d25");
                for (UploadPhoto photo : photos) {
                    if (photo != null && photo.status == OrderPhotoUploadTaskState.STATE_WAITING) {
                        photo.status = OrderPhotoUploadTaskState.STATE_FAIL;
                        reportUploadError("\u7b49\u5f85\u961f\u5217\u4e0a\u4f20\u5931\u8d25-\u670d\u52a1\u672a\u8fde\u63a5",
                                "", "", "remoteManager is null", photo);
                    }
                }
                if (labelDataViewModel != null) {
                    labelDataViewModel.postCloseAction();
                }
                if (serviceConnector != null && !serviceConnector.isBinding()) {
                    serviceConnector.bindService();
                }
            }
        });
        // The connector reports a ready remote manager through onManagerReady.
        serviceConnector = new ZZCOrderPhotoServiceConnector(this);
        serviceConnector.setListener(new ZZCOrderPhotoServiceConnector.OnServiceConnectionListener() {
            @Override
            public void onManagerReady(IOrderPhotoUploadManager remoteManager) {
                LOG.d(TAG, "Service connected successfully");
                serviceConnector.addUploadTaskListener(uploadEventListener);
                // The upload manager keeps its own reference to the remote manager for its queue.
                uploadManager.remoteManager = remoteManager;
                // If the category is already loaded this arrival completes the pair, and setup
                // runs.
                if (category != null) {
                    onDataAndServiceReady();
                }
            }

            @Override
            public boolean isHostDestroyed() {
                return OrderPhotoUploadActivityNew.this.isDestroyed();
            }

            @Override
            public void onServiceDisconnected() {
                LOG.d(TAG, "Service disconnected");
            }
        });
    }

    /**
     * 重试当前模块的全部失败项（图片优先，其次视频）
     */
    public final void retryAllFailedInCurrentAction() {
        // Retries every failed, paused or cancelled item of the current page, queuing each label's
        // images before its videos; without category, service or a valid page it does nothing.
        if (category == null || category.actions == null || category.actions.isEmpty()) {
            return;
        }
        IOrderPhotoUploadManager remoteManager = serviceConnector.getService();
        if (remoteManager == null) {
            return;
        }
        List<UploadPhoto> retryPhotos = new ArrayList<>();
        List<Action> actions = category.actions;
        int currentItem = viewPager.getCurrentItem();
        if (currentItem < 0 || currentItem >= actions.size()) {
            return;
        }
        Action currentAction = actions.get(currentItem);
        if (currentAction == null || currentAction.labels == null) {
            return;
        }
        List<Label> currentLabels = currentAction.labels;
        int[] firstIndex = null;
        // Example: a label holding [failed video, failed image] is queued as image (index 1) then
        // video (index 0), and firstIndex becomes {page, 0, 1}; later labels follow in order.
        for (int labelIndex = 0; labelIndex < currentLabels.size(); labelIndex++) {
            Label label = currentLabels.get(labelIndex);
            if (label == null || label.photos == null) continue;
            List<Integer> imageIndexes = new ArrayList<>();
            List<Integer> videoIndexes = new ArrayList<>();
            List<UploadPhoto> photos = label.photos;
            for (int photoIndex = 0; photoIndex < photos.size(); photoIndex++) {
                UploadPhoto photo = photos.get(photoIndex);
                if (photo == null || photo.status == UploadPhoto.STATUS_ADD || photo.status == UploadPhoto.STATUS_PLACEHOLDER) continue;
                if (isRetryableStatus(photo.status)) {
                    if (photo.isVideo()) {
                        videoIndexes.add(photoIndex);
                    } else {
                        imageIndexes.add(photoIndex);
                    }
                }
            }
            for (int photoIndex : imageIndexes) {
                retryPhotos.add(photos.get(photoIndex));
                if (firstIndex == null) {
                    firstIndex = new int[]{currentItem, labelIndex, photoIndex};
                }
            }
            for (int photoIndex : videoIndexes) {
                retryPhotos.add(photos.get(photoIndex));
                if (firstIndex == null) {
                    firstIndex = new int[]{currentItem, labelIndex, photoIndex};
                }
            }
        }
        if (!retryPhotos.isEmpty()) {
            // Copied into a final local for the lambda; the scroll happens only after cleanup
            // resubmits something.
            int[] scrollIndex = firstIndex;
            cleanupAndRetryAsync(retryPhotos, remoteManager,
                    "\u9650\u5236\u91cd\u8bd5\u5931\u8d25-\u6e05\u7406\u65e7\u4efb\u52a1\u5931\u8d25",
                    resubmitted -> retryPhotosAt(scrollIndex, remoteManager, resubmitted));
            return;
        }
        // With nothing to retry the label data is only refreshed.
        if (labelDataViewModel != null) {
            labelDataViewModel.postCloseAction();
        }
    }

    /**
     * A missing extra leaves action null, which makes loadCurrentCategory skip loading.
     */
    public final void parseIntent() {
        Action extraAction = (Action) getIntent().getSerializableExtra(EXTRA_ACTION);
        action = extraAction;
        if (extraAction != null) {
            currentActionName = extraAction.actionName;
        }
    }

    /**
     * 回滚本页面持有的视频事务并清理产物
     */
    public final void rollbackVideoProcessTxn(@Nullable Uri sourceUri, @Nullable String txnId) {
        // Removes the record only if this instance owns it, then cleans up: a stored source path
        // wins over the passed URI for removing the import copy, and the output and thumbnail
        // files are deleted.
        if (TextUtils.isEmpty(txnId)) {
            return;
        }
        OrderPhotoVideoTxnStore.Txn txn = OrderPhotoVideoTxnStore.takeTxn(txnPersistence, orderId, txnId, instanceToken);
        if (txn == null) {
            LOG.d(TAG, "rollbackVideoProcessTxn: owner \u4e0d\u5339\u914d\uff0c\u5ffd\u7565");
            return;
        }
        if (!TextUtils.isEmpty(txn.sourcePath)) {
            saveVideoToGallery(Uri.fromFile(new File(txn.sourcePath)));
        } else if (sourceUri != null) {
            saveVideoToGallery(sourceUri);
        }
        if (!TextUtils.isEmpty(txn.outputPath)) {
            deleteFileQuietly(new File(txn.outputPath));
        }
        if (!TextUtils.isEmpty(txn.thumbnailPath)) {
            deleteFileQuietly(new File(txn.thumbnailPath));
        }
        // Only the busy state is reset here; callers decide whether to clear pendingVideoPhoto.
        activeTxnId = null;
        compressInFlight = false;
    }

    public final void initViewModels() {
        // Activity-scoped view models outlive recreation; the label model is given this instance
        // and the category model the order id before its LiveData is observed.
        labelDataViewModel = ViewModelProviders.of(this).get(OrderPhotoLabelDataViewModel.class);
        labelDataViewModel.reattachActivity(this);
        orderPhotoViewModel = ViewModelProviders.of(this).get(OrderPhotoViewModel.class);
        orderPhotoViewModel.orderId = orderId;
        orderPhotoViewModel.getCategoryLiveData().observe(this, this::onCategoryLoaded);
    }

    public final void saveAndGoBack() {
        saveTmpPhotos(this::goBack);
    }

    /**
     * 保存未完成的照片，跳过页面初始化时已失败的项
     */
    public final void saveTmpPhotos(Runnable backAction) {
        // Shows a saving dialog that each path below hides, directly or through the pre-add step.
        showProgressDialog(getString(R.string.order_photo_saving));
        List<UploadPhoto> photos = dataProcessor.collectValidPhotos(labels);
        if (photos == null || photos.isEmpty()) {
            hideProgressDialog();
            runOrGoBack(backAction);
            return;
        }
        // Example: 5 valid photos with 1 lacking a path and 1 whose group key failed at page open
        // give withPath 4, filteredCount 1 and toSave 3.
        List<UploadPhoto> withPath = new ArrayList<>();
        int filteredCount = 0;
        boolean hasEmptyPath = false;
        for (UploadPhoto photo : photos) {
            if (TextUtils.isEmpty(photo.path)) {
                hasEmptyPath = true;
                continue;
            }
            withPath.add(photo);
        }
        List<UploadPhoto> toSave = new ArrayList<>();
        for (UploadPhoto photo : withPath) {
            if (!initialFailedIds.contains(photo.getGroupKey())) {
                toSave.add(photo);
                continue;
            }
            filteredCount++;
        }
        if (LogUtils.isDebugEnabled()) {
            LOG.d(TAG, "saveTmpUpload: \u603b\u5171 " + withPath.size()
                    + " \u4e2a\u5f85\u4fdd\u5b58\u9879\uff0c\u8fc7\u6ee4\u6389\u521d\u59cb\u5931\u8d25\u9879 " + filteredCount
                    + " \u4e2a\uff0c\u5b9e\u9645\u9700\u8981\u4fdd\u5b58 " + toSave.size() + " \u4e2a");
        }
        // Nothing left to save and at least one photo lacked a path: a save-failed toast, then the
        // page leaves.
        if (hasEmptyPath && toSave.isEmpty()) {
            hideProgressDialog();
            showToastMessage(getString(R.string.order_photo_save_failed));
            runOrGoBack(backAction);
            return;
        }
        // Only initially failed photos remained: nothing is saved and the page leaves quietly.
        if (toSave.isEmpty()) {
            hideProgressDialog();
            LOG.d(TAG, "saveTmpUpload: \u6ca1\u6709\u9700\u8981\u4fdd\u5b58\u7684\u7167\u7247\uff08\u5df2\u8fc7\u6ee4\u6389\u6240\u6709\u521d\u59cb\u5931\u8d25\u9879\uff09");
            runOrGoBack(backAction);
            return;
        }
        // Keyed by group key in insertion order; two photos with the same key keep only the later
        // one.
        Map<String, UploadPhoto> tokenReady = new LinkedHashMap<>();
        Map<String, UploadPhoto> needToken = new LinkedHashMap<>();
        for (UploadPhoto photo : toSave) {
            String key = photo.getGroupKey();
            if (TextUtils.isEmpty(photo.token)) {
                needToken.put(key, photo);
                continue;
            }
            tokenReady.put(key, photo);
        }
        // Photos without a token get one from the server first; both groups then meet in the
        // tokenReady map for the pre-add.
        if (!needToken.isEmpty()) {
            fetchTokensThenPreAdd(needToken, tokenReady, backAction);
            return;
        }
        preAddUploadTasks(tokenReady, backAction);
    }

    /**
     * A callback's transaction counts only if it matches activeTxnId when that is set and the
     * store still lists it under this instance's token; with activeTxnId null the store alone
     * decides.
     */
    public final boolean isTxnActive(@Nullable String txnId) {
        if (TextUtils.isEmpty(txnId)) {
            return false;
        }
        if (!TextUtils.isEmpty(activeTxnId) && !TextUtils.equals(txnId, activeTxnId)) {
            return false;
        }
        return OrderPhotoVideoTxnStore.matchesStored(txnPersistence, orderId, txnId, instanceToken);
    }

    /**
     * On the last page with finishIfLast set, the page closes through onBackPressed, which runs
     * the leave checks again before goBack.
     */
    public boolean goNextStep(boolean finishIfLast) {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem < pagerHandler.getCount() - 1) {
            viewPager.setCurrentItem(currentItem + 1, true);
            return true;
        }
        if (finishIfLast) {
            onBackPressed();
        }
        return false;
    }

    /**
     * Failed, paused and cancelled count as retryable; cleanupAndRetryAsync resubmits any other
     * status as it is.
     */
    public final boolean isRetryableStatus(int status) {
        return status == OrderPhotoUploadTaskState.STATE_FAIL || status == OrderPhotoUploadTaskState.STATE_PAUSE || status == OrderPhotoUploadTaskState.STATE_CANCEL;
    }

    /**
     * Scrolls to the photo's label only when the photo belongs to the page currently shown.
     */
    public final void scrollToPhoto(UploadPhoto photo) {
        if (photo == null || pageAdapter == null) {
            return;
        }
        Action currentAction = getCurrentAction();
        if (currentAction == null) {
            return;
        }
        if (!TextUtils.equals(currentAction.actionId, photo.actionId)) {
            LOG.d(TAG, "scrollToPhoto: \u7167\u7247\u5c5e\u4e8e\u5176\u4ed6\u6a21\u5757\uff0c\u5ffd\u7565\u6eda\u52a8\u3002\u5f53\u524d\u6a21\u5757="
                    + currentAction.actionId + ", \u7167\u7247\u6240\u5c5e\u6a21\u5757=" + photo.actionId);
            return;
        }
        List<Action> actions = category.actions;
        for (int actionIndex = 0; actionIndex < actions.size(); actionIndex++) {
            Action actionItem = actions.get(actionIndex);
            if (actionItem == null || actionItem.labels == null
                    || !TextUtils.equals(actionItem.actionId, photo.actionId)) {
                continue;
            }
            List<Label> actionLabels = actionItem.labels;
            for (int labelIndex = 0; labelIndex < actionLabels.size(); labelIndex++) {
                Label label = actionLabels.get(labelIndex);
                if (label != null && TextUtils.equals(label.labelId, photo.labelId)) {
                    // Photo index 0: the scroll targets the label, not the photo itself.
                    pageAdapter.scrollToPage(actionIndex, labelIndex, 0);
                    LOG.d(TAG, "scrollToPhoto: actionIndex=" + actionIndex + ", labelIndex=" + labelIndex);
                    return;
                }
            }
        }
    }

    /**
     * Applies the exit animation after finishing.
     */
    @Override
    public void finish() {
        super.finish();
        DisplayAnimUtils.applyFinishAnim(this);
    }

    /**
     * Retry precondition: the normalized path must point to an existing non-empty file.
     */
    public final boolean checkPhotoFileReady(@Nullable UploadPhoto photo) {
        if (photo == null || TextUtils.isEmpty(photo.path)) {
            return false;
        }
        String path = normalizePath(photo.path);
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0L;
    }

    /**
     * Returns false on the first page without moving.
     */
    public boolean goPreStep() {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem > 0) {
            viewPager.setCurrentItem(currentItem - 1, true);
            return true;
        }
        return false;
    }

    /**
     * Fixed title used in the tracking page properties.
     */
    @Override
    public CharSequence getPageTitle(Context context) {
        return "\u62cd\u7167\u52a9\u624b-\u4e0a\u4f20\u9875";
    }

    /**
     * Page properties for the tracker with a route URI carrying the order, category and action
     * ids; with no action the ids are empty.
     */
    @Override
    public JSONObject getTrackProperties() {
        Action currentAction = this.action;
        String categoryId = currentAction != null ? currentAction.categoryId : "";
        String actionId = currentAction != null ? currentAction.actionId : "";
        return SATracker.page().objModule("unknown")
                .url(new Uri.Builder().scheme("zentafen").authority("native.to").path("/order/photo/category")
                        .appendQueryParameter("orderId", orderId).appendQueryParameter("categoryId", categoryId)
                        .appendQueryParameter("actionId", actionId).build().toString())
                .title(getPageTitle(this).toString()).build();
    }

    /**
     * 当前模块有失败项时弹出处理提示
     */
    public final boolean showUploadFailedDialog(Runnable backAction) {
        // Returns false when the current page has no failed item, letting the caller go on;
        // otherwise scrolls to the first failed photo and shows a handle-later or retry-now
        // dialog.
        Action currentAction = getCurrentAction();
        if (currentAction == null || currentAction.labels == null || currentAction.labels.isEmpty()) {
            return false;
        }
        int[] index = findFirstFailedPhotoIndex(currentAction, viewPager.getCurrentItem());
        if (index == null) {
            return false;
        }
        if (pageAdapter != null) {
            pageAdapter.scrollToPage(index[0], index[1], index[2]);
        }
        AlertDialog dialog = new AlertDialog(this);
        dialog.setTitleWithIcon(getString(R.string.order_photo_dialog_title_tip), 17, null, false);
        // Message rect: 15 dp left, right and bottom, 8 dp top.
        int vertical = SizeUtils.dp2px(8.0F);
        int horizontal = SizeUtils.dp2px(15.0F);
        dialog.setMessageFull(getString(R.string.order_photo_upload_failed_tip), 17, 16.0F,
                ContextCompat.getColor(this, R.color.textColor_28), new Rect(horizontal, vertical, horizontal, horizontal));
        dialog.setNegativeButton(getString(R.string.order_photo_handle_later),
                view -> onHandleLaterClicked(dialog, backAction, view));
        dialog.setPositiveButton(getString(R.string.order_photo_retry_now), view -> onRetryNowClicked(dialog, view));
        dialog.show();
        return true;
    }

    /**
     * Busy while compression runs in this instance or while any transaction for this order is
     * stored, including one left by an earlier instance.
     */
    public final boolean isVideoProcessing() {
        if (compressInFlight) {
            return true;
        }
        return hasActiveVideoTxn();
    }

    /**
     * Asks whether to keep running uploads: keep stops and saves them, drop cancels their records;
     * both then run the back action.
     */
    public final void showUploadingReserveDialog(Runnable backAction) {
        AlertDialog dialog = new AlertDialog(this);
        dialog.setTitle(null);
        // Message rect: 15 dp on the sides, 25 dp top and bottom.
        int vertical = SizeUtils.dp2px(25.0F);
        int horizontal = SizeUtils.dp2px(15.0F);
        dialog.setMessageFull(getString(R.string.order_photo_uploading_reserve_tip), 17, 16.0F,
                ContextCompat.getColor(this, R.color.textColor_28), new Rect(horizontal, vertical, horizontal, vertical));
        dialog.setNegativeButton(getString(R.string.order_photo_dialog_no_reserve),
                view -> onNoReserveClicked(dialog, backAction, view));
        dialog.setPositiveButton(getString(R.string.order_photo_dialog_reserve),
                view -> onReserveClicked(dialog, backAction, view));
        dialog.show();
    }

    /**
     * Passes the view's current bottom margin, with 0 as its default, to the insets helper.
     */
    public final void applySystemBarInsets(View view) {
        SystemBarInsetsUtils.applyBottomMarginInsets(view, SystemBarInsetsUtils.getBottomMargin(view, 0));
    }

    public final boolean hasActiveVideoTxn() {
        return OrderPhotoVideoTxnStore.exists(txnPersistence, orderId);
    }

    /**
     * 复制一份 pending 视频照片，复制失败时返回原对象
     */
    @Nullable
    public final UploadPhoto snapshotPendingVideoPhoto() {
        // Deep copy through a JSON round trip, so the stored payload is independent of later edits
        // to pendingVideoPhoto.
        UploadPhoto pending = pendingVideoPhoto;
        if (pending == null) {
            return null;
        }
        try {
            return GsonUtils.fromJson(GsonUtils.toJson(pending), UploadPhoto.class);
        } catch (Exception e) {
            LOG.e(TAG, "snapshot pending video photo \u5931\u8d25", e);
            return pendingVideoPhoto;
        }
    }

    /**
     * 进程被杀后首次打开时，将中断的上传/导入任务标记为失败
     */
    public final void applyKillFailOver() {
        // Marks interrupted photos failed in two passes: all photos in the labels through the
        // coordinator, then the photos matching the ids the import store still lists as pending
        // acks; markPhotoAsFailed leaves success, failed, add and placeholder items unchanged.
        OrderPhotoKillFailOverCoordinator.UploadTaskMutator mutator = this::markPhotoAsFailed;
        OrderPhotoKillFailOverCoordinator.mutateAllPhotos(labels, mutator);
        if (labelDataViewModel != null) {
            ArrayList<String> pendingImportIds = OrderPhotoImportTxnStore.getPendingAcks(labelDataViewModel.buildTxn());
            OrderPhotoKillFailOverCoordinator.mutatePhotosByIds(labels, pendingImportIds, mutator);
        }
        refreshLabelData();
    }

    /**
     * Uploads the single resubmitted photo, or nothing when cleanup rejected it.
     */
    public final void onSingleRetryCleanup(IOrderPhotoUploadManager remoteManager, List<UploadPhoto> photos) {
        if (!photos.isEmpty()) {
            uploadManager.uploadSinglePhoto(photos.get(0), remoteManager);
        }
    }

    public final void startAlbumVideoCompress(@NonNull Uri sourceUri, @NonNull String outputPath,
                                              @Nullable String outputFileName, boolean needCompress,
                                              @Nullable String watermarkAddress, @NonNull String txnId,
                                              @NonNull UploadPhoto photo) {
        // Entry for both a new and a restarted compression; a stale id is ignored.
        if (!isTxnActive(txnId)) {
            LOG.d(TAG, "startAlbumVideoCompress: txn \u4e0d\u5339\u914d\uff0c\u5ffd\u7565 txnId=" + txnId);
            return;
        }
        LOG.d(TAG, "\u5f00\u59cb\u5904\u7406\u76f8\u518c\u89c6\u9891, needCompress=" + needCompress + ", output="
                + outputPath + ", txnId=" + txnId);
        // Without a given name the output file's own name is used for the gallery copy.
        String fileName = TextUtils.isEmpty(outputFileName) ? new File(outputPath).getName() : outputFileName;
        // Marked busy before compression starts, so isVideoProcessing blocks new videos at once.
        compressInFlight = true;
        showProgressDialog(getString(needCompress ? R.string.video_compressing : R.string.video_processing));
        if (videoCompressor == null) {
            videoCompressor = new VideoCompressor(this);
        }
        videoCompressor.setWatermarkAddress(watermarkAddress);
        // The third argument is the inverse of needCompress.
        videoCompressor.compress(sourceUri, outputPath, !needCompress, new VideoCompressor.CompressListener() {
            // Runs on the UI thread: clears the busy flag, then for a still-current transaction
            // rolls it back and, on a live page, hides the dialog, toasts and sends the slot photo
            // back.
            public final void handleFailure(String failedTxnId, Uri failedSourceUri, UploadPhoto failedPhoto) {
                compressInFlight = false;
                if (!isTxnActive(failedTxnId)) {
                    LOG.d(TAG, "\u538b\u7f29\u5931\u8d25\u56de\u8c03 txn \u4e0d\u5339\u914d\uff0c\u5ffd\u7565");
                    return;
                }
                rollbackVideoProcessTxn(failedSourceUri, failedTxnId);
                if (!isDestroyed() && !isActivityDestroyed) {
                    hideProgressDialog();
                    ToastUtils.showShort(getString(R.string.video_process_failed));
                    publishPhotoLabel(failedPhoto);
                    if (isTxnActive(failedTxnId)) {
                        pendingVideoPhoto = null;
                        activeTxnId = null;
                    }
                    return;
                }
                LOG.d(TAG, "Activity\u5df2\u9500\u6bc1\uff0c\u5ffd\u7565\u89c6\u9891\u5904\u7406\u5931\u8d25\u56de\u8c03");
            }

            // Runs on the UI thread after the stage moved to thumbnail: copies the output to the
            // gallery and continues with source cleanup and handoff; if the page is gone the
            // record stays at the thumbnail stage for recovery.
            public final void handleSuccess(String doneTxnId, String doneOutputPath, String doneFileName,
                                            Uri doneSourceUri, UploadPhoto donePhoto) {
                if (!isTxnActive(doneTxnId)) {
                    LOG.d(TAG, "\u538b\u7f29\u6210\u529f UI \u56de\u8c03 txn \u4e0d\u5339\u914d\uff0c\u5ffd\u7565");
                    return;
                }
                if (!isDestroyed() && !isActivityDestroyed) {
                    VideoFileUtils.copyToGallery(OrderPhotoUploadActivityNew.this, doneOutputPath, doneFileName);
                    hideProgressDialog();
                    finishAlbumVideoAfterCompress(doneOutputPath, doneSourceUri, doneTxnId, donePhoto);
                    return;
                }
                LOG.d(TAG, "Activity\u5df2\u9500\u6bc1\uff0c\u4fdd\u7559\u89c6\u9891\u4e8b\u52a1\u4ee5\u4fbf\u6062\u590d\u540e\u7eed\u7f29\u7565\u56fe/\u5165\u961f");
            }

            @Override
            public void onStart() {
                LOG.d(TAG, "\u89c6\u9891\u5904\u7406\u5f00\u59cb txnId=" + txnId);
            }

            // Compressor success: output for a transaction that is no longer current is deleted;
            // otherwise the stage moves to thumbnail before anything else, so recovery finds the
            // output marked complete, and only then is the UI step posted.
            @Override
            public void onSuccess(String resultPath) {
                LOG.d(TAG, "\u89c6\u9891\u5904\u7406\u6210\u529f: " + resultPath + ", txnId=" + txnId);
                if (!isTxnActive(txnId)) {
                    LOG.d(TAG, "\u538b\u7f29\u6210\u529f\u56de\u8c03 txn \u4e0d\u5339\u914d\uff0c\u5ffd\u7565");
                    deleteFileQuietly(new File(resultPath));
                    return;
                }
                if (!updateTxnStage(txnId, TXN_TYPE_THUMBNAIL)) {
                    LOG.d(TAG, "\u538b\u7f29\u6210\u529f\u4f46 owner \u5df2\u53d8\u66f4\uff0c\u4e22\u5f03\u65e7 attempt \u8f93\u51fa");
                    deleteFileQuietly(new File(resultPath));
                    compressInFlight = false;
                    return;
                }
                compressInFlight = false;
                runOnUiThread(() -> handleSuccess(txnId, resultPath, fileName, sourceUri, photo));
            }

            // Failure is handled on the UI thread with the ids captured at start.
            @Override
            public void onFailure(String error) {
                LOG.e(TAG, "\u89c6\u9891\u5904\u7406\u5931\u8d25: " + error + ", txnId=" + txnId);
                runOnUiThread(() -> handleFailure(txnId, sourceUri, photo));
            }
        });
    }

    /**
     * Uploads the resubmitted photos together; an empty list does nothing.
     */
    public final void onBatchRetryCleanup(IOrderPhotoUploadManager remoteManager, List<UploadPhoto> photos) {
        if (!photos.isEmpty()) {
            uploadManager.uploadPhotos(photos, remoteManager);
        }
    }

    /**
     * Refused while any video work is busy; otherwise the slot is remembered as pending and the
     * recorder is launched with the slot's ids, returning through onActivityResult.
     */
    public void startVideoRecording(UploadPhoto photo) {
        if (photo == null) {
            LOG.e(TAG, "Photo is null for video recording");
            return;
        }
        if (isVideoProcessing()) {
            LOG.d(TAG, "startVideoRecording blocked: video process busy, compressInFlight=" + compressInFlight
                    + ", txnActive=" + hasActiveVideoTxn() + ", activeTxnId=" + activeTxnId);
            ToastUtils.showShort("\u89c6\u9891\u5904\u7406\u4e2d\uff0c\u8bf7\u7a0d\u5019");
            return;
        }
        pendingVideoPhoto = photo;
        VideoRecorderActivity.launch(this, REQUEST_VIDEO_RECORD, orderId, photo.categoryId, photo.actionId,
                photo.labelId);
    }

    /**
     * 每次新事务独立 UUID
     */
    @NonNull
    public final String newActiveTxnId() {
        // Setting activeTxnId here makes isTxnActive reject callbacks from any earlier
        // transaction.
        String id = UUID.randomUUID().toString();
        activeTxnId = id;
        return id;
    }

    /**
     * Leaves once the background cancellation ends, whatever its result; goBack moves to the main
     * thread if needed.
     */
    public final void onLocalPhotosCleared(Boolean result) {
        goBack();
    }

    /**
     * Stops the current page's waiting and uploading tasks that have a path, one binder call per
     * photo on the calling thread; failures are logged per photo and the rest continue.
     */
    public final void stopUploadingTasksBeforeSave() {
        Action currentAction = getCurrentAction();
        if (currentAction == null || currentAction.labels == null || currentAction.labels.isEmpty()) {
            LOG.d(TAG, "stopUploadingTasksBeforeSave: \u5f53\u524d\u6a21\u5757\u65e0\u6570\u636e");
            return;
        }
        IOrderPhotoUploadManager remoteManager = serviceConnector.getService();
        if (remoteManager == null) {
            LOG.e(TAG, "stopUploadingTasksBeforeSave: remoteManager is null");
            return;
        }
        List<UploadPhoto> uploadingPhotos = new ArrayList<>();
        for (Label label : currentAction.labels) {
            if (label == null || label.photos == null) continue;
            for (UploadPhoto photo : label.photos) {
                if (photo == null) continue;
                if ((photo.status == OrderPhotoUploadTaskState.STATE_UPLOADING || photo.status == OrderPhotoUploadTaskState.STATE_WAITING) && !TextUtils.isEmpty(photo.path)) {
                    uploadingPhotos.add(photo);
                }
            }
        }
        if (uploadingPhotos.isEmpty()) {
            LOG.d(TAG, "stopUploadingTasksBeforeSave: \u6ca1\u6709\u9700\u8981\u505c\u6b62\u7684\u4e0a\u4f20\u4efb\u52a1");
            return;
        }
        LOG.d(TAG, "stopUploadingTasksBeforeSave: \u51c6\u5907\u505c\u6b62 " + uploadingPhotos.size()
                + " \u4e2a\u4e0a\u4f20\u4efb\u52a1");
        for (UploadPhoto photo : uploadingPhotos) {
            try {
                OrderPhotoUploadTaskInfo info = new OrderPhotoUploadTaskInfo();
                info.mOrderId = orderId;
                info.mPhotoCategoryId = photo.categoryId;
                info.mPhotoActionId = photo.actionId;
                info.mPhotoLabelId = photo.labelId;
                info.mPhotoImportTime = photo.getImportTimeMillis();
                info.mPhotoPath = normalizePath(photo.path);
                info.mPhotoTakeName = photo.getName();
                info.mPhotoUploadId = photo.id;
                OrderPhotoUploadTablesIdFactory.buildTaskInfoRecordId(info);
                LOG.d(TAG, "\u505c\u6b62\u4e0a\u4f20\u4efb\u52a1: " + remoteManager.stopTask(info) + ", path=" + photo.path);
            } catch (Exception e) {
                LOG.e(TAG, "stopUploadingTasksBeforeSave failed for photo: " + photo.path, e);
            }
        }
    }

    public final void bindUploadService() {
        serviceConnector.bindService();
    }

    /**
     * Leaves the page whatever the pre-add result; a destroyed page does nothing here.
     */
    public final void onPreAddDone(Runnable backAction, Boolean result) {
        if (!isActivityDestroyed && !isDestroyed()) {
            hideProgressDialog();
            runOrGoBack(backAction);
        }
    }

    /**
     * Unregisters once and nulls the field, so a second call does nothing; errors are logged.
     */
    public final void unregisterNetworkReceiver() {
        try {
            NetworkStateReceiver receiver = networkReceiver;
            if (receiver != null) {
                unregisterReceiver(receiver);
                networkReceiver = null;
                LOG.d(TAG, "\u7f51\u7edc\u72b6\u6001\u76d1\u542c\u5668\u6ce8\u9500\u6210\u529f");
            }
        } catch (Exception e) {
            LOG.e(TAG, "\u6ce8\u9500\u7f51\u7edc\u72b6\u6001\u76d1\u542c\u5668\u5931\u8d25", e);
        }
    }

    /**
     * A cancelled or empty recorder result clears the pending slot and active id only when no
     * video work is busy, so a running flow keeps its state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIDEO_RECORD) {
            if (resultCode == RESULT_OK && data != null) {
                handleVideoRecordResult(data);
                return;
            }
            if (!isVideoProcessing()) {
                pendingVideoPhoto = null;
                activeTxnId = null;
            }
            return;
        }
        // Every other request code goes to the label view model; without one the result is only
        // logged.
        if (labelDataViewModel != null) {
            labelDataViewModel.onActivityResult(requestCode, resultCode, data);
            return;
        }
        LOG.d(TAG, "onActivityResult: mPhotoLabelDataViewModel is null, \u6743\u9650\u56de\u8c03\u53ef\u80fd\u4e22\u5931");
    }

    /**
     * System back runs the leave checks first, with goBack as the final step.
     */
    @Override
    public void onBackPressed() {
        checkBeforeLeave(this::goBack);
    }

    /**
     * Step clicks are tracked and then pass through the leave checks before moving.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int id = v.getId();
        if (id == R.id.preStepLayout) {
            SATracker.click().objModule("zzc_rental")
                    .objType(CATEGORY_TRACK_URL).category(currentActionName)
                    .label("\u4e0a\u4e00\u6b65\u6309\u94ae").action("click").track(v);
            checkBeforeLeave(this::onPreStepClicked);
            return;
        }
        if (id == R.id.nextStepLayout) {
            // The label is picked by comparing the button text with the complete string, since the
            // same card serves as next and complete.
            String label = ((TextView) nextStepCard.findViewById(R.id.stepTv)).getText().toString()
                    .equals(getString(R.string.common_complete)) ? "\u5b8c\u6210\u6309\u94ae" : "\u4e0b\u4e00\u6b65\u6309\u94ae";
            SATracker.click().objModule("zzc_rental")
                    .objType(CATEGORY_TRACK_URL).category(currentActionName).label(label).action("click").track(v);
            checkBeforeLeave(this::onNextStepClicked);
            return;
        }
        // The error view's retry button reloads the category.
        if (id == R.id.tv_retry) {
            loadCurrentCategory();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: persistence before any transaction access, the intent action before
        // loading, the upload components before the connector is bound, and views before the
        // category arrives and the pager is built.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_photo_upload_new);
        txnPersistence = OrderPhotoVideoTxnStore.createPersistence(this);
        applyStepButtonInsets();
        parseIntent();
        initUploadComponents();
        initViewModels();
        if (labelDataViewModel != null) {
            labelDataViewModel.restoreState(savedInstanceState, orderId);
        }
        if (labelDataViewModel != null) {
            // Pick failure codes from the label view model show a toast.
            labelDataViewModel.getProgressState().observe(this, this::onPickFailure);
        }
        initViews();
        bindUploadService();
        registerNetworkReceiver();
        loadCurrentCategory();
        if (action != null && viewPager != null) {
            SATracker.show().objModule("zzc_rental")
                    .objType(CATEGORY_TRACK_URL).category(action.actionName).label(action.actionName)
                    .action("show").track(viewPager);
        }
    }

    @Override
    public void onDestroy() {
        // Set first so background tasks and posted callbacks see the page as gone before anything
        // is torn down.
        isActivityDestroyed = true;
        unregisterNetworkReceiver();
        if (labelDataViewModel != null) {
            labelDataViewModel.getLabelEvents().removeObservers(this);
        }
        if (orderPhotoViewModel != null) {
            orderPhotoViewModel.getCategoryLiveData().removeObservers(this);
        }
        if (viewPager != null && pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
            pageChangeListener = null;
        }
        if (pagerHandler != null) {
            pagerHandler = null;
        }
        if (pageAdapter != null) {
            pageAdapter = null;
        }
        LegendSampleHolder.clearCarInspectionModel();
        if (initialFailedIds != null) {
            initialFailedIds.clear();
            initialFailedIds = null;
        }
        // Pins from cleanups still running are dropped; their completion unpins again without
        // effect.
        synchronized (inFlightPhotos) {
            inFlightPhotos.clear();
        }
        ZZCOrderPhotoServiceConnector connector = serviceConnector;
        if (connector != null) {
            connector.removeUploadTaskListener(uploadEventListener);
            connector.setListener(null);
        }
        if (uploadManager != null) {
            // The listener is cleared so the manager stops calling into this page, and unbinding
            // waits for open handoff leases.
            uploadManager.clearListener();
            if (connector != null) {
                // 待交接中的任务完成后再解绑服务
                uploadManager.runAfterLeases(() -> connector.unbind());
            }
        } else if (connector != null) {
            connector.unbind();
        }
        // The deferred unbind keeps its own reference in connector, so the field can be cleared
        // now.
        serviceConnector = null;
        compressInFlight = false;
        if (videoCompressor != null) {
            videoCompressor.release();
            videoCompressor = null;
        }
        super.onDestroy();
    }

    /**
     * Event bus delivery on a background thread; only order photo viewer events of type 1 or 7
     * delete a photo.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMediaViewerEvent(MediaViewerDataItem item) {
        if ("order_photo_viewer".equalsIgnoreCase(item.getFrom())) {
            int eventType = item.getEvent();
            if (eventType == 1 || eventType == 7) {
                deleteOrderPhoto(item);
            }
        }
    }

    /**
     * On later resumes the label model is handed this instance again.
     */
    @Override
    public void onPageResume(boolean firstResume) {
        super.onPageResume(firstResume);
        if (!firstResume && labelDataViewModel != null) {
            labelDataViewModel.reattachActivity(this);
        }
    }

    /**
     * Restores the pending slot saved below, so a recorder result arriving after recreation still
     * has a slot to fill.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            UploadPhoto saved = (UploadPhoto) savedInstanceState.getSerializable("pending_video_photo");
            if (saved != null) {
                pendingVideoPhoto = saved;
            }
        }
    }

    /**
     * Label state and the pending slot are saved before the framework saves its own state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (labelDataViewModel != null) {
            labelDataViewModel.saveState(outState);
        }
        if (pendingVideoPhoto != null) {
            outState.putSerializable("pending_video_photo", pendingVideoPhoto);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * A null category or an empty action list shows the error view; otherwise setup runs now if
     * the service is alive, or later from onManagerReady.
     */
    public final void onCategoryLoaded(Category loaded) {
        hideProgressDialog();
        category = loaded;
        if (loaded != null && loaded.actions != null && !loaded.actions.isEmpty()) {
            if (serviceConnector.isServiceAlive()) {
                onDataAndServiceReady();
            }
            return;
        }
        showErrorView();
    }

    /**
     * Refreshes only at 100; other values are only logged.
     */
    public final void onUploadProgress(int progress) {
        LOG.d(TAG, "Progress: " + progress);
        if (progress == 100) {
            refreshLabelData();
        }
    }

    /**
     * 基于 payload 构建待上传的视频照片
     */
    @NonNull
    public final UploadPhoto buildHandoffPhoto(@NonNull String path, int sourceType, @NonNull UploadPhoto payload,
                                               @NonNull String timeImport, @Nullable String thumbnailPath) {
        // Builds a fresh waiting video for the payload's slot instead of reusing the payload
        // object; its size comes from the output file when that file exists.
        UploadPhoto photo = new UploadPhoto();
        photo.orderId = orderId;
        photo.categoryId = payload.categoryId;
        photo.actionId = payload.actionId;
        photo.labelId = payload.labelId;
        photo.name = payload.name;
        photo.path = path;
        photo.status = OrderPhotoUploadTaskState.STATE_WAITING;
        photo.mediaType = UploadPhoto.MEDIA_TYPE_VIDEO;
        photo.updateFormat();
        photo.thumbnailPath = thumbnailPath;
        photo.timeImport = timeImport;
        photo.sourceType = sourceType;
        try {
            File file = new File(path);
            if (file.exists()) {
                photo.fileSize = file.length();
            }
        } catch (Exception e) {
            LOG.e(TAG, "\u8ba1\u7b97\u89c6\u9891\u6587\u4ef6\u5927\u5c0f\u5931\u8d25", e);
        }
        photo.timeShot = payload.timeShot;
        photo.address = payload.address;
        photo.latitude = payload.latitude;
        photo.longitude = payload.longitude;
        return photo;
    }

    public final void onPreStepClicked() {
        goPreStep();
    }

    /**
     * Complete style uses the blue card, white text and a centred check icon; step style uses a
     * white card, dark text and the arrow icon. Each call also sends a show event for the button.
     */
    public final void updateStepButton(CardView card, boolean isComplete, String text, String desc) {
        card.setVisibility(View.VISIBLE);
        ImageView stepIv = (ImageView) card.findViewById(R.id.stepIv);
        TextView stepTv = (TextView) card.findViewById(R.id.stepTv);
        TextView stepDescTv = (TextView) card.findViewById(R.id.stepDescTv);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) stepIv.getLayoutParams();
        if (isComplete) {
            card.setCardBackgroundColor(ContextCompat.getColor(this, R.color.zzc_blue_2871f7));
            stepTv.setTextColor(-1);
            stepIv.setImageResource(R.drawable.icon_gou_white);
            // The bias (0.5 centred, 0.25 for the arrow) is written only when it differs, avoiding
            // needless layout passes; -1 is opaque white.
            if (layoutParams.horizontalBias != 0.5F) {
                layoutParams.horizontalBias = 0.5F;
                stepIv.setLayoutParams(layoutParams);
            }
        } else {
            card.setCardBackgroundColor(-1);
            stepTv.setTextColor(ContextCompat.getColor(this, R.color.textColor_33));
            stepIv.setImageResource(R.drawable.icon_next_step);
            if (layoutParams.horizontalBias != 0.25F) {
                layoutParams.horizontalBias = 0.25F;
                stepIv.setLayoutParams(layoutParams);
            }
        }
        stepTv.setText(text);
        stepDescTv.setText(desc);
        // The description line is hidden when empty.
        stepDescTv.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
        String label = card == nextStepCard
                ? (isComplete ? "\u5b8c\u6210\u6309\u94ae" : "\u4e0b\u4e00\u6b65\u6309\u94ae")
                : "\u4e0a\u4e00\u6b65\u6309\u94ae";
        SATracker.show().objModule("zzc_rental")
                .objType(CATEGORY_TRACK_URL).category(currentActionName).label(label).action("show").track(card);
    }

    /**
     * 按列表内容补发曝光打点（每类只发一次）
     */
    public final void trackPhotoTypes(List<Label> categoryLabels) {
        // Scans all given labels for a video button, images, videos and failed items, and sends
        // each show event only while its flag is still unset.
        if (categoryLabels == null) return;

        boolean hasVideoButton = false;
        boolean hasImage = false;
        boolean hasVideo = false;
        boolean hasFailed = false;
        for (Label label : categoryLabels) {
            if (label.getMaxVideoCount() > 0) {
                hasVideoButton = true;
            }
            if (label.photos != null) {
                for (UploadPhoto photo : label.photos) {
                    // mediaType 0 counts as an image.
                    if (photo.mediaType == 0) {
                        hasImage = true;
                    }
                    if (photo.mediaType == UploadPhoto.MEDIA_TYPE_VIDEO) {
                        hasVideo = true;
                    }
                    if (photo.status == OrderPhotoUploadTaskState.STATE_FAIL) {
                        hasFailed = true;
                    }
                }
            }
        }
        if (hasVideoButton && !mVideoButtonShown) {
            trackShow("\u89c6\u9891\u6309\u94ae");
            mVideoButtonShown = true;
        }
        if (hasImage && !imageListShown) {
            trackShow("\u56fe\u7247\u5217\u8868");
            imageListShown = true;
        }
        if (hasVideo && !videoListShown) {
            trackShow("\u89c6\u9891\u5217\u8868");
            videoListShown = true;
        }
        if (hasFailed && !mUploadFailedShown) {
            trackShow("\u4e0a\u4f20\u5931\u8d25\u91cd\u8bd5");
            mUploadFailedShown = true;
        }
    }

    public final void onNextStepClicked() {
        goNextStep(true);
    }

    /**
     * Example with 3 actions: position 0 hides previous and shows next with action 1's name;
     * position 1 shows previous with action 0's name and next with action 2's; position 2 shows
     * previous with action 1's name and the complete button. A single action shows only complete.
     */
    public final void refreshStepButtons(int position) {
        if (category == null || category.actions == null) {
            return;
        }
        List<Action> actions = category.actions;
        int size = actions.size();
        if (size == 1) {
            preStepCard.setVisibility(View.GONE);
            updateStepButton(nextStepCard, true, getString(R.string.common_complete), null);
            return;
        }
        if (position == 0) {
            preStepCard.setVisibility(View.GONE);
            updateStepButton(nextStepCard, false, getString(R.string.order_photo_next_step),
                    actions.get(position + 1).actionName);
            return;
        }
        if (position == size - 1) {
            updateStepButton(preStepCard, false, getString(R.string.order_photo_pre_step),
                    actions.get(position - 1).actionName);
            updateStepButton(nextStepCard, true, getString(R.string.common_complete), null);
            return;
        }
        updateStepButton(preStepCard, false, getString(R.string.order_photo_pre_step),
                actions.get(position - 1).actionName);
        updateStepButton(nextStepCard, false, getString(R.string.order_photo_next_step),
                actions.get(position + 1).actionName);
    }

    public void refreshTrackShows() {
        trackPhotoTypes(labels);
    }

    /**
     * Null means nothing to report; code 2 shows the partial failure toast and any other code the
     * read failure toast, then the progress value is reset.
     */
    public final void onPickFailure(Integer failureCode) {
        if (failureCode == null) {
            return;
        }
        if (failureCode == 2) {
            ToastUtils.showShortRes(R.string.order_photo_pick_partial_failed);
        } else {
            ToastUtils.showShortRes(R.string.order_photo_pick_read_failed);
        }
        labelDataViewModel.resetProgress();
    }

    /**
     * Saves a copy of the owned record with the new stage under this instance's token; false means
     * another instance owns it or it is gone.
     */
    public final boolean updateTxnStage(@NonNull String txnId, @NonNull String stage) {
        OrderPhotoVideoTxnStore.Txn current = getOwnedTxn();
        if (current != null && TextUtils.equals(txnId, current.txnId)) {
            OrderPhotoVideoTxnStore.Txn updated = OrderPhotoVideoTxnStore.copyOf(current);
            updated.stage = stage;
            return OrderPhotoVideoTxnStore.saveIfMatching(txnPersistence, orderId, txnId, instanceToken, updated);
        }
        return false;
    }

    /**
     * Uploads all labels of the current page; offline it only shows an optional toast, and without
     * a service the waiting photos are failed and reported, the page refreshes and a rebind
     * starts.
     */
    public final void checkAndUploadAll(boolean showTip) {
        if (!NetworkUtils.isConnected()) {
            if (showTip) {
                showToastRes(R.string.network_no_connected);
            }
            return;
        }
        Action currentAction = getCurrentAction();
        if (currentAction != null && currentAction.labels != null && !currentAction.labels.isEmpty()) {
            IOrderPhotoUploadManager remoteManager = serviceConnector.getService();
            if (remoteManager == null) {
                LOG.e(TAG, "checkAndUploadAll: remoteManager is null, \u5c06\u5f85\u4e0a\u4f20\u4efb\u52a1\u6807\u8bb0\u4e3a\u5931\u8d25");
                for (Label label : currentAction.labels) {
                    if (label == null || label.photos == null) continue;
                    for (UploadPhoto photo : label.photos) {
                        if (photo != null && photo.status == OrderPhotoUploadTaskState.STATE_WAITING) {
                            photo.status = OrderPhotoUploadTaskState.STATE_FAIL;
                            reportUploadError("\u4e0a\u4f20\u5168\u90e8\u5931\u8d25-\u670d\u52a1\u672a\u8fde\u63a5", "", "",
                                    "remoteManager is null", photo);
                        }
                    }
                }
                if (labelDataViewModel != null) {
                    labelDataViewModel.postCloseAction();
                }
                if (serviceConnector != null && !serviceConnector.isBinding()) {
                    serviceConnector.bindService();
                }
                return;
            }
            uploadManager.uploadLabels(currentAction.labels, remoteManager);
            return;
        }
        if (showTip) {
            showToastRes(R.string.order_photo_upload_no_photo);
        }
    }

    /**
     * Finishes a cleanup: unpins, sets cleaned photos to waiting and failed ones to fail with a
     * report, hands the resubmitted photos to the callback and closes the lease even if the
     * callback throws.
     */
    @SneakyThrows
    public final void onRetryCleanupDone(List<UploadPhoto> pinned, RetryCleanupCallback callback,
                                         ZZCOrderPhotoUploadManager.DurableHandoffLease lease, String errorSource,
                                         RetryCleanupResult result) {
        synchronized (inFlightPhotos) {
            inFlightPhotos.removeAll(pinned);
        }
        // A null result still completes the callback, with an empty list.
        if (result == null) {
            try {
                callback.onCleanupComplete(new ArrayList<>());
            } finally {
                if (lease != null) lease.close();
            }
            return;
        }
        for (UploadPhoto photo : result.cleaned) {
            photo.status = OrderPhotoUploadTaskState.STATE_WAITING;
        }
        for (UploadPhoto photo : result.failed) {
            photo.status = OrderPhotoUploadTaskState.STATE_FAIL;
            // A missing source and a failed record removal get different reasons in the report.
            String reason = result.missingSource.contains(photo) ? "retry source file missing"
                    : "removeUploadTaskInfo failed or record still exists";
            reportUploadError(errorSource, "", "", reason, photo);
        }
        try {
            callback.onCleanupComplete(result.resubmitted);
        } finally {
            if (lease != null) lease.close();
        }
        // Toast and refresh only on a live page.
        if (!isActivityDestroyed && !isDestroyed()) {
            if (!result.missingSource.isEmpty()) {
                ToastUtils.showShortRes(R.string.order_photo_upload_file_missing_retry);
            }
            if (!result.cleaned.isEmpty() || !result.failed.isEmpty()) {
                if (labelDataViewModel != null) {
                    labelDataViewModel.postCloseAction();
                }
            }
        }
    }

    /**
     * 离开当前页前：有上传中的任务先询问是否保留，有失败项先提示处理
     */
    public final void checkBeforeLeave(Runnable backAction) {
        // Running uploads take priority: the keep-or-drop dialog shows and the failed dialog is
        // not checked.
        if (hasUploadingPhoto()) {
            showUploadingReserveDialog(backAction);
            return;
        }
        if (!showUploadFailedDialog(backAction) && backAction != null) {
            backAction.run();
        }
    }

    public final void refreshIfAlive() {
        if (!isDestroyed() && !isActivityDestroyed) {
            refreshLabelData();
        }
    }

    /**
     * Retryable photos are cleaned first and the first resubmitted one uploaded; other statuses
     * upload directly.
     */
    public void uploadSinglePhoto(UploadPhoto photo) {
        if (photo == null) {
            LOG.e(TAG, "Photo is null");
            return;
        }
        if (!NetworkUtils.isConnected()) {
            showToastRes(R.string.network_no_connected);
            return;
        }
        IOrderPhotoUploadManager remoteManager = serviceConnector.getService();
        if (remoteManager == null) {
            LOG.e(TAG, "Remote manager is null, \u5c06\u4efb\u52a1\u6807\u8bb0\u4e3a\u5931\u8d25");
            if (photo.status == OrderPhotoUploadTaskState.STATE_WAITING) {
                photo.status = OrderPhotoUploadTaskState.STATE_FAIL;
                reportUploadError("\u5355\u5f20\u4e0a\u4f20\u5931\u8d25-\u670d\u52a1\u672a\u8fde\u63a5", "", "",
                        "remoteManager is null", photo);
            }
            if (labelDataViewModel != null) {
                labelDataViewModel.postCloseAction();
            }
            if (serviceConnector != null && !serviceConnector.isBinding()) {
                serviceConnector.bindService();
            }
            return;
        }
        if (isRetryableStatus(photo.status)) {
            List<UploadPhoto> photos = new ArrayList<>();
            photos.add(photo);
            cleanupAndRetryAsync(photos, remoteManager,
                    "\u5355\u5f20\u91cd\u8bd5\u5931\u8d25-\u6e05\u7406\u65e7\u4efb\u52a1\u5931\u8d25",
                    resubmitted -> onSingleRetryCleanup(remoteManager, resubmitted));
            return;
        }
        uploadManager.uploadSinglePhoto(photo, remoteManager);
    }

    /**
     * Only the response that brings the counter to zero pre-adds, whichever group answers last.
     */
    public final void onTokenRequestDone(AtomicInteger pendingCount, Map<String, UploadPhoto> tokenMap,
                                         Runnable backAction) {
        if (pendingCount.decrementAndGet() == 0) {
            preAddUploadTasks(tokenMap, backAction);
        }
    }

    /**
     * Offline, waiting photos fail and are reported; online, all photos go through cleanup, which
     * passes non-retryable ones straight through, and the resubmitted ones upload together.
     */
    public void uploadPhotoList(List<UploadPhoto> photos) {
        if (photos == null || photos.isEmpty()) {
            LOG.e(TAG, "Photos is null or empty");
            return;
        }
        if (!NetworkUtils.isConnected()) {
            showToastRes(R.string.network_no_connected);
            for (UploadPhoto photo : photos) {
                if (photo != null && photo.status == OrderPhotoUploadTaskState.STATE_WAITING) {
                    photo.status = OrderPhotoUploadTaskState.STATE_FAIL;
                    reportUploadError("\u6279\u91cf\u4e0a\u4f20\u5931\u8d25-\u7f51\u7edc\u65ad\u5f00", "", "",
                            "network disconnected", photo);
                }
            }
            if (labelDataViewModel != null) {
                labelDataViewModel.postCloseAction();
            }
            return;
        }
        IOrderPhotoUploadManager remoteManager = serviceConnector.getService();
        if (remoteManager != null) {
            cleanupAndRetryAsync(photos, remoteManager,
                    "\u6279\u91cf\u91cd\u8bd5\u5931\u8d25-\u6e05\u7406\u65e7\u4efb\u52a1\u5931\u8d25",
                    resubmitted -> onBatchRetryCleanup(remoteManager, resubmitted));
            return;
        }
        LOG.e(TAG, "Remote manager is null, \u5c06\u4efb\u52a1\u6807\u8bb0\u4e3a\u5931\u8d25");
        for (UploadPhoto photo : photos) {
            if (photo != null && photo.status == OrderPhotoUploadTaskState.STATE_WAITING) {
                photo.status = OrderPhotoUploadTaskState.STATE_FAIL;
                reportUploadError("\u6279\u91cf\u4e0a\u4f20\u5931\u8d25-\u670d\u52a1\u672a\u8fde\u63a5", "", "",
                        "remoteManager is null", photo);
            }
        }
        if (labelDataViewModel != null) {
            labelDataViewModel.postCloseAction();
        }
        if (serviceConnector != null && !serviceConnector.isBinding()) {
            serviceConnector.bindService();
        }
    }

    /**
     * The manager's queue handles both cases the same way; the check only picks the log line.
     */
    public final void onRetryFailedCleanup(IOrderPhotoUploadManager remoteManager, List<UploadPhoto> photos) {
        if (photos.isEmpty()) {
            return;
        }
        if (uploadManager.isUploadingNow()) {
            LOG.d(TAG, "retryFailedPhotos: \u6709\u6b63\u5728\u4e0a\u4f20\u7684\u961f\u5217\uff0c\u6dfb\u52a0\u5230\u7b49\u5f85\u961f\u5217");
        } else {
            LOG.d(TAG, "retryFailedPhotos: \u6ca1\u6709\u6b63\u5728\u4e0a\u4f20\u7684\u961f\u5217\uff0c\u76f4\u63a5\u542f\u52a8\u4e0a\u4f20");
        }
        uploadManager.uploadPhotos(photos, remoteManager);
    }

    /**
     * 重试前删除旧的上传任务记录
     *
     * @return 是否可以继续重试
     */
    public final boolean cleanupFailedPhotoTaskBeforeRetry(UploadPhoto photo, IOrderPhotoUploadManager remoteManager) {
        // Runs on the background cleanup thread: cancels the old record and, when cancel returns
        // false, looks for the same record id in the service's full task list before deciding.
        if (photo == null || remoteManager == null) return false;
        try {
            OrderPhotoUploadTaskInfo taskInfo = new OrderPhotoUploadTaskInfo();
            taskInfo.mOrderId = orderId;
            taskInfo.mPhotoCategoryId = photo.categoryId;
            taskInfo.mPhotoActionId = photo.actionId;
            taskInfo.mPhotoLabelId = photo.labelId;
            taskInfo.mPhotoImportTime = photo.getImportTimeMillis();
            String normalizedPath = normalizePath(photo.path);
            taskInfo.mPhotoPath = normalizedPath;
            taskInfo.mPhotoTakeName = photo.getName();
            taskInfo.mPhotoUploadId = photo.id;

            // The record id is filled from the fields above and is the key matched against stored
            // tasks below.
            OrderPhotoUploadTablesIdFactory.buildTaskInfoRecordId(taskInfo);
            boolean legacyRemoveSuccess = remoteManager.cancelTask(taskInfo);

            LOG.d(TAG, "cleanupFailedPhotoTaskBeforeRetry --> " + legacyRemoveSuccess
                    + ", id=" + photo.id
                    + ", recordId=" + taskInfo.mRecordId
                    + ", normalizedPath=" + normalizedPath
                    + ", path=" + photo.path);

            if (legacyRemoveSuccess) {
                // RetryCleanupPolicy decides both paths; here it gets the successful cancel.
                return RetryCleanupPolicy.shouldCleanup(true, false, true);
            }

            // Without a record id there is nothing to match, so the retry is refused.
            if (TextUtils.isEmpty(taskInfo.mRecordId)) {
                LOG.e(TAG, "cleanupFailedPhotoTaskBeforeRetry: recordId is empty");
                return false;
            }

            // 删除返回 false 时，核对记录是否仍在数据库中
            List<OrderPhotoUploadTaskInfo> dbTasks = remoteManager.getAllTasks();
            boolean getAllTasksSuccess = dbTasks != null;
            boolean recordStillExists = false;

            // A null list is passed on as a failed listing; the scan stops at the first task with
            // the same record id.
            if (dbTasks != null) {
                for (OrderPhotoUploadTaskInfo task : dbTasks) {
                    if (task != null && TextUtils.equals(taskInfo.mRecordId, task.mRecordId)) {
                        recordStillExists = true;
                        break;
                    }
                }
            }

            boolean finalResult = RetryCleanupPolicy.shouldCleanup(false, getAllTasksSuccess, recordStillExists);
            LOG.d(TAG, "cleanupFailedPhotoTaskBeforeRetry verify after false removal: canProceed=" + finalResult
                    + ", recordStillExists=" + recordStillExists
                    + ", recordId=" + taskInfo.mRecordId);
            return finalResult;
        } catch (RemoteException e) {
            LOG.e(TAG, "cleanupFailedPhotoTaskBeforeRetry --> RemoteException: \u670d\u52a1\u5f02\u5e38", e);
            return false;
        } catch (Exception e) {
            LOG.e(TAG, "cleanupFailedPhotoTaskBeforeRetry --> Exception", e);
            return false;
        }
    }

    /**
     * Scrolls to the first retried item when known, then uploads the resubmitted photos.
     */
    public final void retryPhotosAt(int[] firstIndex, IOrderPhotoUploadManager remoteManager, List<UploadPhoto> photos) {
        if (photos.isEmpty()) return;
        if (firstIndex != null && pageAdapter != null) {
            pageAdapter.scrollToPage(firstIndex[0], firstIndex[1], firstIndex[2]);
        }
        uploadManager.uploadPhotos(photos, remoteManager);
    }

    /**
     * 清理本地照片：移除没有路径的照片，删除有路径照片的上传任务后返回
     */
    public final void cleanupEmptyPhotos() {
        // Leaves at once without labels or service.
        if (labels == null || labels.isEmpty()) {
            goBack();
            return;
        }

        IOrderPhotoUploadManager remoteManager = serviceConnector.getService();
        if (remoteManager == null) {
            goBack();
            return;
        }

        List<UploadPhoto> photosToCancel = new ArrayList<>();

        for (Label label : labels) {
            if (label == null || label.photos == null) continue;

            List<UploadPhoto> emptyPhotos = new ArrayList<>();
            for (UploadPhoto photo : label.photos) {
                if (photo == null) continue;
                // Add and placeholder slots stay; photos with a path get their task cancelled;
                // pathless photos that did not succeed are removed from their label.
                if (photo.status == UploadPhoto.STATUS_ADD || photo.status == UploadPhoto.STATUS_PLACEHOLDER) continue;
                if (!TextUtils.isEmpty(photo.path)) {
                    photosToCancel.add(photo);
                    continue;
                }
                if (photo.status != OrderPhotoUploadTaskState.STATE_SUCCESS) {
                    emptyPhotos.add(photo);
                }
            }
            if (!emptyPhotos.isEmpty()) label.photos.removeAll(emptyPhotos);
        }

        if (photosToCancel.isEmpty()) {
            goBack();
            return;
        }

        // Cancellation runs on a background task and the page leaves when it ends.
        Task.builderOf(new Task<Boolean>() {
            @Override
            public Boolean doInBackground() {
                for (UploadPhoto photo : photosToCancel) {
                    try {
                        OrderPhotoUploadTaskInfo info = new OrderPhotoUploadTaskInfo();
                        info.mOrderId = orderId;
                        info.mPhotoCategoryId = photo.categoryId;
                        info.mPhotoActionId = photo.actionId;
                        info.mPhotoLabelId = photo.labelId;
                        info.mPhotoImportTime = photo.getImportTimeMillis();
                        info.mPhotoPath = normalizePath(photo.path);
                        info.mPhotoUploadId = photo.id;
                        remoteManager.cancelTask(info);
                    } catch (Exception e) {
                        LOG.e(TAG, "clearLocalPhotos failed", e);
                    }
                }
                return Boolean.TRUE;
            }
        }).setResultCallback((IResultCallback<Boolean>) result -> onLocalPhotosCleared(result)).build().schedule();
    }

    public final void onRetryNowClicked(AlertDialog dialog, View view) {
        dialog.dismiss();
        retryFailedPhotos();
    }

    /**
     * Cancels the current page's waiting and uploading records that have a path on a background
     * task; the task yields whether at least one was removed.
     */
    public final void clearUploadingPhotosFromDatabase() {
        Action currentAction = getCurrentAction();
        if (currentAction == null || currentAction.labels == null || currentAction.labels.isEmpty()) {
            LOG.d(TAG, "clearUploadingPhotosFromDatabase: \u5f53\u524d\u6a21\u5757\u65e0\u6570\u636e");
            return;
        }
        IOrderPhotoUploadManager remoteManager = serviceConnector.getService();
        if (remoteManager == null) {
            LOG.e(TAG, "clearUploadingPhotosFromDatabase: remoteManager is null");
            return;
        }
        List<UploadPhoto> uploadingPhotos = new ArrayList<>();
        for (Label label : currentAction.labels) {
            if (label == null || label.photos == null) continue;
            for (UploadPhoto photo : label.photos) {
                if (photo == null) continue;
                if ((photo.status == OrderPhotoUploadTaskState.STATE_UPLOADING || photo.status == OrderPhotoUploadTaskState.STATE_WAITING) && !TextUtils.isEmpty(photo.path)) {
                    uploadingPhotos.add(photo);
                }
            }
        }
        if (uploadingPhotos.isEmpty()) {
            LOG.d(TAG, "clearUploadingPhotosFromDatabase: \u6ca1\u6709\u9700\u8981\u6e05\u7406\u7684\u4e0a\u4f20\u4efb\u52a1");
            return;
        }
        LOG.d(TAG, "clearUploadingPhotosFromDatabase: \u51c6\u5907\u6e05\u7406 " + uploadingPhotos.size()
                + " \u4e2a\u4e0a\u4f20\u4efb\u52a1");
        Task.builderOf(new Task<Boolean>() {
            @Override
            public Boolean doInBackground() {
                int removedCount = 0;
                for (UploadPhoto photo : uploadingPhotos) {
                    try {
                        OrderPhotoUploadTaskInfo info = new OrderPhotoUploadTaskInfo();
                        info.mOrderId = orderId;
                        info.mPhotoCategoryId = photo.categoryId;
                        info.mPhotoActionId = photo.actionId;
                        info.mPhotoLabelId = photo.labelId;
                        info.mPhotoImportTime = photo.getImportTimeMillis();
                        info.mPhotoPath = normalizePath(photo.path);
                        info.mPhotoTakeName = photo.getName();
                        info.mPhotoUploadId = photo.id;
                        OrderPhotoUploadTablesIdFactory.buildTaskInfoRecordId(info);
                        boolean removed = remoteManager.cancelTask(info);
                        if (removed) {
                            removedCount++;
                        }
                        LOG.d(TAG, "\u6e05\u7406\u4e0a\u4f20\u4efb\u52a1: " + removed + ", path=" + photo.path);
                    } catch (Exception e) {
                        LOG.e(TAG, "clearUploadingPhotos failed for photo: " + photo.path, e);
                    }
                }
                LOG.d(TAG, "clearUploadingPhotosFromDatabase \u5b8c\u6210: \u6210\u529f\u6e05\u7406 " + removedCount + "/"
                        + uploadingPhotos.size() + " \u4e2a\u4efb\u52a1");
                return removedCount > 0;
            }
        }).build().schedule();
    }

    public final void onHandleLaterClicked(AlertDialog dialog, Runnable backAction, View view) {
        dialog.dismiss();
        handleLaterForFailedPhotos(backAction);
    }

    /**
     * Receives the photos that may be uploaded after cleanup, possibly an empty list;
     * cleanupAndRetryAsync calls it once on each of its paths.
     */
    public interface RetryCleanupCallback {
        void onCleanupComplete(List<UploadPhoto> resubmitted);
    }

    /**
     * Buckets filled by the background cleanup; a photo can sit in several, e.g. cleaned photos
     * are also in resubmitted and missing-source photos also in failed.
     */
    public static final class RetryCleanupResult {
        // 可重新提交的照片
        public final List<UploadPhoto> resubmitted = new ArrayList<>();
        // 旧任务已清理的照片
        public final List<UploadPhoto> cleaned = new ArrayList<>();
        // 清理失败、保持失败状态的照片
        public final List<UploadPhoto> failed = new ArrayList<>();
        // 源文件缺失的照片
        public final List<UploadPhoto> missingSource = new ArrayList<>();
    }
}
