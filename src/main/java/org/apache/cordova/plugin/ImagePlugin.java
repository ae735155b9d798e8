/*
 * Implements a Cordova plugin with four actions: open an image viewer, pick and compress images,
 * save a base64 or URL image to the album, and capture the whole WebView into the album. Image
 * picking runs as a persisted transaction. The chooser callback reserves and activates a txn in
 * ImagePickerTxnStore, and a worker copies the sources to local files (phase 1), compresses them
 * (phase 2) and marks a terminal result (phase 3). A delivery gate then reserves, sends,
 * acknowledges and releases that result through the current JS callback. The callback context, its
 * generation counter, mTxnId and mTxnOwnerAttempt are shared across threads under
 * mImagePickerLifecycleLock, and delivery steps compare a captured snapshot of them with the
 * current values before sending. Owner and process tokens let a recreated plugin, or one restored
 * from saved state, claim the persisted txn and resume it.
 */
package org.apache.cordova.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.zentaFen.R;
import com.zentaFen.feature.imageviewer.PhotosBrowserPluginActivity;
import com.zentaFen.tool.image.PickedMediaFileStore;
import com.zentaFen.view.dialog.ZZCProgressDialog;
import com.calneno.common.tool.filesys.PictureChooser;
import com.calneno.common.tool.image.CompressOptions;
import com.calneno.common.tool.image.ImageCompressExecutor;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.AppDirUtils;
import com.calneno.common.util.DisplayAnimUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.image.ImageInfo;
import com.calneno.common.util.image.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;

/* 图片基础功能插件：打开图片预览、图片选择、保存图片至相册[base64, url]、webview截图保存至相册
 */
public class ImagePlugin extends BasePlugin implements PictureChooser.MultiPictureListener2 {
    /**
     * Prefix handed to the chooser's save and restore calls, so the chooser's entries share the
     * plugin's Bundle without clashing with the STATE_* keys below.
     */
    private static final String PICKER_STATE_PREFIX = "imagePlugin.";
    private static final String ACTION_SAVE_TO_ALBUM = "base_saveToAlbum";
    private static final String ACTION_SAVE_WEB_SCREENSHOT_TO_ALBUM = "base_saveWebScreenshotToAlbum";
    private static final String WEB_SCREENSHOT_LOG_TAG = "ZZCWebScreenshot";
    /**
     * Used when the screenshot call passes no scale, and as the fallback density when the given
     * scale is zero, negative, NaN or infinite.
     */
    private static final float DEFAULT_WEB_SCREENSHOT_SCALE = 1f;
    /**
     * Prefix passed to saveBitmapWithPrefix so screenshot files are named apart from the "base64"
     * and "url" saves.
     */
    private static final String LABEL_WEBVIEW = "webview";
    /**
     * Bundle keys written by onSaveInstanceState and read back by onRestoreStateForActivityResult;
     * the two methods must use the same keys and types.
     */
    private static final String STATE_WAITING_PICKER = "waitingForPicker";
    private static final String STATE_PICKER_FROM = "imagePickerFrom";
    /**
     * Written only when a persisted txn exists whose id equals mTxnId; its presence sends restore
     * down the txn-recovery branch instead of the chooser branch.
     */
    private static final String STATE_ACTIVE_TXN_ID = "activeImagePickerTxnId";
    private static final String STATE_COMPRESS_MAX_HEIGHT = "compressMaxHeight";
    private static final String STATE_COMPRESS_MAX_WIDTH = "compressMaxWidth";
    private static final String STATE_COMPRESS_EXPECT_QUALITY = "compressExpectQuality";
    private static final String STATE_COMPRESS_HAS_EXPECT_SIZE = "compressHasExpectSize";
    /**
     * Stored as a long but cast back to int on restore, because CompressOptions.setMaxBytes takes
     * an int here.
     */
    private static final String STATE_COMPRESS_EXPECT_SIZE = "compressExpectSize";
    /**
     * Static, so it is generated once per class load: every plugin instance in one process shares
     * it and a new process gets a new one. It goes with every store call so the store can tell
     * ownership left by an earlier process apart from live ownership.
     */
    private static final String PROCESS_TOKEN = UUID.randomUUID().toString();

    /**
     * Set on the UI thread right before the chooser opens and cleared on success or cancel.
     * onSaveInstanceState saves chooser state only when this flag and the chooser's own flag are
     * both true.
     */
    private boolean mWaitingForPicker;//是否正在等待选择图片
    /**
     * A value of 1 opens getPictures; any other value, including the default 0, opens the custom
     * album.
     */
    private int mPickerFrom;//选择图片来源
    /**
     * Created lazily by getPictureChooser, or rebuilt and rebound to this plugin when state is
     * restored for an activity result.
     */
    private com.zentaFen.tool.image.PictureChooser mPictureChooser;//现在的图片选择工具类
    /**
     * Settings for the next txn. They are copied into the txn at reserve time; the worker later
     * reads them back from the txn, not from here.
     */
    private CompressOptions mOptions;//图片压缩配置
    /**
     * True when the caller gave a byte limit (argument 5). Wherever options are rebuilt with this
     * true, quality is forced to 0 so the byte target governs compression.
     */
    private boolean mCompressHasExpectSize;

    /**
     * Created on the first screenshot and reused afterwards; hide treats a null or non-showing
     * dialog as nothing to do.
     */
    private ZZCProgressDialog mWebScreenshotProgressDialog;

    //图片选择回调context
    private CallbackContext mImagePickerCallbackContext;
    /**
     * True when the callback was installed by a recovery path. Such callbacks are answered with
     * success() rather than listener(), and terminal results are not split into continued parts
     * for them.
     */
    private boolean mImagePickerRecoveryCallback;
    /**
     * Guards the callback identity fields and recovery coordinator state.
     * closeMissingPendingImagePickerRecoveryIfCurrent takes this lock and then the plugin monitor,
     * so any new code needing both must take them in that order.
     */
    private final Object mImagePickerLifecycleLock = new Object();

    /**
     * True while the installed callback may still receive a picker result.
     * disableImagePickerDeliveryLocked clears it after the final message, so late senders find
     * delivery closed.
     */
    private volatile boolean mDeliverCurrentTxn;
    /**
     * Set once in onDestroy and never cleared; volatile because the UI thread and workers also
     * read it outside the lock.
     */
    private volatile boolean mDestroyed;
    /**
     * Bumped on every install so a worker that captured an older generation detects replacement,
     * even when the same CallbackContext object is installed again.
     */
    private long mImagePickerCallbackGeneration;
    /**
     * Id of the txn this instance drives, or null when it has none. finishTxnWorker and
     * resetFinishedTxn act only when their txn id still equals this value.
     */
    private volatile String mTxnId;
    /**
     * Attempt number the store assigned with the txn; together with mTxnOwnerToken and
     * PROCESS_TOKEN it names the owner in every IfOwned store call.
     */
    private volatile long mTxnOwnerAttempt;
    /**
     * Dispatches terminal deliveries and remembers which reservations are still being delivered in
     * this process, so reserveImagePickerTerminal does not release one of them.
     */
    private final ImagePickerDeliveryGate mImagePickerDeliveries = new ImagePickerDeliveryGate();
    /**
     * Holds recovery callbacks that arrive while a delivery is bound. deferReplacement queues one,
     * and finish(reservationId) hands it back for resumption once that delivery ends.
     */
    private final ImagePickerDeliveryGate.PendingRecoveryCoordinator<ImagePickerPendingRecovery> mImagePickerRecoveryCoordinator
            = new ImagePickerDeliveryGate.PendingRecoveryCoordinator<>();
    /**
     * Runs the txn worker through start and finish; finishTxnWorker and resetFinishedTxn call
     * finish only for the current txn.
     */
    private final ImagePickerDeliveryGate.WorkerCoordinator mImagePickerTxnWorker
            = new ImagePickerDeliveryGate.WorkerCoordinator();
    /**
     * Runs each durable store write under its retry key and reports SUCCESS, STALE or EXHAUSTED,
     * letting callers tell lost ownership apart from failed persistence.
     */
    private final ImagePickerDeliveryGate.DurableOperationCoordinator mImagePickerDurableOperations
            = new ImagePickerDeliveryGate.DurableOperationCoordinator();
    /**
     * Per-instance owner token; a recreated plugin gets a new one and must claim the persisted txn
     * before it can write to it.
     */
    private final String mTxnOwnerToken = UUID.randomUUID().toString();

    /**
     * Source URIs exactly as the chooser returned them, held only in memory; entry i matches
     * txn.localPaths entry i. They are handed to a recreated instance on configuration change and
     * dropped once every source is copied locally.
     */
    private volatile List<Uri> mTransientTxnUris;

    @Override
    public void onGetPictureSuccess(boolean isCamera, List<Uri> uris) {
        // Cleared first so a state save during the coming txn does not save chooser state for a
        // pick that has already finished.
        mWaitingForPicker = false;
        if (mPictureChooser != null) {
            mPictureChooser.clearPickerState();
        }

        // A null list from the chooser becomes empty. An empty txn then skips the compressor and
        // completes with a success holding an empty array.
        beginImagePickerTxn(uris == null ? Collections.<Uri>emptyList() : uris);
    }

    @Override
    public void onGetPictureCancel() {
        mWaitingForPicker = false;
        if (mPictureChooser != null) {
            mPictureChooser.clearPickerState();
        }
        // The cancel result runs on the delivery executor, not the chooser's thread. Its
        // holdCallback false closes delivery, so later picker results for this callback are
        // dropped.
        executeImagePickerDelivery(() ->
                sendImagePickerResult(PluginResponse.error("用户取消", null).toString(), false));
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        Context appContext = appContext();
        if (appContext != null) {
            // Drains the store's release journal before the recovery attempt below reads the
            // persisted txn.
            ImagePickerTxnStore.drainReleaseJournal(appContext);
        }
        // Claims any persisted txn left by an earlier owner and restarts its worker without a JS
        // callback. A terminal result found here is kept in the store until a later ImagePicker
        // call installs a callback to receive it.
        tryRecoverPersistedImagePickerTxn(null, null, false, false);
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, "ImageViewer")) {
            // The whole argument array is stored as JSON text under a fixed preference key before
            // the viewer activity starts. This action sends no callback result.
            SPUtils.putString("com.zentaFen.activity.mbrowser.PhotosBrowserPluginActivity", args.getBaseArgs().toString());
            cordova.getActivity().runOnUiThread(() -> {
                Intent viewIntent = PhotosBrowserPluginActivity.createIntent(cordova.getActivity(), null);
                viewIntent.putExtra("zzc.extras.imageview", true);
                cordova.getActivity().startActivity(viewIntent);
                //添加动画
                DisplayAnimUtils.startEnterAnim(cordova.getActivity());

            });
            return true;
        } else if (TextUtils.equals(action, "ImagePicker")) {
            // A persisted or still-owned txn takes priority: this call's callback is attached to
            // that txn and no chooser opens. The method returns false only when there is no such
            // txn.
            if (tryRecoverPersistedImagePickerTxn(null, callbackContext, true, false)) {
                return true;
            }

            // Argument 0 selects the source (1 = getPictures, else custom album); missing means 0.
            int from = args.isNull(0) ? 0 : args.getInt(0);
            int maxCount;
            try {
                // Missing maxLimit resolves to 9. A value such as 0 or -3 throws, and the call
                // ends with a "maxLimit invalid" error sent straight to this callback, because no
                // picker callback is installed yet.
                maxCount = resolveImagePickerMaxLimit(
                        args.isNull(1) ? null : Integer.valueOf(args.getInt(1)));
            } catch (IllegalArgumentException e) {
                executeImagePickerDelivery(() ->
                        sendCapturedImagePickerResult(callbackContext, false,
                                PluginResponse.error("maxLimit无效", null).toString(), false));
                return true;
            }
            // Options come from arguments 2 to 5; a missing height or width leaves the
            // CompressOptions default unchanged.
            CompressOptions options = new CompressOptions();

            //限制图片压缩尺寸
            if (!args.isNull(2)) {
                options.setHeight(args.getInt(2));
            }
            if (!args.isNull(3)) {
                options.setWidth(args.getInt(3));
            }
            //压缩期望质量
            options.setQuality(args.isNull(4) ? 0 : args.getInt(4));
            // A byte limit overrides the quality from argument 4: quality is reset to 0 so
            // compression aims at the size.
            if (!args.isNull(5)) {
                options.setMaxBytes(args.getInt(5));
                options.setQuality(0);
            }
            boolean showVideo = !args.isNull(6) && args.getBoolean(6);
            String appName = args.optString(7);
            String cameraPermissionTip = args.optString(8);

            // The callback and options are installed before the chooser opens. Install fails while
            // an earlier picker callback is still current or a recovery binding is active; the
            // caller then gets a "task in progress" error and the running txn keeps its options.
            if (!installFreshImagePickerCallback(callbackContext, options, !args.isNull(5))) {
                executeImagePickerDelivery(() ->
                        sendCapturedImagePickerResult(callbackContext, false,
                                PluginResponse.error("已有图片任务正在处理，请稍后重试", null).toString(), false));
                return true;
            }
            // The chooser must open on the UI thread; the mDestroyed check skips it when the
            // plugin is destroyed between execute and this post.
            cordova.getActivity().runOnUiThread(() -> {
                if (mDestroyed) {
                    return;
                }
                mWaitingForPicker = true;
                mPickerFrom = from;
                if (from == 1) {
                    getPictureChooser().getPictures(this, null, 0, maxCount, 0, this);
                } else {
                    getPictureChooser().getPicturesFromCustomAlbum(this, maxCount, 0, true, showVideo, appName, cameraPermissionTip, this);
                }
            });

            // When the callback has a listener, an immediate kept-open success tells JS the
            // request was accepted. Later results then go through listener() in
            // sendCapturedImagePickerResult.
            if (callbackContext.hasListener()) {
                PluginResponse<String> response = PluginResponse.success();
                callbackContext.success(response.toString(), true);
            }
            return true;
        } else if (TextUtils.equals(action, ACTION_SAVE_TO_ALBUM)) {
            //入参：type(base64 或其它), 图片地址, base64字符串
            String type = args.optString(0);
            String filePath = args.optString(1);
            String base64Data = args.optString(2);
            // For "base64", argument 2 is decoded to a bitmap; a failed decode reaches saveToAlbum
            // as null and yields result type 2.
            if (TextUtils.equals(type, "base64")) {
                saveToAlbum(callbackContext,ImageUtils.base64ToBitmap(base64Data), "base64");
            } else if (TextUtils.isEmpty(filePath)) {
                success(action, genCallbackDataForSave(3, null));
            } else {
                // Glide's get() blocks its thread until the full-size bitmap loads, and Glide
                // refuses it on the main thread, so the load runs on the thread pool.
                cordova.getThreadPool().execute(() -> {
                    try {
                        Bitmap bitmap = Glide.with(cordova.getActivity())
                                .asBitmap()
                                .load(filePath)
                                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .get();
                        saveToAlbum(callbackContext, bitmap, "url");
                    } catch (InterruptedException e) {
                        callbackContext.success(genCallbackDataForSave(2, null));
                    } catch (ExecutionException e) {
                        callbackContext.success(genCallbackDataForSave(2, null));
                    }
                });
            }
            return true;
        } else if (TextUtils.equals(action, ACTION_SAVE_WEB_SCREENSHOT_TO_ALBUM)) {
            // A missing scale means 1. A non-numeric value comes through optDouble as NaN, which
            // the segment-height step later treats as 1.
            float scale = args.isNull(0) ? DEFAULT_WEB_SCREENSHOT_SCALE : (float) args.optDouble(0);
            // The request id is the caller's argument 1 or, when that is empty, "native-" plus the
            // callback id; it is used only in log prefixes.
            String requestId = resolveWebScreenshotRequestId(args.optString(1), callbackContext.getCallbackId());
            LOG.d(WEB_SCREENSHOT_LOG_TAG, logPrefix(requestId) + "NATIVE_EXEC scale=" + scale
                    + ", callbackId=" + callbackContext.getCallbackId());
            //保存截图
            saveWebScreenshotToAlbum(callbackContext, scale, requestId);
            return true;
        } else {
            return super.execute(action, args, callbackContext);
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        // Read once into a local so the waiting check and the later savePickerState call use the
        // same chooser.
        com.zentaFen.tool.image.PictureChooser chooser = mPictureChooser;
        boolean waiting = mWaitingForPicker
                && chooser != null && chooser.isWaitingForPicker();
        Context appContext = appContext();
        String txnId = mTxnId;
        // The store is read only when this instance has a txn id, and the result is kept only when
        // its id matches. A txn held under another id is not saved into this instance's state.
        ImagePickerTxnStore.Txn txn = appContext == null || TextUtils.isEmpty(txnId)
                ? null : ImagePickerTxnStore.load(appContext);
        if (txn != null && !txnId.equals(txn.txnId)) {
            txn = null;
        }
        // Returning null means nothing to restore. A later restore then receives null state and
        // reports that processing state has expired.
        if (!waiting && txn == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean(STATE_WAITING_PICKER, waiting);
        bundle.putInt(STATE_PICKER_FROM, mPickerFrom);
        if (txn != null) {
            bundle.putString(STATE_ACTIVE_TXN_ID, txn.txnId);
        }
        // Options are saved even in the txn-only case, though that restore path rebuilds options
        // from the persisted txn instead.
        if (mOptions != null) {
            bundle.putInt(STATE_COMPRESS_MAX_HEIGHT, mOptions.getHeight());
            bundle.putInt(STATE_COMPRESS_MAX_WIDTH, mOptions.getWidth());
            bundle.putInt(STATE_COMPRESS_EXPECT_QUALITY, mOptions.getQuality());
            bundle.putBoolean(STATE_COMPRESS_HAS_EXPECT_SIZE, mCompressHasExpectSize);
            if (mCompressHasExpectSize) {
                bundle.putLong(STATE_COMPRESS_EXPECT_SIZE, mOptions.getMaxBytes());
            }
        }
        // Chooser state goes in under PICKER_STATE_PREFIX only while a pick is pending, matching
        // the restorePickerState call on restore.
        if (waiting) {
            chooser.savePickerState(bundle, PICKER_STATE_PREFIX);
        }
        return bundle;
    }

    @Override
    public void onRestoreStateForActivityResult(Bundle state, CallbackContext callbackContext) {
        // Without state nothing can be resumed, so the callback is installed as a recovery
        // callback just to carry the expiry error; that send also closes it.
        if (state == null) {
            installImagePickerCallback(callbackContext, true, true);
            sendImagePickerResult(PluginResponse.error("图片处理状态已失效，请重试", null).toString(), false);
            return;
        }

        // A saved txn id means the pick had already finished. Recovery claims that exact txn, and
        // if it cannot, the callback gets the expiry error.
        String txnId = state.getString(STATE_ACTIVE_TXN_ID);
        if (!TextUtils.isEmpty(txnId)) {
            if (!tryRecoverPersistedImagePickerTxn(txnId, callbackContext, true, true)) {
                installImagePickerCallback(callbackContext, true, true);
                sendImagePickerResult(PluginResponse.error("图片处理状态已失效，请重试", null).toString(), false);
            }
            return;
        }

        // Installed as a recovery callback for the chooser result still expected from the activity
        // result that follows.
        installImagePickerCallback(callbackContext, true, true);

        if (!state.getBoolean(STATE_WAITING_PICKER, false)) {
            sendImagePickerResult(PluginResponse.error("选图状态已失效，请重试", null).toString(), false);
            return;
        }

        // Options are rebuilt from the same keys onSaveInstanceState wrote; as in execute, a byte
        // limit forces quality to 0.
        mWaitingForPicker = true;
        mPickerFrom = state.getInt(STATE_PICKER_FROM, 0);
        mOptions = new CompressOptions();
        mOptions.setHeight(state.getInt(STATE_COMPRESS_MAX_HEIGHT, mOptions.getHeight()));
        mOptions.setWidth(state.getInt(STATE_COMPRESS_MAX_WIDTH, mOptions.getWidth()));
        mOptions.setQuality(state.getInt(STATE_COMPRESS_EXPECT_QUALITY, 0));
        mCompressHasExpectSize = state.getBoolean(STATE_COMPRESS_HAS_EXPECT_SIZE, false);
        if (mCompressHasExpectSize) {
            mOptions.setMaxBytes((int) state.getLong(STATE_COMPRESS_EXPECT_SIZE));
            mOptions.setQuality(0);
        }
        // A fresh chooser on the current activity, bound to this plugin and given its saved
        // pending request, so the following onActivityResult reaches a chooser that expects it.
        mPictureChooser = new com.zentaFen.tool.image.PictureChooser(cordova.getActivity());
        mPictureChooser.bindMultiListener(this);
        mPictureChooser.restorePickerState(state, PICKER_STATE_PREFIX);

        // If the restored chooser is not waiting, or has a limit of 0 or fewer items, the pick is
        // treated as cancelled. onGetPictureCancel then sends the error through the callback
        // installed above.
        if (!mPictureChooser.isWaitingForPicker() || mPictureChooser.getPendingMaxItems() <= 0) {
            mWaitingForPicker = false;
            mPictureChooser.clearPickerState();
            onGetPictureCancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (mPictureChooser != null) {
            // Only a chooser that already exists receives results; it then calls
            // onGetPictureSuccess or onGetPictureCancel on this plugin.
            mPictureChooser.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onDestroy() {
        hideWebScreenshotProgressDialog();
        Activity activity = cordova == null ? null : cordova.getActivity();
        // During a configuration change the in-memory source URIs are marked ready for handoff to
        // the recreated instance; in other cases they are cleared.
        boolean keepHandoff = activity != null && activity.isChangingConfigurations();
        String txnId;
        long ownerAttempt;
        // Under the lock, delivery is closed and the txn identity is read together, so later
        // currency checks fail and the handoff calls below use a consistent id and attempt.
        synchronized (mImagePickerLifecycleLock) {
            mDestroyed = true;
            mImagePickerRecoveryCoordinator.destroy();
            disableImagePickerDeliveryLocked();
            txnId = mTxnId;
            ownerAttempt = mTxnOwnerAttempt;
        }
        mImagePickerDeliveries.destroy();
        if (keepHandoff) {
            ImagePickerTransientUriHandoff.markHandoffReady(
                    txnId, mTxnOwnerToken, PROCESS_TOKEN, ownerAttempt);
        } else {
            ImagePickerTransientUriHandoff.clear(txnId, mTxnOwnerToken, PROCESS_TOKEN, ownerAttempt);
        }
        Context appContext = appContext();
        if (appContext != null) {
            // Gives up this instance's ownership in the store so a later instance can claim the
            // txn. A failed commit is only logged, and the handoff decision made above stands.
            boolean purgeRequested = ImagePickerTxnStore.invalidateOwner(
                    appContext, txnId, mTxnOwnerToken, PROCESS_TOKEN, ownerAttempt);
            if (!purgeRequested) {
                Log.w("ImagePickerTxn", "owner invalidation commit failed; in-process handoff retained");
            }
        }
        super.onDestroy();
    }

    private void saveToAlbum(CallbackContext callbackContext, Bitmap bitmap, String type) {
        // A null bitmap, from a failed decode or load, reports type 2.
        if (bitmap == null) {
            callbackContext.success(genCallbackDataForSave(2, null));
            return;
        }
        String savePath = ImageUtils.saveBitmapWithPrefix(cordova.getActivity().getApplicationContext(), bitmap, type);
        // An empty save path reports type 1 (no album access); otherwise type 0 with the path.
        callbackContext.success(genCallbackDataForSave(TextUtils.isEmpty(savePath) ? 1 : 0, savePath));
    }

    private void saveWebScreenshotToAlbum(CallbackContext callbackContext, float scale, String requestId) {
        // The whole capture starts on the UI thread because it reads the WebView. A failure thrown
        // here is caught at the end and reported as type 4 or 5.
        cordova.getActivity().runOnUiThread(() -> {
            try {
                View view = webView == null ? null : webView.getView();
                // The Cordova view must be an Android WebView to be captured; any other view or
                // null reports type 5.
                if (!(view instanceof WebView)) {
                    Log.e(WEB_SCREENSHOT_LOG_TAG, logPrefix(requestId) + "INVALID_WEBVIEW view="
                            + (view == null ? "null" : view.getClass().getName()));
                    sendSaveResult(callbackContext, requestId, 5, null);
                    return;
                }
                WebView androidWebView = (WebView) view;
                LOG.d(WEB_SCREENSHOT_LOG_TAG, logPrefix(requestId) + "UI_CAPTURE_START size="
                        + androidWebView.getWidth() + "x" + androidWebView.getHeight()
                        + ", contentHeight=" + androidWebView.getContentHeight()
                        + ", webScale=" + androidWebView.getScale()
                        + ", url=" + androidWebView.getUrl());
                logMemory(requestId, "BEFORE_CAPTURE", null);
                // The progress dialog appears before capture and is hidden when capture starts,
                // completes or fails. Each path that can end the capture calls hide.
                showWebScreenshotProgressDialog();
                WebViewScreenshotHelper.captureWholeWebViewAsync(
                        androidWebView,
                        scale,
                        requestId,
                        new WebViewScreenshotHelper.CaptureCallback() {
                            @Override
                            public void onCaptureStarted() {
                                hideWebScreenshotProgressDialog();
                            }

                            @Override
                            public void onCaptured(Bitmap bitmap) {
                                hideWebScreenshotProgressDialog();
                                if (bitmap == null) {
                                    Log.e(WEB_SCREENSHOT_LOG_TAG, logPrefix(requestId)
                                            + "CAPTURE_RETURNED_NULL");
                                    sendSaveResult(callbackContext, requestId, 5, null);
                                    return;
                                }
                                LOG.d(WEB_SCREENSHOT_LOG_TAG, logPrefix(requestId)
                                        + "CAPTURE_SUCCESS bitmap=" + bitmap.getWidth() + "x"
                                        + bitmap.getHeight()
                                        + ", bytes=" + bitmap.getByteCount());
                                logMemory(requestId, "AFTER_CAPTURE", bitmap);
                                // The segment height is computed here, before the hand-off to the
                                // thread pool, so the pool task does not touch the WebView.
                                int sampleSegmentHeight = resolveWebScreenshotSampleSegmentHeight(
                                        androidWebView.getHeight(), scale);
                                // Encoding and writing the bitmap to the album run on the thread
                                // pool, off the callback's thread.
                                cordova.getThreadPool().execute(() -> {
                                    String savePath = null;
                                    int saveResultType;
                                    try {
                                        logBitmapSamples(requestId, "CAPTURE_BITMAP_SAMPLE",
                                                bitmap, sampleSegmentHeight);
                                        LOG.d(WEB_SCREENSHOT_LOG_TAG, logPrefix(requestId)
                                                + "ALBUM_SAVE_START");
                                        savePath = ImageUtils.saveBitmapWithPrefix(
                                                cordova.getActivity().getApplicationContext(),
                                                bitmap,
                                                LABEL_WEBVIEW);
                                        saveResultType = TextUtils.isEmpty(savePath) ? 1 : 0;
                                        LOG.d(WEB_SCREENSHOT_LOG_TAG, logPrefix(requestId)
                                                + "ALBUM_SAVE_END resultType=" + saveResultType
                                                + ", path=" + savePath);
                                    } catch (Throwable throwable) {
                                        // Any throwable during save maps to type 4 for
                                        // OutOfMemoryError and type 5 for anything else.
                                        saveResultType = resolveWebScreenshotSaveErrorType(throwable);
                                        Log.e(WEB_SCREENSHOT_LOG_TAG, logPrefix(requestId)
                                                + "ALBUM_SAVE_ERROR resultType=" + saveResultType,
                                                throwable);
                                    } finally {
                                        // The bitmap is recycled whether the save succeeded or
                                        // threw. Nothing after this point reads its pixels; the
                                        // later sample logging reads the saved file instead.
                                        if (!bitmap.isRecycled()) {
                                            bitmap.recycle();
                                        }
                                    }
                                    logMemory(requestId, "AFTER_BITMAP_RECYCLE", null);
                                    // Only a successful save with a path gets its file inspected
                                    // in the log.
                                    if (saveResultType == 0 && !TextUtils.isEmpty(savePath)) {
                                        logSavedImageSamples(requestId, savePath,
                                                sampleSegmentHeight);
                                    }
                                    sendSaveResult(callbackContext, requestId, saveResultType, savePath);
                                });
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                hideWebScreenshotProgressDialog();
                                int saveResultType = resolveWebScreenshotSaveErrorType(throwable);
                                Log.e(WEB_SCREENSHOT_LOG_TAG, logPrefix(requestId)
                                        + "CAPTURE_ERROR resultType=" + saveResultType, throwable);
                                sendSaveResult(callbackContext, requestId, saveResultType, null);
                            }
                        });
            } catch (Throwable throwable) {
                hideWebScreenshotProgressDialog();
                int saveResultType = resolveWebScreenshotSaveErrorType(throwable);
                Log.e(WEB_SCREENSHOT_LOG_TAG, logPrefix(requestId)
                        + "UI_CAPTURE_ERROR resultType=" + saveResultType, throwable);
                sendSaveResult(callbackContext, requestId, saveResultType, null);
            }
        });
    }

    private void sendSaveResult(CallbackContext callbackContext, String requestId,
                                int resultType, String savePath) {
        // Type 0 shows the success toast and every other type the failure toast. The toast is
        // posted to the UI thread while the callback is sent from the caller's thread.
        int toastRes = resultType == 0 ? R.string.web_screenshot_save_success : R.string.web_screenshot_save_failed;
        cordova.getActivity().runOnUiThread(() -> ToastUtils.showShortRes(toastRes));
        String callbackData = genCallbackDataForSave(resultType, savePath);
        LOG.d(WEB_SCREENSHOT_LOG_TAG, logPrefix(requestId) + "NATIVE_CALLBACK_SEND callbackId="
                + callbackContext.getCallbackId() + ", response=" + callbackData);
        callbackContext.success(callbackData);
    }

    private void showWebScreenshotProgressDialog() {
        // The dialog is shown only for a live activity, and a showing dialog is not shown twice;
        // its message is refreshed each time.
        Activity activity = cordova == null ? null : cordova.getActivity();
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        if (mWebScreenshotProgressDialog == null) {
            mWebScreenshotProgressDialog = new ZZCProgressDialog(activity);
        }
        mWebScreenshotProgressDialog.setMessage(activity.getString(R.string.web_screenshot_processing));
        if (!mWebScreenshotProgressDialog.isShowing()) {
            mWebScreenshotProgressDialog.show();
        }
    }

    private void hideWebScreenshotProgressDialog() {
        if (mWebScreenshotProgressDialog == null || !mWebScreenshotProgressDialog.isShowing()) {
            return;
        }
        // Dismiss exceptions are ignored so hiding the dialog never stops a result from being
        // sent.
        try {
            mWebScreenshotProgressDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    private static String logPrefix(String requestId) {
        return "[" + requestId + "] ";
    }

    /**
     * Example: ("", "42") gives "native-42"; (null, null) gives "native-unknown"; ("r1", "42")
     * gives "r1".
     */
    public static String resolveWebScreenshotRequestId(String requestId, String callbackId) {
        if (requestId != null && requestId.length() > 0) {
            return requestId;
        }
        return "native-" + (TextUtils.isEmpty(callbackId) ? "unknown" : callbackId);
    }

    public static int resolveWebScreenshotSaveErrorType(Throwable error) {
        // Result types match genCallbackDataForSave: 4 is device storage full, 5 is unknown error.
        return error instanceof OutOfMemoryError ? 4 : 5;
    }

    private static int resolveWebScreenshotSampleSegmentHeight(int webViewHeight, float previousScale) {
        // The segment height is the WebView height times the scale. Example: height 800 and scale
        // 2 give 1600. Scale 0, NaN or infinity fall back to 1 and give 800, height 0 or less
        // gives 1, and a product above Integer.MAX_VALUE is clamped.
        float density = previousScale <= 0 || Float.isNaN(previousScale) || Float.isInfinite(previousScale)
                ? DEFAULT_WEB_SCREENSHOT_SCALE
                : previousScale;
        if (webViewHeight <= 0) {
            return 1;
        }
        double segmentHeight = (double) webViewHeight * density;
        if (segmentHeight > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return Math.max(1, (int) Math.ceil(segmentHeight));
    }

    private static void logMemory(String requestId, String stage, Bitmap bitmap) {
        Runtime runtime = Runtime.getRuntime();
        // Used memory is derived as total minus free heap, read from the Runtime at the time of
        // logging.
        long usedMemory = runtime.totalMemory() - runtime.freeMemory();
        String bitmapInfo = bitmap == null
                ? "none"
                : bitmap.getWidth() + "x" + bitmap.getHeight() + "/" + bitmap.getByteCount();
        LOG.d(WEB_SCREENSHOT_LOG_TAG, logPrefix(requestId) + "MEMORY stage=" + stage
                + ", used=" + usedMemory + ", free=" + runtime.freeMemory()
                + ", total=" + runtime.totalMemory() + ", max=" + runtime.maxMemory()
                + ", bitmap=" + bitmapInfo);
    }

    private static void logBitmapSamples(String requestId, String stage, Bitmap bitmap, int sampleSegmentHeight) {
        if (bitmap == null || bitmap.isRecycled()) {
            LOG.d(WEB_SCREENSHOT_LOG_TAG, logPrefix(requestId) + stage + " bitmap=invalid");
            return;
        }

        // Walks the bitmap in horizontal bands, the last one shorter. Example: bitmap height 2500
        // with segment 1000 logs bands at tops 0, 1000 and 2000 with heights 1000, 1000 and 500.
        int segmentHeight = Math.max(1, sampleSegmentHeight);
        int segmentIndex = 0;
        // The segment height is forced to at least 1 above, so this loop always advances.
        for (int top = 0; top < bitmap.getHeight(); top += segmentHeight) {
            int currentHeight = Math.min(segmentHeight, bitmap.getHeight() - top);
            int bottom = top + currentHeight;

            WebViewScreenshotHelper.ViewportSample topSample =
                    WebViewScreenshotHelper.sampleBitmapArea(
                            bitmap,
                            0,
                            top,
                            bitmap.getWidth(),
                            bottom);
            LOG.d(WEB_SCREENSHOT_LOG_TAG, logPrefix(requestId) + stage
                    + " segmentIndex=" + segmentIndex
                    + ", top=" + top
                    + ", height=" + currentHeight
                    + ", bitmap=" + bitmap.getWidth() + "x" + bitmap.getHeight()
                    + ", sample={" + topSample.toLogString() + "}");
            segmentIndex++;
        }
    }

    private static void logSavedImageSamples(String requestId, String savePath, int sampleSegmentHeight) {
        File file = new File(savePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes bounds only, so no pixel memory is allocated; just the stored width and height
        // are read for the log line.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(savePath, options);
        LOG.d(WEB_SCREENSHOT_LOG_TAG, logPrefix(requestId) + "SAVED_IMAGE_FILE path=" + savePath
                + ", exists=" + file.exists()
                + ", canRead=" + file.canRead()
                + ", length=" + file.length()
                + ", size=" + options.outWidth + "x" + options.outHeight);

        if (file.exists()) {
            file.length();
        }
    }

    /**
     * 整理，返回至js的图片保存信息
     * @param resultType 结果类型：0 图片保存成功，1 图片保存失败（无访问相册权限），2 下载图片失败，
     *                   3 imageUrl参数为空，4 设备空间不足，5 未知错误
     * @param filePath 文件存储路径
     */
    private String genCallbackDataForSave(int resultType, String filePath) {
        //结果
        int status;
        //异常信息
        String message;
        // Every failure type carries status 1001 with its own message. Type 0 and any unlisted
        // value fall to default, which needs a non-null filePath. The result type itself is
        // returned as data.
        switch (resultType) {
            case 1:
                message = "无访问相册权限";
                status = 1001;
                break;
            case 2:
                message = "下载图片失败";
                status = 1001;
                break;
            case 3:
                message = "imageUrl参数为空";
                status = 1001;
                break;
            case 4:
                message = "设备空间不足";
                status = 1001;
                break;
            case 5:
                message = "未知错误";
                status = 1001;
                break;
            default:
                // The message names the saved file's folder relative to the storage root. Example:
                // with root "/sdcard" and path "/sdcard/DCIM/Camera/a.jpg", it names
                // "/DCIM/Camera".
                message = "图片已保存至 " + new File(filePath).getParent().replace(AppDirUtils.getStorageRootPath(), "") + " 文件夹";
                status = 0;
        }
        PluginResponse<Integer> response = new PluginResponse<>();
        response.setStatus(status);
        response.setMessage(message);
        response.setData(resultType);
        return response.toString();
    }

    /**
     * 懒加载图片选择工具
     */
    public com.zentaFen.tool.image.PictureChooser getPictureChooser() {
        // The chooser is bound to the activity current at creation and is not rebuilt when
        // getActivity changes; restore builds its own.
        if (mPictureChooser == null) {
            mPictureChooser = new com.zentaFen.tool.image.PictureChooser(cordova.getActivity());
        }
        return mPictureChooser;
    }

    private void beginImagePickerTxn(List<Uri> uris) {
        Context context = appContext();
        // Without an application context the store cannot be used, so the pick ends with an error.
        if (context == null) {
            sendImagePickerResult(PluginResponse.error("图片处理环境已失效，请重试", null).toString(), false);
            return;
        }
        // A chooser result can arrive when no fresh install set options, for example after state
        // restore with a null bundle value, so defaults are used.
        if (mOptions == null) {
            mOptions = new CompressOptions();
        }
        // The chooser's list is copied so the txn and the in-memory source list do not change if
        // the chooser reuses its list.
        ArrayList<Uri> requestedSources = new ArrayList<>(uris);
        ImagePickerTxnStore.Txn txn = null;
        ImagePickerTxnStore.Txn activeTxn = null;
        String admissionFailure = null;
        RuntimeException admissionError = null;
        // Reserve, permission grants, activation and handoff registration run under the store's
        // grant lock, so other users of that lock never see a reserved but ungranted txn.
        synchronized (ImagePickerTxnStore.grantLifecycleLock()) {
            // Reserve returns null when no txn can be reserved; that case is answered directly
            // below, since nothing was persisted.
            txn = ImagePickerTxnStore.reserve(context,
                    requestedSources,
                    mOptions.getWidth(),
                    mOptions.getHeight(),
                    mOptions.getQuality(),
                    mOptions.getMaxBytes(),
                    mCompressHasExpectSize,
                    mTxnOwnerToken,
                    PROCESS_TOKEN);
            if (txn != null) {
                // The identity is adopted before the grant step so the failure path below can
                // still target this txn by id and attempt.
                mTxnId = txn.txnId;
                mTxnOwnerAttempt = txn.ownerAttempt;
                mTransientTxnUris = requestedSources;
                try {
                    // Taking persistable read permissions can throw; that becomes the
                    // "authorization failed" admission error rather than escaping the chooser
                    // callback.
                    ImagePickerTxnStore.GrantedSources grants =
                            ImagePickerTxnStore.takePersistableReadPermissions(
                                    context, requestedSources);
                    activeTxn = ImagePickerTxnStore.activate(context,
                            txn.txnId,
                            mTxnOwnerToken,
                            PROCESS_TOKEN,
                            txn.ownerAttempt,
                            grants);
                    if (activeTxn == null) {
                        admissionFailure = "图片处理准备失败，请重试";
                    } else {
                        // URIs are registered as strings so a recreated instance can take them
                        // over; null entries become empty strings, keeping the indexes aligned.
                        ImagePickerTransientUriHandoff.register(activeTxn.txnId,
                                mTxnOwnerToken,
                                PROCESS_TOKEN,
                                activeTxn.ownerAttempt,
                                uriStrings(requestedSources));
                    }
                } catch (RuntimeException e) {
                    admissionFailure = "图片授权失败，请重新选择";
                    admissionError = e;
                }
            }
        }
        if (txn == null) {
            sendImagePickerResult(PluginResponse.error("图片处理准备失败，请稍后重试", null).toString(), false);
            return;
        }
        // Either activation returned null or granting threw. failImagePickerAdmission records the
        // error as the txn's terminal result when it still owns the txn.
        if (activeTxn == null) {
            failImagePickerAdmission(txn, admissionFailure, admissionError);
            return;
        }
        startImagePickerTxnWorker(activeTxn);
    }

    private boolean installFreshImagePickerCallback(CallbackContext callbackContext,
                                                    CompressOptions options,
                                                    boolean hasExpectSize) {
        // Options are installed only together with the callback, under the same lock, so a refused
        // install leaves the running txn's options untouched.
        if (options == null) {
            return false;
        }
        synchronized (mImagePickerLifecycleLock) {
            if (!installImagePickerCallback(callbackContext, false, false)) {
                return false;
            }
            mOptions = options;
            mCompressHasExpectSize = hasExpectSize;
            return true;
        }
    }

    private boolean installImagePickerCallback(CallbackContext callbackContext, boolean recoveryCallback,
                                               boolean recovering) {
        return installImagePickerCallback(callbackContext, recoveryCallback, recovering, null);
    }

    private boolean installImagePickerCallback(CallbackContext callbackContext, boolean recoveryCallback,
                                               boolean recovering,
                                               ImagePickerPendingRecoveryHolder recoveryHolder) {
        // Install rules: a null callback or a destroyed plugin is refused. A non-recovering
        // install is refused while a current callback or an active recovery binding exists, and a
        // recovering install always replaces the current callback.
        if (callbackContext == null) {
            return false;
        }
        synchronized (mImagePickerLifecycleLock) {
            if (mDestroyed) {
                return false;
            }
            if (!recovering && mDeliverCurrentTxn && mImagePickerCallbackContext != null) {
                return false;
            }
            if (!recovering && mImagePickerRecoveryCoordinator.hasActiveBinding()) {
                return false;
            }
            mImagePickerCallbackContext = callbackContext;
            mImagePickerRecoveryCallback = recoveryCallback;
            // The generation wraps from Long.MAX_VALUE to 1 instead of overflowing, so an
            // installed callback's generation is never 0; captureImagePickerWorkerFence uses 0 to
            // mean "no callback".
            mImagePickerCallbackGeneration = mImagePickerCallbackGeneration == Long.MAX_VALUE
                    ? 1L : mImagePickerCallbackGeneration + 1L;
            mDeliverCurrentTxn = true;
            // A recovering install records a snapshot of the callback, generation and txn identity
            // and defers it until any active delivery binding finishes. The holder lets the caller
            // resume that snapshot directly.
            if (recovering) {
                ImagePickerDeliveryGate.PendingRecovery<ImagePickerPendingRecovery> recovery =
                        mImagePickerRecoveryCoordinator.newRecovery(new ImagePickerPendingRecovery(callbackContext,
                                recoveryCallback,
                                mImagePickerCallbackGeneration,
                                mTxnId,
                                mTxnOwnerAttempt));
                if (recoveryHolder != null) {
                    recoveryHolder.recovery = recovery;
                }
                mImagePickerRecoveryCoordinator.deferReplacement(recovery);
            }
        }
        return true;
    }

    private void sendImagePickerResult(String result, boolean holdCallback) {
        CallbackContext callbackContext;
        boolean recoveryCallback;
        synchronized (mImagePickerLifecycleLock) {
            callbackContext = mImagePickerCallbackContext;
            if (mDestroyed || !mDeliverCurrentTxn || callbackContext == null) {
                return;
            }
            recoveryCallback = mImagePickerRecoveryCallback;
            // A final result closes delivery under the lock before sending, so a second concurrent
            // sender finds delivery closed and sends nothing; the send itself runs outside the
            // lock.
            if (!holdCallback) {
                disableImagePickerDeliveryLocked();
            }
        }
        sendCapturedImagePickerResult(callbackContext, recoveryCallback, result, holdCallback);
    }

    private boolean bindImagePickerDelivery(CallbackContext callbackContext,
                                            long callbackGeneration,
                                            String txnId,
                                            long ownerAttempt,
                                            String reservationId) {
        synchronized (mImagePickerLifecycleLock) {
            // A delivery binds its reservation only while the callback snapshot is still current,
            // so a replaced callback cannot take the binding.
            return isImagePickerCallbackCurrent(callbackContext, callbackGeneration, txnId, ownerAttempt)
                    && mImagePickerRecoveryCoordinator.bind(reservationId);
        }
    }

    private boolean disableImagePickerDeliveryIfCurrent(CallbackContext callbackContext,
                                                        long callbackGeneration,
                                                        String txnId,
                                                        long ownerAttempt,
                                                        String reservationId) {
        synchronized (mImagePickerLifecycleLock) {
            // Refuses when the snapshot is no longer current, or when some binding is active and
            // it is not reservationId. Callers passing null therefore close delivery only when no
            // binding is active.
            if (mDestroyed || !mDeliverCurrentTxn
                    || mImagePickerCallbackContext != callbackContext
                    || mImagePickerCallbackGeneration != callbackGeneration
                    || !TextUtils.equals(mTxnId, txnId) || mTxnOwnerAttempt != ownerAttempt
                    || mImagePickerRecoveryCoordinator.hasActiveBinding()
                    && !mImagePickerRecoveryCoordinator.isActive(reservationId)) {
                return false;
            }
            disableImagePickerDeliveryLocked();
        }
        return true;
    }

    private void disableImagePickerDeliveryLocked() {
        // The caller must hold mImagePickerLifecycleLock; all three fields are reset together so
        // no half-closed callback is visible.
        mDeliverCurrentTxn = false;
        mImagePickerCallbackContext = null;
        mImagePickerRecoveryCallback = false;
    }

    private static void sendCapturedImagePickerResult(CallbackContext callbackContext, boolean recoveryCallback,
                                                      String result, boolean continuous) {
        // Recovery callbacks and callbacks without a listener get success(); others get
        // listener(). The continuous flag keeps the callback open for further parts.
        if (recoveryCallback || !callbackContext.hasListener()) {
            callbackContext.success(result, continuous);
        } else {
            callbackContext.listener(result, continuous);
        }
    }

    private void startImagePickerTxnWorker(ImagePickerTxnStore.Txn txn) {
        // The destroyed check uses the plugin monitor, the same one finishTxnWorker and
        // resetFinishedTxn use for worker bookkeeping.
        synchronized (this) {
            if (mDestroyed || txn == null) {
                return;
            }
        }
        // The fence records which callback and generation were current when the worker started;
        // error paths later close only that callback, or resume a replacement.
        ImagePickerWorkerFence workerFence = captureImagePickerWorkerFence(txn);
        // start is given the thread pool, which may be null when Cordova is unavailable.
        mImagePickerTxnWorker.start(imagePickerPrimaryExecutor(), "image_picker_txn", () ->
                    runImagePickerTxn(
                            txn.txnId,
                            mTxnOwnerToken,
                            txn.ownerAttempt,
                            workerFence));
    }

    private void runImagePickerTxn(String txnId, String ownerToken, long ownerAttempt,
                                   ImagePickerWorkerFence workerFence) {
        Context context = appContext();
        if (context == null) {
            finishTxnWorker(txnId);
            return;
        }
        try {
            // The worker acts only on the persisted txn still owned by this token, process and
            // attempt; a txn claimed by another owner ends the worker silently.
            ImagePickerTxnStore.Txn txn = ImagePickerTxnStore.load(context);
            if (!ImagePickerTxnStore.isOwnedBy(
                    txn, txnId, ownerToken, PROCESS_TOKEN, ownerAttempt)) {
                finishTxnWorker(txnId);
                return;
            }
            // Phases: 0 admission, 1 importing sources, 2 compressing, 3 terminal
            if (txn.phase == 0) {
                // Phase 0 on a worker run means admission never finished, so the grants are not in
                // place; the txn ends as a failed admission.
                failImagePickerAdmission(txn, "图片授权状态已失效，请重新选择", null);
                return;
            }
            if (txn.phase == 1) {
                txn = materializeTxnSources(context, txn, ownerToken, ownerAttempt, workerFence);
                if (txn == null) {
                    return;
                }
            }
            // After phase 1 the txn must be in phase 2; anything else, such as an already terminal
            // txn, ends the worker without sending a result.
            if (txn.phase != 2) {
                finishTxnWorker(txnId);
                return;
            }
            startTxnCompression(context, txn, ownerToken, ownerAttempt, workerFence);
        } catch (IOException e) {
            completeTxnAfterUnexpectedFailure(txnId, ownerToken, ownerAttempt,
                    "图片导入失败，请重试", e, null, workerFence);
        } catch (RuntimeException | Error e) {
            completeTxnAfterUnexpectedFailure(txnId, ownerToken, ownerAttempt,
                    "图片处理失败，请重试", e, null, workerFence);
        }
    }

    private ImagePickerTxnStore.Txn materializeTxnSources(Context context, ImagePickerTxnStore.Txn txn,
                                                          String ownerToken, long ownerAttempt,
                                                          ImagePickerWorkerFence workerFence)
            throws IOException {
        ImagePickerTxnStore.Txn current = txn;
        // Sources already copied in an earlier run are only checked, so a restarted worker copies
        // only the rest. Example: with three sources and two copied before the process died, only
        // index 2 is copied now.
        for (int index = 0; index < current.localPaths.size(); index++) {
            String current_path = current.localPaths.get(index);
            if (!TextUtils.isEmpty(current_path)) {
                File file = new File(current_path);
                // A recorded local copy that is missing or unreadable cannot be rebuilt here, so
                // the txn ends with an error.
                if (!file.isFile() || !file.canRead()) {
                    completeTxnWithError(current.txnId, ownerToken, ownerAttempt,
                            "图片处理文件已失效，请重试", null, workerFence);
                    return null;
                }
                continue;
            }

            // The URI comes from memory first and from the store's recoverable source string
            // second. With neither, the import cannot continue.
            Uri uri = transientSourceAt(index);
            if (uri == null) {
                String recoverable = ImagePickerTxnStore.recoverableSourceAt(current, index);
                if (!TextUtils.isEmpty(recoverable)) {
                    uri = Uri.parse(recoverable);
                }
            }
            if (uri == null) {
                completeTxnWithError(current.txnId, ownerToken, ownerAttempt,
                        "图片导入中断，请重新选择", null, workerFence);
                return null;
            }
            // Copies one source at a time so each copy can be checkpointed before the next begins.
            PickedMediaFileStore.MaterializeResult copy = PickedMediaFileStore.materialize(
                    context,
                    Collections.singletonList(uri),
                    PickedMediaFileStore.MediaKind.IMAGE);
            String copiedPath = copy.getPaths().get(0);
            // Records whether the returned path is one this copy created, in getCopiedPaths,
            // rather than an existing path reused.
            boolean copiedByCompression = copy.getCopiedPaths().contains(copiedPath);
            // The path is recorded against the latest persisted txn. If ownership was lost
            // meanwhile, the new copy is deleted and the worker stops without a result.
            ImagePickerTxnStore.Txn latest = ImagePickerTxnStore.load(context);
            if (!ImagePickerTxnStore.recordMaterializedPath(
                    latest, current.txnId, ownerToken, PROCESS_TOKEN, ownerAttempt,
                    index, copiedPath, copiedByCompression)) {
                PickedMediaFileStore.deletePaths(
                        context, copy.getCopiedPaths(), PickedMediaFileStore.MediaKind.IMAGE);
                finishTxnWorker(current.txnId);
                return null;
            }
            // The retry key includes the index, so retries of one source share a key while each
            // source has its own.
            ImagePickerDeliveryGate.DurableOutcome checkpoint = checkpointImagePickerTxn(
                    context, current.txnId, ownerToken, ownerAttempt, latest,
                    "materialize:" + index);
            // A failed checkpoint deletes the new copy. EXHAUSTED closes the worker's callback
            // with a save error, while STALE (ownership lost or already terminal) just ends the
            // worker.
            if (checkpoint != ImagePickerDeliveryGate.DurableOutcome.SUCCESS) {
                PickedMediaFileStore.deletePaths(
                        context, copy.getCopiedPaths(), PickedMediaFileStore.MediaKind.IMAGE);
                if (checkpoint == ImagePickerDeliveryGate.DurableOutcome.EXHAUSTED) {
                    closeImagePickerWorkerCallbackIfCurrent(workerFence,
                            "图片处理状态保存失败，请重试");
                } else {
                    finishTxnWorker(current.txnId);
                }
                return null;
            }
            // Continues with the updated txn so the next iteration sees this index's recorded
            // path.
            current = latest;
        }
        // Ownership is re-read before the phase switch, because the loop's last checkpoint may be
        // followed by a claim from another owner.
        ImagePickerTxnStore.Txn compressing =
                ImagePickerTxnStore.load(context);
        if (!ImagePickerTxnStore.isOwnedBy(
                compressing, current.txnId, ownerToken, PROCESS_TOKEN, ownerAttempt)) {
            finishTxnWorker(current.txnId);
            return null;
        }
        compressing.phase = 2;
        ImagePickerDeliveryGate.DurableOutcome checkpoint = checkpointImagePickerTxn(
                context, current.txnId, ownerToken, ownerAttempt, compressing, "enter-compressing");
        if (checkpoint != ImagePickerDeliveryGate.DurableOutcome.SUCCESS) {
            if (checkpoint == ImagePickerDeliveryGate.DurableOutcome.EXHAUSTED) {
                closeImagePickerWorkerCallbackIfCurrent(workerFence,
                        "图片处理状态保存失败，请重试");
            } else {
                finishTxnWorker(current.txnId);
            }
            return null;
        }
        // Every source is now a local file, so the in-memory URIs and their handoff entry are no
        // longer needed.
        ImagePickerTransientUriHandoff.clear(
                current.txnId, ownerToken, PROCESS_TOKEN, ownerAttempt);
        mTransientTxnUris = null;
        return compressing;
    }

    private void startTxnCompression(Context context, ImagePickerTxnStore.Txn txn,
                                     String ownerToken, long ownerAttempt,
                                     ImagePickerWorkerFence workerFence) {
        ArrayList<ImageInfo> imageInfos = new ArrayList<>();
        ArrayList<String> destPaths = new ArrayList<>();
        // Options come from the persisted txn, not mOptions, so a recovered txn compresses with
        // the settings it was started with.
        CompressOptions options = optionsFromTxn(txn);
        File destDir = compressionDir();
        List<String> compressionGeneration = txn.compressionAttemptPaths;
        // Deletes outputs left by an earlier compression attempt of this txn, keeping none, before
        // new names are generated.
        cleanupCompressionAttemptOutputs(destDir, txn.txnId, ownerToken,
                compressionGeneration, Collections.<String>emptyList());

        // A fresh batch id per attempt gives output names distinct from any earlier attempt's
        // files.
        String batchId = UUID.randomUUID().toString();
        for (int index = 0; index < txn.localPaths.size(); index++) {
            String localPath = txn.localPaths.get(index);
            // An empty or unreadable local path ends the txn with an error before anything is
            // compressed.
            if (TextUtils.isEmpty(localPath) || !new File(localPath).canRead()) {
                completeTxnWithError(txn.txnId, ownerToken, ownerAttempt,
                        "图片处理文件已失效，请重试", null, workerFence);
                return;
            }
            ImageInfo info = new ImageInfo();
            info.setSrcPath(localPath);
            String destName = createCompressionOutputName(
                    txn.txnId, ownerToken, batchId, index, localPath);
            info.setName(destName);
            info.setCompressOptions(options);
            // Base64 output is requested because each ImageInfo is serialized into the JS result
            // payload.
            info.setNeedBase64(true);
            imageInfos.add(info);
            destPaths.add(new File(destDir, destName).getAbsolutePath());
        }
        // Re-reads the owned txn and requires phase 2 before recording this attempt's output
        // paths.
        ImagePickerTxnStore.Txn compressing = ImagePickerTxnStore.loadIfOwned(
                context, txn.txnId, ownerToken, PROCESS_TOKEN, ownerAttempt);
        if (compressing == null || compressing.phase != 2) {
            finishTxnWorker(txn.txnId);
            return;
        }
        // The attempt's output paths are persisted before compression starts, so a crash
        // mid-compression leaves them listed for cleanup by the next attempt.
        compressing.compressionAttemptPaths.clear();
        compressing.compressionAttemptPaths.addAll(destPaths);
        ImagePickerDeliveryGate.DurableOutcome checkpoint = checkpointImagePickerTxn(
                context, txn.txnId, ownerToken, ownerAttempt, compressing, "compression-attempt");
        if (checkpoint != ImagePickerDeliveryGate.DurableOutcome.SUCCESS) {
            if (checkpoint == ImagePickerDeliveryGate.DurableOutcome.EXHAUSTED) {
                closeImagePickerWorkerCallbackIfCurrent(workerFence,
                        "图片处理状态保存失败，请重试");
            } else {
                finishTxnWorker(txn.txnId);
            }
            return;
        }
        // With no sources the compressor is not called; completion runs directly and yields a
        // success with an empty array.
        if (imageInfos.isEmpty()) {
            executeImagePickerCompletion(workerFence, () ->
                            completeTxnWithSuccess(txn.txnId, ownerToken, ownerAttempt,
                                    imageInfos, destPaths, workerFence),
                    () -> completeTxnWithError(txn.txnId, ownerToken, ownerAttempt,
                            "图片处理失败，请重试", null, destPaths, workerFence));
            return;
        }
        // The flag lets exactly one of the compressor's completion and the exception handler below
        // go on to complete the txn.
        AtomicBoolean completed = new AtomicBoolean();
        Runnable completion = () -> {
            if (!completed.compareAndSet(false, true)) {
                return;
            }
            executeImagePickerCompletion(workerFence, () ->
                            completeTxnWithSuccess(txn.txnId, ownerToken, ownerAttempt,
                                    imageInfos, destPaths, workerFence),
                    () -> completeTxnWithError(txn.txnId, ownerToken, ownerAttempt,
                            "图片处理失败，请重试", null, destPaths, workerFence));
        };
        try {
            ImageCompressExecutor.getInstance().compressImages(
                    context, imageInfos, completion);
        } catch (RuntimeException | Error e) {
            if (completed.compareAndSet(false, true)) {
                executeImagePickerCompletion(workerFence, () ->
                                completeTxnWithError(txn.txnId, ownerToken, ownerAttempt,
                                        "图片处理失败，请重试", e, destPaths, workerFence),
                        () -> closeImagePickerWorkerCallbackIfCurrent(workerFence,
                                "图片处理状态保存失败，请重试"));
            }
        }
    }

    private void completeTxnWithSuccess(String txnId, String ownerToken, long ownerAttempt,
                                        ArrayList<ImageInfo> imageInfos, List<String> destPaths,
                                        ImagePickerWorkerFence workerFence) {
        Context context = appContext();
        if (context == null) {
            finishTxnWorker(txnId);
            return;
        }
        // If ownership was lost, outputs are deleted only as far as the persisted terminal allows,
        // and the worker ends without delivering.
        if (!ImagePickerTxnStore.stillOwnedBy(
                context, txnId, ownerToken, PROCESS_TOKEN, ownerAttempt)) {
            cleanupCompressionAttemptOutputsFromPersistedTerminal(
                    context, txnId, ownerToken, destPaths);
            finishTxnWorker(txnId);
            return;
        }
        Gson gson = new Gson();
        JsonArray outputArray = new JsonArray();
        ArrayList<String> payloadJsonStrings = new ArrayList<>();
        ArrayList<String> outputPaths = new ArrayList<>();
        // Each ImageInfo is serialized once; the JSON strings are stored so delivery can rebuild
        // the response. The output path is the compressed file when it exists, else the source; an
        // info with neither adds no path.
        for (ImageInfo info : imageInfos) {
            JsonElement element = gson.toJsonTree(info);
            outputArray.add(element);
            payloadJsonStrings.add(gson.toJson(element));
            String destPath = info.getDestPath();
            if (!TextUtils.isEmpty(destPath) && new File(destPath).exists()) {
                outputPaths.add(destPath);
            } else if (!TextUtils.isEmpty(info.getSrcPath())) {
                outputPaths.add(info.getSrcPath());
            }
        }
        ImagePickerDeliveryGate.DurableOutcome marked = markImagePickerTerminal(context, txnId, ownerToken,
                ownerAttempt, PluginResponse.success(outputArray).toString(),
                true, payloadJsonStrings, outputPaths, "mark-terminal:success");
        // STALE means another owner holds the txn: clean up and stop. Any other failure closes the
        // worker's callback with a save error.
        if (marked != ImagePickerDeliveryGate.DurableOutcome.SUCCESS) {
            if (marked == ImagePickerDeliveryGate.DurableOutcome.STALE) {
                cleanupCompressionAttemptOutputsFromPersistedTerminal(
                        context, txnId, ownerToken, destPaths);
                finishTxnWorker(txnId);
                return;
            }
            closeImagePickerWorkerCallbackIfCurrent(workerFence,
                    "图片处理状态保存失败，请重试");
            return;
        }
        // The terminal is persisted before cleanup. Attempt outputs not used by the result are
        // deleted, the URI handoff is cleared, owned copied sources not used are deleted, and then
        // the terminal is delivered.
        cleanupCompressionAttemptOutputsFromPersistedTerminal(
                context, txnId, ownerToken, destPaths);
        ImagePickerTransientUriHandoff.clear(txnId, ownerToken, PROCESS_TOKEN, ownerAttempt);
        ImagePickerTxnStore.Txn publishedTxn =
                ImagePickerTxnStore.load(context);
        cleanupTerminalOwnedSources(publishedTxn);
        finishTxnWorker(txnId);
        deliverTerminalIfAvailable(publishedTxn);
    }

    private void completeTxnWithError(String txnId, String ownerToken, long ownerAttempt,
                                      String message, Throwable throwable,
                                      ImagePickerWorkerFence workerFence) {
        completeTxnWithError(txnId, ownerToken, ownerAttempt, message, throwable, null, workerFence);
    }

    private void completeTxnWithError(String txnId, String ownerToken, long ownerAttempt,
                                      String message, Throwable throwable, List<String> destPaths,
                                      ImagePickerWorkerFence workerFence) {
        Context context = appContext();
        if (context == null) {
            finishTxnWorker(txnId);
            return;
        }
        if (throwable != null) {
            Log.e("ImagePickerTxn", "txn=" + txnId + " failed", throwable);
        }
        ImagePickerTxnStore.Txn txn = ImagePickerTxnStore.loadIfOwned(
                context, txnId, ownerToken, PROCESS_TOKEN, ownerAttempt);
        // Cleanup uses the given output paths, else the attempt paths recorded in the owned txn,
        // else nothing.
        List<String> pathsForCleanup = destPaths != null ? destPaths
                : (txn == null ? Collections.<String>emptyList() : txn.compressionAttemptPaths);
        // An error terminal carries no payloads and no output paths, so terminal cleanup keeps
        // none of the owned files.
        ImagePickerDeliveryGate.DurableOutcome marked = markImagePickerTerminal(context, txnId, ownerToken,
                ownerAttempt, PluginResponse.error(message, null).toString(),
                false, Collections.<String>emptyList(),
                Collections.<String>emptyList(), "mark-terminal:error");
        if (marked != ImagePickerDeliveryGate.DurableOutcome.SUCCESS) {
            if (marked == ImagePickerDeliveryGate.DurableOutcome.STALE) {
                cleanupCompressionAttemptOutputsFromPersistedTerminal(
                        context, txnId, ownerToken, pathsForCleanup);
                finishTxnWorker(txnId);
                return;
            }
            closeImagePickerWorkerCallbackIfCurrent(workerFence,
                    "图片处理状态保存失败，请重试");
            return;
        }
        cleanupCompressionAttemptOutputsFromPersistedTerminal(
                context, txnId, ownerToken, pathsForCleanup);
        ImagePickerTransientUriHandoff.clear(txnId, ownerToken, PROCESS_TOKEN, ownerAttempt);
        ImagePickerTxnStore.Txn publishedTxn =
                ImagePickerTxnStore.load(context);
        cleanupTerminalOwnedSources(publishedTxn);
        finishTxnWorker(txnId);
        deliverTerminalIfAvailable(publishedTxn);
    }

    private Uri transientSourceAt(int index) {
        List<Uri> transientUris = mTransientTxnUris;
        // A missing list or an index outside it yields null, and the caller falls back to the
        // persisted source string.
        if (transientUris == null || index < 0 || index >= transientUris.size()) {
            return null;
        }
        return transientUris.get(index);
    }

    private boolean tryRecoverPersistedImagePickerTxn(String expectedTxnId,
                                                      CallbackContext callbackContext,
                                                      boolean installCallback,
                                                      boolean fromSavedState) {
        Context context = appContext();
        if (context == null) {
            return false;
        }
        // Claim transfers a persisted txn to this instance's token and process. When nothing is
        // claimed, the txn this instance already owns is used instead.
        ImagePickerTxnStore.Txn txn = ImagePickerTxnStore.claim(
                context, expectedTxnId, mTxnOwnerToken, PROCESS_TOKEN, mTxnOwnerAttempt);
        boolean takeover = txn != null;
        if (txn == null) {
            String currentTxnId = mTxnId;
            long currentAttempt = mTxnOwnerAttempt;
            // Without a claim, recovery needs a current txn, and an expected id must match it.
            // Example: expected "A" with current "B" returns false.
            if (TextUtils.isEmpty(currentTxnId)
                    || !TextUtils.isEmpty(expectedTxnId)
                    && !expectedTxnId.equals(currentTxnId)) {
                return false;
            }
            txn = ImagePickerTxnStore.loadIfOwned(context, currentTxnId,
                    mTxnOwnerToken, PROCESS_TOKEN, currentAttempt);
            if (txn == null) {
                return false;
            }
        }
        List<String> handoffUris = null;
        // Only a takeover pulls the previous owner's in-memory URIs; a txn this instance already
        // owns keeps its own list.
        if (takeover) {
            handoffUris = ImagePickerTransientUriHandoff.takeover(
                    txn.txnId, PROCESS_TOKEN, mTxnOwnerToken, txn.ownerAttempt);
        }
        ImagePickerPendingRecoveryHolder recoveryHolder = installCallback && fromSavedState
                ? new ImagePickerPendingRecoveryHolder() : null;
        boolean destroyed;
        boolean installed = true;
        // Identity, URIs, options and the callback install are applied in one lock hold, so
        // delivery checks never see the new txn paired with the old callback.
        synchronized (mImagePickerLifecycleLock) {
            destroyed = mDestroyed;
            if (!destroyed) {
                mTxnId = txn.txnId;
                mTxnOwnerAttempt = txn.ownerAttempt;
                if (takeover) {
                    mTransientTxnUris = parseUris(handoffUris);
                }
                restoreCompressOptions(txn);
                if (installCallback) {
                    installed = installImagePickerCallback(
                            callbackContext, true, fromSavedState, recoveryHolder);
                }
            }
        }
        // If destroy ran during recovery, ownership is given up again and the URIs are marked
        // ready for whichever instance claims next.
        if (destroyed) {
            ImagePickerTransientUriHandoff.markHandoffReady(
                    txn.txnId, mTxnOwnerToken, PROCESS_TOKEN, txn.ownerAttempt);
            ImagePickerTxnStore.invalidateOwner(context, txn.txnId,
                    mTxnOwnerToken, PROCESS_TOKEN, txn.ownerAttempt);
            return false;
        }
        // Install is refused only for a non-recovering install while another callback or binding
        // is active. The caller then gets "task in progress" and true, which stops execute from
        // opening a chooser.
        if (!installed) {
            executeImagePickerDelivery(() -> sendCapturedImagePickerResult(callbackContext,
                    false, PluginResponse.error("已有图片任务正在处理，请稍后重试", null)
                            .toString(), false));
            return true;
        }
        // A terminal txn needs no worker; owned sources are cleaned, then the result goes out
        // through the pending recovery if one was created, else directly.
        if (txn.phase == 3) {
            cleanupTerminalOwnedSources(txn);
            if (installCallback) {
                if (recoveryHolder != null) {
                    ImagePickerDeliveryGate.PendingRecovery<ImagePickerPendingRecovery> recovery =
                            recoveryHolder.recovery;
                    if (recovery != null) {
                        resumePendingImagePickerRecovery(recovery);
                        return true;
                    }
                }
                deliverTerminalIfAvailable(txn);
            }
            return true;
        }
        // A txn in phase 0, 1 or 2 restarts its worker, which continues from the persisted phase.
        startImagePickerTxnWorker(txn);
        return true;
    }

    private void resumePendingImagePickerRecovery(
            ImagePickerDeliveryGate.PendingRecovery<ImagePickerPendingRecovery> recovery) {
        executeImagePickerDelivery(() -> resumePendingImagePickerRecoveryOnWorker(recovery));
    }

    private void resumePendingImagePickerRecoveryOnWorker(
            ImagePickerDeliveryGate.PendingRecovery<ImagePickerPendingRecovery> recovery) {
        Context context = appContext();
        // Carries the txn found by terminalExists to scheduleTerminal, which delivers that exact
        // txn.
        ImagePickerTxnStore.Txn[] terminal = new ImagePickerTxnStore.Txn[1];
        mImagePickerRecoveryCoordinator.resume(recovery,
                new ImagePickerDeliveryGate.RecoveryActions<ImagePickerPendingRecovery>() {
                    @Override
                    public boolean isCurrent(ImagePickerPendingRecovery current) {
                        return isImagePickerCallbackCurrent(current.callbackContext,
                                current.callbackGeneration,
                                current.txnId,
                                current.ownerAttempt);
                    }

                    @Override
                    public boolean terminalExists(ImagePickerPendingRecovery current) {
                        ImagePickerTxnStore.Txn currentTerminal = context == null ? null
                                : ImagePickerTxnStore.loadIfOwned(context, current.txnId,
                                        mTxnOwnerToken, PROCESS_TOKEN, current.ownerAttempt);
                        // Only an owned txn in phase 3 counts as having a terminal result to
                        // deliver.
                        if (currentTerminal == null || currentTerminal.phase != 3) {
                            return false;
                        }
                        terminal[0] = currentTerminal;
                        return true;
                    }

                    @Override
                    public void scheduleTerminal(ImagePickerPendingRecovery current) {
                        deliverTerminalOnWorker(terminal[0], current.callbackContext,
                                current.callbackGeneration);
                    }

                    @Override
                    public void closeMissing(ImagePickerPendingRecovery current) {
                        // With no terminal, the recovery callback gets an error. The txn identity
                        // is cleared only when the store confirms this instance no longer owns it.
                        boolean clearIdentity = shouldClearMissingPendingImagePickerRecoveryIdentity(
                                context, current);
                        if (!closeMissingPendingImagePickerRecoveryIfCurrent(current, clearIdentity)) {
                            return;
                        }
                        sendCapturedImagePickerResult(current.callbackContext, current.recoveryCallback,
                                PluginResponse.error("图片结果已处理完成或恢复状态已失效，请重新发起选择",
                                        null).toString(), false);
                    }
                });
    }

    private boolean shouldClearMissingPendingImagePickerRecoveryIdentity(Context context,
                                                                         ImagePickerPendingRecovery recovery) {
        if (context == null || recovery == null) {
            return false;
        }
        // Any read failure keeps the identity, since an unknown store state is not proof that the
        // txn is gone.
        try {
            ImagePickerTxnStore.Txn txn = ImagePickerTxnStore.load(context);
            return txn == null || !ImagePickerTxnStore.isOwnedBy(txn, recovery.txnId, mTxnOwnerToken,
                    PROCESS_TOKEN, recovery.ownerAttempt);
        } catch (RuntimeException | Error e) {
            return false;
        }
    }

    private boolean closeMissingPendingImagePickerRecoveryIfCurrent(
            ImagePickerPendingRecovery current, boolean clearIdentity) {
        synchronized (mImagePickerLifecycleLock) {
            // Closes only if the recovery snapshot is still the current callback and no delivery
            // binding is active.
            if (mDestroyed || !mDeliverCurrentTxn
                    || mImagePickerCallbackContext != current.callbackContext
                    || mImagePickerCallbackGeneration != current.callbackGeneration
                    || !TextUtils.equals(mTxnId, current.txnId)
                    || mTxnOwnerAttempt != current.ownerAttempt
                    || mImagePickerRecoveryCoordinator.hasActiveBinding()) {
                return false;
            }
            disableImagePickerDeliveryLocked();
            // The plugin monitor is taken inside the lifecycle lock here; other code must not take
            // them in the opposite order.
            synchronized (this) {
                if (TextUtils.equals(mTxnId, current.txnId)
                        && mTxnOwnerAttempt == current.ownerAttempt) {
                    if (clearIdentity) {
                        mTxnId = null;
                        mTxnOwnerAttempt = 0L;
                        mTransientTxnUris = null;
                    }
                    mImagePickerTxnWorker.finish();
                }
            }
        }
        return true;
    }

    private void deliverTerminalIfAvailable(ImagePickerTxnStore.Txn txn) {
        if (txn == null) {
            return;
        }
        // Delivery always runs on the delivery executor, never on the caller's thread; a null txn
        // is ignored.
        executeImagePickerDelivery(() -> deliverTerminalOnWorker(txn));
    }

    private void deliverTerminalOnWorker(ImagePickerTxnStore.Txn txn) {
        CallbackContext callbackContext;
        long callbackGeneration;
        synchronized (mImagePickerLifecycleLock) {
            // A binding in progress means another delivery owns the callback, so this one steps
            // aside.
            if (!mDeliverCurrentTxn || mDestroyed || mImagePickerCallbackContext == null
                    || mImagePickerRecoveryCoordinator.hasActiveBinding()) {
                return;
            }
            callbackContext = mImagePickerCallbackContext;
            callbackGeneration = mImagePickerCallbackGeneration;
        }
        deliverTerminalOnWorker(txn, callbackContext, callbackGeneration);
    }

    private void deliverTerminalOnWorker(ImagePickerTxnStore.Txn txn,
                                         CallbackContext callbackContext,
                                         long callbackGeneration) {
        Context context;
        boolean recoveryCallback;
        synchronized (mImagePickerLifecycleLock) {
            // Currency is checked again right before reservation, because the callback may have
            // been replaced after this task was queued.
            context = appContext();
            if (!mDeliverCurrentTxn || mDestroyed || context == null
                    || mImagePickerCallbackContext != callbackContext
                    || mImagePickerCallbackGeneration != callbackGeneration
                    || mImagePickerRecoveryCoordinator.hasActiveBinding()) {
                return;
            }
            recoveryCallback = mImagePickerRecoveryCallback;
        }
        // Reservation and dispatch run inside the gate's coordination, so concurrent attempts do
        // not prepare reservations for the same txn at the same time.
        mImagePickerDeliveries.coordinateReservation(() -> {
            deliverTerminalCoordinated(
                    context, txn, callbackContext, recoveryCallback, callbackGeneration);
            return null;
        });
    }

    private void deliverTerminalCoordinated(Context context, ImagePickerTxnStore.Txn txn,
                                            CallbackContext callbackContext, boolean recoveryCallback,
                                            long callbackGeneration) {
        // Final check before any store write, so a stale callback does not reserve the terminal.
        if (!isImagePickerCallbackCurrent(callbackContext, callbackGeneration,
                txn.txnId, txn.ownerAttempt)) {
            return;
        }
        ImagePickerTerminalPreparation prepared = reserveImagePickerTerminal(
                context, txn, recoveryCallback, "terminal-reserve:" + txn.terminalCursor);
        ImagePickerDeliveryGate.DurableOutcome reserved = prepared.outcome;
        if (reserved == ImagePickerDeliveryGate.DurableOutcome.EXHAUSTED) {
            closeTerminalPreparationIfCurrent(callbackContext, recoveryCallback, callbackGeneration,
                    txn.txnId, txn.ownerAttempt, "图片结果准备失败，请重试");
            return;
        }
        // A reservation still in flight here, or a stale txn, ends quietly; the in-flight delivery
        // or the new owner sends the result.
        if (prepared.blockedByActiveReservation
                || reserved != ImagePickerDeliveryGate.DurableOutcome.SUCCESS) {
            return;
        }
        ImagePickerTxnStore.Terminal terminal = prepared.terminal;
        if (terminal == null) {
            return;
        }
        if (!bindImagePickerDelivery(callbackContext, callbackGeneration, txn.txnId,
                txn.ownerAttempt, terminal.reservationId)) {
            // A failed bind releases the reservation so a later delivery can reserve it again.
            ImagePickerTxnStore.releaseTerminalReservationIfOwned(context, txn.txnId,
                    mTxnOwnerToken, PROCESS_TOKEN, txn.ownerAttempt, terminal.reservationId);
            return;
        }
        ImagePickerDeliveryGate.PendingNextDelivery nextDelivery =
                new ImagePickerDeliveryGate.PendingNextDelivery(() -> deliverTerminalIfAvailable(txn));
        mImagePickerDeliveries.dispatch(
                ImagePlugin.this::executeImagePickerDelivery,
                ImagePlugin.this::executeImagePickerCleanup,
                terminalRetryKey(txn, terminal),
                terminal.reservationId,
                new ImagePickerDeliveryGate.Delivery() {
                    @Override
                    public void callback() {
                        if (!isImagePickerDeliveryCurrent(callbackContext, callbackGeneration, txn.txnId,
                                txn.ownerAttempt, terminal.reservationId)) {
                            // Throwing lets the gate treat a replaced callback as a failed
                            // delivery instead of sending to it.
                            throw new IllegalStateException("image picker callback replaced");
                        }
                        sendTerminalCallbacks(callbackContext, recoveryCallback, terminal);
                    }

                    @Override
                    public void abandon() {
                        failTerminalDeliveryIfCurrent(callbackContext, recoveryCallback,
                                callbackGeneration, txn.txnId, txn.ownerAttempt,
                                terminal.reservationId, "图片结果回调失败，请重试");
                    }

                    @Override
                    public boolean ack() {
                        if (!isImagePickerDeliveryCurrent(callbackContext, callbackGeneration, txn.txnId,
                                txn.ownerAttempt, terminal.reservationId)) {
                            return false;
                        }
                        if (!ImagePickerTxnStore.ackTerminalIfOwned(context, txn.txnId,
                                mTxnOwnerToken, PROCESS_TOKEN, txn.ownerAttempt,
                                terminal.reservationId)) {
                            return false;
                        }
                        // Listener callbacks receive the result in parts. While terminal.end is
                        // below terminal.total the next part is queued and the callback stays
                        // open, and recovery callbacks skip this branch.
                        if (!recoveryCallback && terminal.end < terminal.total) {
                            nextDelivery.markPending();
                            return true;
                        }
                        // The last part closes delivery, clears the URI handoff and clears the txn
                        // identity so a new pick can start.
                        if (disableImagePickerDeliveryIfCurrent(callbackContext, callbackGeneration,
                                txn.txnId, txn.ownerAttempt, terminal.reservationId)) {
                            ImagePickerTransientUriHandoff.clear(txn.txnId, mTxnOwnerToken, PROCESS_TOKEN, txn.ownerAttempt);
                            resetFinishedTxn(txn.txnId);
                        }
                        return true;
                    }

                    @Override
                    public boolean canRetry() {
                        if (!isImagePickerDeliveryCurrent(callbackContext, callbackGeneration, txn.txnId,
                                txn.ownerAttempt, terminal.reservationId)) {
                            return false;
                        }
                        ImagePickerTxnStore.Txn current =
                                ImagePickerTxnStore.loadIfOwned(context, txn.txnId, mTxnOwnerToken,
                                        PROCESS_TOKEN, txn.ownerAttempt);
                        // Retry is allowed only while the persisted txn still permits redelivery
                        // from this part's start.
                        return ImagePickerTxnStore.canRetryTerminalDelivery(current, txn.txnId,
                                mTxnOwnerToken, PROCESS_TOKEN, txn.ownerAttempt, terminal.start);
                    }

                    @Override
                    public void finish() {
                        // The next part is delivered only if finishing shows the callback was
                        // still current when its binding ended.
                        nextDelivery.finish(finishImagePickerDelivery(callbackContext,
                                callbackGeneration, txn.txnId, txn.ownerAttempt,
                                terminal.reservationId));
                    }

                    @Override
                    public boolean release() {
                        return ImagePickerTxnStore.releaseTerminalReservationIfOwned(context,
                                txn.txnId, mTxnOwnerToken, PROCESS_TOKEN, txn.ownerAttempt,
                                terminal.reservationId);
                    }

                    @Override
                    public void retry() {
                        deliverTerminalIfAvailable(txn);
                    }
                });
    }

    private ImagePickerTerminalPreparation reserveImagePickerTerminal(Context context,
                                                                      ImagePickerTxnStore.Txn txn,
                                                                      boolean recoveryCallback,
                                                                      String operation) {
        ImagePickerTxnStore.Terminal[] reservedTerminal = new ImagePickerTxnStore.Terminal[1];
        boolean[] blockedByActiveReservation = new boolean[1];
        // One retry key per operation; each attempt reports SUCCESS, STALE or RETRYABLE_FAILURE to
        // the coordinator.
        String operationKey = imagePickerDurableRetryKey(txn.txnId, mTxnOwnerToken, txn.ownerAttempt, operation);
        ImagePickerDeliveryGate.DurableOutcome outcome = mImagePickerDurableOperations.run(operationKey, () -> {
            try {
                reservedTerminal[0] = ImagePickerTxnStore.reserveTerminalIfOwned(context, txn.txnId,
                        mTxnOwnerToken, PROCESS_TOKEN, txn.ownerAttempt, recoveryCallback);
            } catch (RuntimeException | Error e) {
                reservedTerminal[0] = null;
            }
            if (reservedTerminal[0] != null) {
                return ImagePickerDeliveryGate.DurableAttempt.SUCCESS;
            }
            ImagePickerTxnStore.Txn current;
            try {
                current = ImagePickerTxnStore.loadIfOwned(
                        context, txn.txnId, mTxnOwnerToken, PROCESS_TOKEN, txn.ownerAttempt);
            } catch (RuntimeException | Error e) {
                return ImagePickerDeliveryGate.DurableAttempt.RETRYABLE_FAILURE;
            }
            // A txn no longer owned or no longer terminal cannot be reserved; STALE stops the
            // retries.
            if (current == null || current.phase != 3) {
                return ImagePickerDeliveryGate.DurableAttempt.STALE;
            }
            String reservationId = current.terminalReservationId;
            // A terminal with no reservation id while reserve failed gives no reason to release
            // anything, so the attempt is retried.
            if (TextUtils.isEmpty(reservationId)) {
                return ImagePickerDeliveryGate.DurableAttempt.RETRYABLE_FAILURE;
            }
            // A reservation still being delivered in this process must not be released here.
            if (mImagePickerDeliveries.isActiveReservation(reservationId)) {
                blockedByActiveReservation[0] = true;
                return ImagePickerDeliveryGate.DurableAttempt.STALE;
            }
            try {
                // A reservation left behind, not active in this process, is released, and the
                // attempt reports a retry so the next run reserves fresh.
                if (ImagePickerTxnStore.releaseTerminalReservationIfOwned(context, current.txnId,
                        mTxnOwnerToken, PROCESS_TOKEN, current.ownerAttempt, reservationId)) {
                    return ImagePickerDeliveryGate.DurableAttempt.RETRYABLE_FAILURE;
                }
            } catch (RuntimeException | Error e) {
                // Re-read the persisted state below.
            }
            ImagePickerTxnStore.Txn reloaded;
            try {
                reloaded = ImagePickerTxnStore.loadIfOwned(
                        context, txn.txnId, mTxnOwnerToken, PROCESS_TOKEN, txn.ownerAttempt);
            } catch (RuntimeException | Error e) {
                return ImagePickerDeliveryGate.DurableAttempt.RETRYABLE_FAILURE;
            }
            if (reloaded == null || reloaded.phase != 3) {
                return ImagePickerDeliveryGate.DurableAttempt.STALE;
            }
            // If release failed, the state is re-read: a reservation that became active here
            // blocks this delivery, and anything else is retried.
            if (!TextUtils.isEmpty(reloaded.terminalReservationId)
                    && mImagePickerDeliveries.isActiveReservation(reloaded.terminalReservationId)) {
                blockedByActiveReservation[0] = true;
                return ImagePickerDeliveryGate.DurableAttempt.STALE;
            }
            return ImagePickerDeliveryGate.DurableAttempt.RETRYABLE_FAILURE;
        });
        return new ImagePickerTerminalPreparation(outcome, reservedTerminal[0], blockedByActiveReservation[0]);
    }

    private void sendTerminalCallbacks(CallbackContext callbackContext, boolean recoveryCallback,
                                       ImagePickerTxnStore.Terminal terminal) {
        String response = terminal.response;
        // A success with stored payloads gets its response rebuilt from the payload JSON strings;
        // an error or empty success sends the stored response as is.
        if (terminal.success && !terminal.payloadJsonStrings.isEmpty()) {
            Gson gson = new Gson();
            JsonArray payloads = new JsonArray();
            for (String payload : terminal.payloadJsonStrings) {
                payloads.add(gson.fromJson(payload, JsonElement.class));
            }
            response = PluginResponse.success(payloads).toString();
        }
        sendCapturedImagePickerResult(callbackContext, recoveryCallback, response,
                !recoveryCallback && terminal.end < terminal.total);
    }

    private static String terminalRetryKey(ImagePickerTxnStore.Txn txn,
                                           ImagePickerTxnStore.Terminal terminal) {
        // Example: txn "t1", owner "o", process "p", attempt 2 and part start 0 give "t1:o:p:2:0".
        return txn.txnId + ':' + txn.ownerToken + ':' + txn.ownerProcessToken
                + ':' + txn.ownerAttempt + ':' + terminal.start;
    }

    private void closeTerminalPreparationIfCurrent(CallbackContext callbackContext,
                                                   boolean recoveryCallback,
                                                   long callbackGeneration,
                                                   String txnId, long ownerAttempt,
                                                   String message) {
        // With a null reservation id this closes only when no binding is active.
        if (!disableImagePickerDeliveryIfCurrent(
                callbackContext, callbackGeneration, txnId, ownerAttempt, null)) {
            return;
        }
        finishTxnWorker(txnId);
        sendCapturedImagePickerResult(callbackContext, recoveryCallback,
                PluginResponse.error(message, null).toString(), false);
    }

    private boolean finishImagePickerDelivery(CallbackContext callbackContext,
                                              long callbackGeneration, String txnId,
                                              long ownerAttempt, String reservationId) {
        ImagePickerDeliveryGate.PendingRecovery<ImagePickerPendingRecovery> pending;
        boolean currentWhileActive;
        synchronized (mImagePickerLifecycleLock) {
            ImagePickerDeliveryGate.RecoveryFinish<ImagePickerPendingRecovery> finish =
                    mImagePickerRecoveryCoordinator.finish(reservationId);
            pending = finish.pendingRecovery;
            // True only when the binding ended and the same callback, generation and txn are still
            // current.
            currentWhileActive = finish.finished && !mDestroyed && mDeliverCurrentTxn
                    && mImagePickerCallbackContext == callbackContext
                    && mImagePickerCallbackGeneration == callbackGeneration
                    && TextUtils.equals(mTxnId, txnId) && mTxnOwnerAttempt == ownerAttempt;
        }
        if (pending != null) {
            resumePendingImagePickerRecovery(pending);
        }
        return currentWhileActive;
    }

    private boolean isImagePickerCallbackCurrent(CallbackContext callbackContext,
                                                 long callbackGeneration,
                                                 String txnId, long ownerAttempt) {
        // The lock is reentrant, so callers already holding it can call this.
        synchronized (mImagePickerLifecycleLock) {
            return !mDestroyed && mDeliverCurrentTxn
                    && mImagePickerCallbackContext == callbackContext
                    && mImagePickerCallbackGeneration == callbackGeneration
                    && TextUtils.equals(mTxnId, txnId)
                    && mTxnOwnerAttempt == ownerAttempt;
        }
    }

    private boolean isImagePickerDeliveryCurrent(CallbackContext callbackContext,
                                                 long callbackGeneration, String txnId,
                                                 long ownerAttempt, String reservationId) {
        synchronized (mImagePickerLifecycleLock) {
            // Also requires that this reservation is the one bound, not only that the callback is
            // current.
            return isImagePickerCallbackCurrent(
                    callbackContext, callbackGeneration, txnId, ownerAttempt)
                    && mImagePickerRecoveryCoordinator.isActive(reservationId);
        }
    }

    /** Marks the txn terminal under the durable-operation coordinator. */
    private ImagePickerDeliveryGate.DurableOutcome markImagePickerTerminal(Context context,
                                                                           String txnId,
                                                                           String ownerToken,
                                                                           long ownerAttempt,
                                                                           String response,
                                                                           boolean success,
                                                                           List<String> payloads,
                                                                           List<String> outputPaths,
                                                                           String operation) {
        String operationKey = imagePickerDurableRetryKey(txnId, ownerToken, ownerAttempt, operation);
        return mImagePickerDurableOperations.run(operationKey, () -> {
            try {
                // A false return or a throw is not taken as failure: the persisted txn is read
                // back, and phase 3 there means an earlier write already landed.
                if (ImagePickerTxnStore.markTerminalIfOwned(context, txnId, ownerToken,
                        PROCESS_TOKEN, ownerAttempt, response, success, payloads, outputPaths)) {
                    return ImagePickerDeliveryGate.DurableAttempt.SUCCESS;
                }
            } catch (RuntimeException | Error e) {
                // Re-read the persisted state before deciding the outcome.
            }
            ImagePickerTxnStore.Txn current;
            try {
                current = ImagePickerTxnStore.loadIfOwned(
                        context, txnId, ownerToken, PROCESS_TOKEN, ownerAttempt);
            } catch (RuntimeException | Error e) {
                return ImagePickerDeliveryGate.DurableAttempt.RETRYABLE_FAILURE;
            }
            if (current == null) {
                return ImagePickerDeliveryGate.DurableAttempt.STALE;
            }
            return current.phase == 3
                    ? ImagePickerDeliveryGate.DurableAttempt.SUCCESS
                    : ImagePickerDeliveryGate.DurableAttempt.RETRYABLE_FAILURE;
        });
    }

    private void closeImagePickerWorkerCallbackIfCurrent(ImagePickerWorkerFence workerFence,
                                                         String message) {
        boolean closed = false;
        // The worker's own callback is closed only if it is still current; a fence without a
        // callback closes nothing.
        if (workerFence != null && workerFence.callbackContext != null
                && disableImagePickerDeliveryIfCurrent(workerFence.callbackContext,
                workerFence.callbackGeneration, workerFence.txnId, workerFence.ownerAttempt, null)) {
            closed = true;
        }
        if (workerFence != null) {
            // The worker ends whether or not anything was closed.
            finishTxnWorker(workerFence.txnId);
        }
        if (closed) {
            sendCapturedImagePickerResult(workerFence.callbackContext, workerFence.recoveryCallback,
                    PluginResponse.error(message, null).toString(), false);
            return;
        }
        if (workerFence != null) {
            // A callback that is no longer current may have been replaced by a recovery install
            // for the same txn; that replacement gets a fresh worker.
            resumeReplacementImagePickerWorker(workerFence);
        }
    }

    private void failTerminalDeliveryIfCurrent(CallbackContext callbackContext, boolean recoveryCallback,
                                                long callbackGeneration, String txnId,
                                                long ownerAttempt, String reservationId, String message) {
        // Sends the error only when this delivery still owns the callback.
        if (!disableImagePickerDeliveryIfCurrent(
                callbackContext, callbackGeneration, txnId, ownerAttempt, reservationId)) {
            return;
        }
        sendCapturedImagePickerResult(callbackContext, recoveryCallback,
                PluginResponse.error(message, null).toString(), false);
    }

    private void finishTxnWorker(String txnId) {
        synchronized (this) {
            // Finishes the worker only for the current txn, so a late worker of an older txn does
            // not end a newer one.
            if (TextUtils.equals(mTxnId, txnId)) {
                mImagePickerTxnWorker.finish();
            }
        }
    }

    private void resetFinishedTxn(String txnId) {
        synchronized (this) {
            if (!TextUtils.equals(mTxnId, txnId)) {
                return;
            }
            // Clears the identity and URIs together with the worker under the same monitor, after
            // the final part is acknowledged.
            mTxnId = null;
            mTxnOwnerAttempt = 0L;
            mTransientTxnUris = null;
            mImagePickerTxnWorker.finish();
        }
    }

    private ImagePickerDeliveryGate.DurableOutcome checkpointImagePickerTxn(Context context, String txnId,
                                                                            String ownerToken, long ownerAttempt,
                                                                            ImagePickerTxnStore.Txn txn,
                                                                            String operation) {
        // The "checkpoint:" prefix keeps checkpoint keys apart from terminal keys of the same txn.
        String operationKey = imagePickerDurableRetryKey(txnId, ownerToken, ownerAttempt, "checkpoint:" + operation);
        return mImagePickerDurableOperations.run(operationKey, () -> {
            try {
                if (ImagePickerTxnStore.checkpointIfOwned(context, txnId, ownerToken,
                        PROCESS_TOKEN, ownerAttempt, txn)) {
                    return ImagePickerDeliveryGate.DurableAttempt.SUCCESS;
                }
            } catch (RuntimeException | Error e) {
                // Determine ownership from persisted state; an uncertain write is not proof of loss.
            }
            ImagePickerTxnStore.Txn current;
            try {
                current = ImagePickerTxnStore.loadIfOwned(
                        context, txnId, ownerToken, PROCESS_TOKEN, ownerAttempt);
            } catch (RuntimeException | Error e) {
                return ImagePickerDeliveryGate.DurableAttempt.RETRYABLE_FAILURE;
            }
            // Not owned or already terminal is STALE; an owned, non-terminal txn whose write
            // failed is retried.
            return current == null || current.phase == 3
                    ? ImagePickerDeliveryGate.DurableAttempt.STALE
                    : ImagePickerDeliveryGate.DurableAttempt.RETRYABLE_FAILURE;
        });
    }

    private static String imagePickerDurableRetryKey(String txnId, String ownerToken,
                                                     long ownerAttempt, String operation) {
        // Example: txn "t1", owner "o", attempt 3 and operation "mark-terminal:error" give "t1:o:"
        // + PROCESS_TOKEN + ":3:mark-terminal:error".
        return txnId + ':' + ownerToken + ':' + PROCESS_TOKEN
                + ':' + ownerAttempt + ':' + operation;
    }

    /**
     * Returns the Cordova thread pool, or null when it is unavailable.
     */
    private Executor imagePickerPrimaryExecutor() {
        CordovaInterface cordovaInterface = cordova;
        if (cordovaInterface == null) {
            return null;
        }
        try {
            return cordovaInterface.getThreadPool();
        } catch (RuntimeException | Error ignored) {
            return null;
        }
    }

    private void executeImagePickerDelivery(Runnable delivery) {
        // The executor may be null; executeReliably receives it together with a thread name.
        ImagePickerDeliveryGate.executeReliably(
                imagePickerPrimaryExecutor(), "image_picker_result", delivery);
    }

    private void executeImagePickerCleanup(Runnable cleanup) {
        // Release and cleanup work uses its own thread name, apart from result delivery.
        ImagePickerDeliveryGate.executeReliably(
                imagePickerPrimaryExecutor(), "image_picker_release", cleanup);
    }

    private void executeImagePickerCompletion(ImagePickerWorkerFence workerFence,
                                              Runnable completion,
                                              Runnable fallback) {
        // If the fallback throws too, the worker's callback is closed with a save error, so the JS
        // side still gets an answer when the callback is still current.
        ImagePickerDeliveryGate.executeCompletionReliably(
                imagePickerPrimaryExecutor(), "image_picker_completion", completion, () -> {
                    try {
                        fallback.run();
                    } catch (RuntimeException | Error e) {
                        Log.e("ImagePickerTxn", "completion fallback failed", e);
                        closeImagePickerWorkerCallbackIfCurrent(workerFence,
                                "图片处理状态保存失败，请重试");
                    }
                });
    }

    private void resumeReplacementImagePickerWorker(ImagePickerWorkerFence workerFence) {
        if (workerFence == null) {
            return;
        }
        String txnId;
        long ownerAttempt;
        synchronized (mImagePickerLifecycleLock) {
            // Continues only when the current callback is an exact replacement of the fenced one
            // for the same txn.
            if (!ImagePickerDeliveryGate.isExactCallbackReplacement(
                    mDestroyed, mDeliverCurrentTxn, mImagePickerCallbackContext,
                    mImagePickerCallbackGeneration, mTxnId, mTxnOwnerAttempt,
                    workerFence.callbackContext, workerFence.callbackGeneration,
                    workerFence.txnId, workerFence.ownerAttempt)) {
                return;
            }
            txnId = mTxnId;
            ownerAttempt = mTxnOwnerAttempt;
        }
        try {
            Context context = appContext();
            if (context == null) {
                return;
            }
            // The replacement worker starts from the persisted txn, resuming at its stored phase.
            ImagePickerTxnStore.Txn replacement = ImagePickerTxnStore.loadIfOwned(
                    context, txnId, mTxnOwnerToken, PROCESS_TOKEN, ownerAttempt);
            if (replacement == null) {
                return;
            }
            startImagePickerTxnWorker(replacement);
        } catch (RuntimeException | Error ignored) {
            // Any failure while restarting just ends the worker bookkeeping for that txn.
            finishTxnWorker(txnId);
        }
    }

    private void failImagePickerAdmission(ImagePickerTxnStore.Txn txn, String message, Throwable throwable) {
        Context context = appContext();
        if (throwable != null) {
            Log.e("ImagePickerTxn", "admission failed", throwable);
        }
        String response = PluginResponse.error(message, null).toString();
        if (context != null && txn != null) {
            // When the store records the error as the txn's terminal, it is delivered through the
            // normal terminal path, so a recovered callback can receive it too.
            if (ImagePickerTxnStore.failAdmissionIfOwned(context, txn.txnId,
                    mTxnOwnerToken, PROCESS_TOKEN, txn.ownerAttempt, response)) {
                ImagePickerTransientUriHandoff.clear(
                        txn.txnId, mTxnOwnerToken, PROCESS_TOKEN, txn.ownerAttempt);
                ImagePickerTxnStore.Txn terminal =
                        ImagePickerTxnStore.load(context);
                mTransientTxnUris = null;
                finishTxnWorker(txn.txnId);
                deliverTerminalIfAvailable(terminal);
                return;
            }
        }
        // Without an owned txn the error cannot be persisted, so it goes straight to the current
        // callback.
        if (txn != null) {
            finishTxnWorker(txn.txnId);
        }
        mTransientTxnUris = null;
        sendImagePickerResult(response, false);
    }

    private ImagePickerWorkerFence captureImagePickerWorkerFence(ImagePickerTxnStore.Txn txn) {
        synchronized (mImagePickerLifecycleLock) {
            // With no current callback, as after initialize, the fence holds a null callback and
            // generation 0, so error paths close nothing.
            boolean current = txn != null && !mDestroyed && mDeliverCurrentTxn
                    && TextUtils.equals(mTxnId, txn.txnId)
                    && mTxnOwnerAttempt == txn.ownerAttempt;
            return new ImagePickerWorkerFence(current ? mImagePickerCallbackContext : null,
                    current && mImagePickerRecoveryCallback,
                    current ? mImagePickerCallbackGeneration : 0L,
                    txn == null ? null : txn.txnId,
                    txn == null ? 0L : txn.ownerAttempt);
        }
    }

    private void completeTxnAfterUnexpectedFailure(String txnId, String ownerToken,
                                                   long ownerAttempt, String message,
                                                   Throwable throwable, List<String> destPaths,
                                                   ImagePickerWorkerFence workerFence) {
        try {
            completeTxnWithError(txnId, ownerToken, ownerAttempt, message, throwable,
                    destPaths, workerFence);
        } catch (RuntimeException | Error e2) {
            Log.e("ImagePickerTxn", "completion recovery failed for txn=" + txnId, e2);
            closeImagePickerWorkerCallbackIfCurrent(workerFence,
                    "图片处理状态保存失败，请重试");
        }
    }

    private void cleanupTerminalOwnedSources(ImagePickerTxnStore.Txn txn) {
        Context context = appContext();
        // Deletes owned source copies only for an owned terminal txn. A success keeps the paths
        // used in its result, and an error keeps none.
        if (context == null || txn == null || txn.phase != 3
                || !ImagePickerTxnStore.stillOwnedBy(
                context, txn.txnId, mTxnOwnerToken, PROCESS_TOKEN, txn.ownerAttempt)) {
            return;
        }
        // terminalUsedPaths comes from outputPaths at mark time; files named there stay on disk.
        List<String> retainedPaths = txn.terminalSuccess ? txn.terminalUsedPaths
                : Collections.<String>emptyList();
        PickedMediaFileStore.deletePathsExcept(context, txn.ownedPaths, retainedPaths,
                PickedMediaFileStore.MediaKind.IMAGE);
    }

    private void cleanupCompressionAttemptOutputsFromPersistedTerminal(Context context,
                                                                       String txnId,
                                                                       String ownerToken,
                                                                       List<String> compressionPaths) {
        if (context == null || compressionPaths == null || compressionPaths.isEmpty()) {
            return;
        }
        ImagePickerTxnStore.Txn persisted;
        try {
            persisted = ImagePickerTxnStore.load(context);
        } catch (RuntimeException | Error e) {
            // Unknown terminal evidence must not authorize deletion of compression outputs.
            return;
        }
        List<String> retainedPaths = ImagePickerTxnStore.retainedPathsForTerminalCleanup(
                persisted, txnId);
        if (retainedPaths == null) {
            // Retained paths unknown: keep the compression outputs.
            return;
        }
        cleanupCompressionAttemptOutputs(
                compressionDir(), txnId, ownerToken, compressionPaths, retainedPaths);
    }

    private void cleanupCompressionAttemptOutputs(File destDir, String txnId, String ownerToken,
                                                  List<String> compressionPaths,
                                                  List<String> retainedPaths) {
        if (compressionPaths == null) {
            return;
        }
        // Each path goes through the store's per-path check, with the txn id, compression
        // directory and retained paths, before it is deleted.
        for (String compressionPath : compressionPaths) {
            ImagePickerTxnStore.deleteCompressionAttemptPathIfSafe(
                    destDir, txnId, compressionPath, retainedPaths);
        }
    }

    private static File compressionDir() {
        // The directory path is joined by string concatenation, so the app dir path must end where
        // COMPRESS_DIR_NAME begins.
        return new File(AppDirUtils.getAppDirPath() + AppDirUtils.COMPRESS_DIR_NAME);
    }

    /**
     * Builds the compression output file name: txn attempt prefix, safe generation token, source
     * index and an extension (.png for png sources, otherwise .jpg).
     */
    public static String createCompressionOutputName(String txnId, String ownerToken,
                                                     String generationId, int sourceIndex,
                                                     String sourcePath) {
        String lowerPath = sourcePath == null ? "" : sourcePath.toLowerCase(Locale.ROOT);
        // Examples: "IMG.PNG" gives ".png", while "a.jpeg" or a null path gives ".jpg"; a source
        // index of -1 becomes 0.
        String outputExtension = lowerPath.endsWith(".png") ? ".png" : ".jpg";
        return ImagePickerTxnStore.compressionAttemptPrefix(txnId, ownerToken)
                + safeFileToken(generationId) + "_" + Math.max(sourceIndex, 0) + outputExtension;
    }

    /**
     * Replaces characters outside [A-Za-z0-9_-] with '_' and truncates to 48 characters.
     */
    private static String safeFileToken(String value) {
        // Example: a UUID such as "3f2a-…" keeps its letters, digits and hyphens and fits within
        // 48 characters; an empty result becomes "unknown".
        String safe = value == null ? "unknown" : value.replaceAll("[^A-Za-z0-9_-]", "_");
        if (safe.isEmpty()) {
            return "unknown";
        }
        if (safe.length() <= 48) {
            return safe;
        }
        return safe.substring(0, 48);
    }

    private void restoreCompressOptions(ImagePickerTxnStore.Txn txn) {
        // Same rules as execute: when a byte limit was stored, quality is forced to 0.
        mOptions = new CompressOptions();
        mOptions.setWidth(txn.maxWidth);
        mOptions.setHeight(txn.maxHeight);
        mOptions.setQuality(txn.expectQuality);
        mCompressHasExpectSize = txn.hasExpectSize;
        if (mCompressHasExpectSize) {
            mOptions.setMaxBytes(txn.expectSize);
            mOptions.setQuality(0);
        }
    }

    private Context appContext() {
        // Null when Cordova or its activity is gone; callers treat null as an expired environment.
        Activity activity = cordova == null ? null : cordova.getActivity();
        return activity == null ? null : activity.getApplicationContext();
    }

    public static int resolveImagePickerMaxLimit(Integer maxLimit) {
        // Example: null gives 9 and 5 gives 5, while 0 or -1 throws IllegalArgumentException.
        int resolved = maxLimit == null ? 9 : maxLimit;
        if (resolved <= 0) {
            throw new IllegalArgumentException("maxLimit must be positive");
        }
        return resolved;
    }

    private CompressOptions optionsFromTxn(ImagePickerTxnStore.Txn txn) {
        // Builds fresh options from the txn without touching mOptions, so a running worker cannot
        // change the settings of the next request.
        CompressOptions options = new CompressOptions();
        options.setWidth(txn.maxWidth);
        options.setHeight(txn.maxHeight);
        options.setQuality(txn.expectQuality);
        if (txn.hasExpectSize) {
            options.setMaxBytes(txn.expectSize);
            options.setQuality(0);
        }
        return options;
    }

    private static List<Uri> parseUris(List<String> values) {
        if (values == null) {
            return null;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (String value : values) {
            // Empty strings become null entries, keeping indexes aligned with localPaths.
            uris.add(TextUtils.isEmpty(value) ? null : Uri.parse(value));
        }
        return uris;
    }

    private static List<String> uriStrings(List<Uri> uris) {
        ArrayList<String> values = new ArrayList<>();
        if (uris != null) {
            for (Uri uri : uris) {
                // Null URIs become empty strings so the list keeps its length; parseUris turns
                // them back into nulls.
                values.add(uri == null ? "" : uri.toString());
            }
        }
        return values;
    }


    /**
     * Callback and txn identity captured when a txn worker starts.
     */
    public static final class ImagePickerWorkerFence {
        /**
         * A null callbackContext means no callback was current at worker start; callbackGeneration
         * is then 0.
         */
        final CallbackContext callbackContext;
        final boolean recoveryCallback;
        final long callbackGeneration;
        final String txnId;
        final long ownerAttempt;

        public ImagePickerWorkerFence(CallbackContext callbackContext, boolean recoveryCallback,
                              long callbackGeneration, String txnId, long ownerAttempt) {
            this.callbackContext = callbackContext;
            this.recoveryCallback = recoveryCallback;
            this.callbackGeneration = callbackGeneration;
            this.txnId = txnId;
            this.ownerAttempt = ownerAttempt;
        }
    }

    /**
     * Lets tryRecoverPersistedImagePickerTxn read the PendingRecovery created inside
     * installImagePickerCallback, which returns only a boolean.
     */
    public static final class ImagePickerPendingRecoveryHolder {
        ImagePickerDeliveryGate.PendingRecovery<ImagePickerPendingRecovery> recovery;

        private ImagePickerPendingRecoveryHolder() {
        }
    }

    /**
     * Snapshot of one recovery install: the callback, its generation and the txn identity it
     * expects to serve. The recovery coordinator holds it until it is resumed, and it is checked
     * for currency before delivery.
     */
    public static final class ImagePickerPendingRecovery {
        final CallbackContext callbackContext;
        final boolean recoveryCallback;
        final long callbackGeneration;
        final String txnId;
        final long ownerAttempt;

        public ImagePickerPendingRecovery(CallbackContext callbackContext,
                                  boolean recoveryCallback,
                                  long callbackGeneration,
                                  String txnId,
                                  long ownerAttempt) {
            this.callbackContext = callbackContext;
            this.recoveryCallback = recoveryCallback;
            this.callbackGeneration = callbackGeneration;
            this.txnId = txnId;
            this.ownerAttempt = ownerAttempt;
        }
    }

    /**
     * Result of reserveImagePickerTerminal: the durable outcome, the reserved terminal (set only
     * on success), and whether an in-process delivery holds the existing reservation.
     */
    public static final class ImagePickerTerminalPreparation {
        final ImagePickerDeliveryGate.DurableOutcome outcome;
        final ImagePickerTxnStore.Terminal terminal;
        final boolean blockedByActiveReservation;

        public ImagePickerTerminalPreparation(ImagePickerDeliveryGate.DurableOutcome outcome,
                                      ImagePickerTxnStore.Terminal terminal,
                                      boolean blockedByActiveReservation) {
            this.outcome = outcome;
            this.terminal = terminal;
            this.blockedByActiveReservation = blockedByActiveReservation;
        }
    }
}
