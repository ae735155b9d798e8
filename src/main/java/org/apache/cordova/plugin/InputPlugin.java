/*
 * Bridges web-page calls into native chat-input and note-publishing screens. Most actions switch
 * keyboard or chat-panel UI on the UI thread and answer at once, but the publish-note action runs
 * a multi-step flow: an image picker (or the publisher screen directly), a worker thread that
 * copies the picked images into a publisher import session, then the publisher screen, whose
 * result goes back to the page. Each copy step is checkpointed in a persisted copy transaction, so
 * initialize, a restore or a later publish request can resume or roll it back. A flow token from
 * the flow gate guards every step, so callbacks from an ended flow are dropped. Request codes
 * bound per channel route activity results to the flow that launched them, and results are
 * persisted and reserved before delivery, so one that cannot reach the page is kept for the next
 * publish request.
 */
package org.apache.cordova.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zentaFen.R;
import com.zentaFen.feature.browser.BrowserActivity;
import com.zentaFen.feature.circle.publisher.PublisherActivity;
import com.zentaFen.feature.circle.publisher.PublisherInfo;
import com.zentaFen.feature.circle.publisher.TextConfig;
import com.zentaFen.feature.circle.publisher.circle.SubmitResult;
import com.zentaFen.feature.circle.publisher.image.ImagePickerConfig;
import com.zentaFen.feature.driving.InputCommunityAnswerActivity;
import com.zentaFen.model.InputCommunityAnswerEvent;
import com.zentaFen.model.InputCommunityCancelEvent;
import com.zentaFen.model.InputMoreItem;
import com.zentaFen.model.QAInfo;
import com.zentaFen.tool.image.PickedMediaFileStore;
import com.zentaFen.tool.image.StandardPhotoPicker;
import com.zentaFen.util.KeyboardUtils;
import com.calneno.common.util.DisplayAnimUtils;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.apache.cordova.tool.PictureChooser;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * Actions not matched in execute go to the base plugin. The fields below hold the work state,
 * callbacks and copy-transaction ownership of the current publish-note flow.
 */
public class InputPlugin extends BasePlugin {

    /**
     * Besides naming the action, this is the key under which the parsed more-items list is stored
     * for the host and sent as a message to other plugins.
     */
    public static final String CHAT_SETUPMOREITEMS = "chat_setupMoreItems";
    public static final String CHAT_PUBLISH_NOTE = "chat_publishNote";

    /**
     * Last list parsed by the more-items action; it is replaced on every call.
     */
    private List<InputMoreItem> inputMoreItems;
    /**
     * Bundle keys written by onSaveInstanceState and read back by onRestoreStateForActivityResult;
     * both sides must use the same keys.
     */
    private static final String STATE_WAITING_PICKER = "waitingForPicker";
    private static final String STATE_WAITING_PUBLISHER = "waitingForPublisher";
    private static final String STATE_PUBLISHER_INFO = "publisherInfo";
    private static final String STATE_COPYING = "copyingImports";
    private static final String STATE_PICKER_REQUEST_CODE = "pickerRequestCode";
    private static final String STATE_PUBLISHER_REQUEST_CODE = "publisherRequestCode";

    /**
     * Callback of the publish request that started the current flow. It is volatile because the
     * copy worker reads it through hasExplicitPublishNoteCallback. Each terminal send takes it and
     * sets it to null, so a given callback is answered only once.
     */
    private volatile CallbackContext publishNoteCallbackContext;
    /**
     * Callback handed over when the activity is recreated. Terminal sends prefer it over
     * publishNoteCallbackContext.
     */
    private CallbackContext restoredCallbackContext;
    private PublisherInfo publisherInfo;
    /**
     * These three flags are saved in the instance state, and any of them being true makes execute
     * reject a new publish request.
     */
    private boolean waitingForPicker;
    private boolean waitingForPublisher;
    private boolean copyingImports;
    /**
     * Token of the running flow; every asynchronous step compares its own token against the gate
     * before acting, so work from a finished flow does nothing.
     */
    private final PublishNoteFlowGate publishNoteFlowGate = new PublishNoteFlowGate();
    private volatile PublishNoteFlowGate.Token publishNoteFlowToken;
    /**
     * Binds request codes to a channel (picker or publisher) and a flow token, so activity results
     * and listener calls can be matched to their flow.
     */
    private final PublishNoteRequestGate publishNoteRequests = new PublishNoteRequestGate();
    private final PublishNoteDeliveryGate publishNoteDeliveries = new PublishNoteDeliveryGate();
    /**
     * Application context derived in initialize; the copy-transaction store is always accessed
     * through it, so it stays valid after the activity is gone.
     */
    private volatile Context publishNoteStoreContext;
    /**
     * In-memory copy of a result that could not be persisted or delivered; the next publish
     * request consumes it with getAndSet, so only one request receives it.
     */
    private final AtomicReference<String> pendingPublishNoteResultFallback = new AtomicReference<>();
    /**
     * Reservation taken by deliverPendingH5Result. sendPublishNoteResult picks it up instead of
     * persisting the same result a second time.
     */
    private final AtomicReference<PublishNoteCopyTxnStore.PendingH5Result> pendingPublishNoteDelivery
            = new AtomicReference<>();
    /**
     * Identity under which this instance owns the persisted copy transaction. onDestroy uses it to
     * invalidate the owner, and it is cleared once the publisher screen has been launched.
     */
    private volatile String copyTxnId;
    private volatile String copyOwnerToken;
    private volatile long copyOwnerAttempt;
    /**
     * Kept so onDestroy can interrupt a copy that is still running.
     */
    private volatile Thread copyWorkerThread;
    /**
     * True while a recovered transaction is being copied; tryRecoverPersistedCopyTxn and execute
     * refuse to start while it is set.
     */
    private volatile boolean recoveringCopyTxn;
    private PublishNotePictureChooser mPictureChooser;

    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        // Argument 0 is not read. A null enable flag counts as false, and a null mode or status
        // counts as 0.
        if (TextUtils.equals(action, "userVisitorMode")) {
            final boolean isEnableIM = !args.isNull(1) && args.getBoolean(1);
            final int im_mode = args.isNull(2) ? 0 : args.getInt(2);
            final int status = args.isNull(3) ? 0 : args.getInt(3);
            // The UI work only happens when the host is a BrowserActivity; otherwise the action is
            // still reported as handled.
            if (cordova.getActivity() instanceof BrowserActivity) {
                cordova.getActivity().runOnUiThread(() -> {
                    ((BrowserActivity) cordova.getActivity()).onIMVoiceEnable(isEnableIM, im_mode);
                    KeyboardUtils.switchChatPanel(cordova.getActivity(), status, "", "");
                });
            }
            return true;
        } else if (TextUtils.equals(action, "chat_switchInputToolStatus")) {
            // Success is sent before the posted UI work runs, so it only confirms that the request
            // was accepted.
            final int status = args.isNull(0) ? 0 : args.getInt(0);
            final String type = args.optString(1);
            final String text = args.optString(2);
            if (cordova.getActivity() instanceof BrowserActivity) {
                cordova.getActivity().runOnUiThread(() -> {
                    KeyboardUtils.switchChatPanel(cordova.getActivity(), status, type, text);
                });
            }
            success(action, PluginResponse.success().toString());
            return true;
        } else if (TextUtils.equals(action, "chat_cleanInputText")) {
            // optInt yields 0 when the argument is missing or is not a number.
            final int status = args.optInt(0);
            if (cordova.getActivity() instanceof BrowserActivity) {
                cordova.getActivity().runOnUiThread(() -> {
                    KeyboardUtils.resetChatInput(cordova.getActivity(), status);
                });
            }
            success(action, PluginResponse.success().toString());
            return true;
        } else if (TextUtils.equals(action, CHAT_SETUPMOREITEMS)) {
            String itemJson = args.optString(0);
            // The parsed list is stored for the host, then broadcast to other plugins under the
            // same key.
            inputMoreItems = GsonUtils.fromJson(itemJson, new TypeToken<List<InputMoreItem>>() {
            }.getType());
            cordova.putObjectFromPlugin(CHAT_SETUPMOREITEMS, inputMoreItems);
            cordova.onMessage(CHAT_SETUPMOREITEMS, inputMoreItems);
            success(action, PluginResponse.success().toString());
            return true;
        } else if (TextUtils.equals(action, "appInputCommunityAnswers")) {
            // Registration lets the answer and cancel events posted by the answer screen reach the
            // two subscriber methods below, which answer this action by name. No success is sent
            // here.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            final QAInfo qaInfo = new QAInfo();
            qaInfo.setPlaceholder(args.optString(0));
            qaInfo.setHideEmoji(!args.isNull(1) && args.getBoolean(1));
            qaInfo.setHideImage(!args.isNull(2) && args.getBoolean(2));
            // Length limits default to 5 and 1000 when the page passes null.
            qaInfo.setMinLength(args.isNull(3) ? 5 : args.getInt(3));
            qaInfo.setMaxLength(args.isNull(4) ? 1000 : args.getInt(4));
            qaInfo.setTitle(args.optString(5));
            cordova.getActivity().runOnUiThread(() -> {
                cordova.getActivity().startActivity(InputCommunityAnswerActivity.createIntent(cordova.getActivity(), qaInfo));
                DisplayAnimUtils.applyEnterAnim(cordova.getActivity());
            });
            return true;
        } else if (TextUtils.equals(action, "base_openKeyboard")) {
            cordova.getActivity().runOnUiThread(com.calneno.common.util.KeyboardUtils::toggleKeyboard);
            success(action, PluginResponse.success().toString());
            return true;
        } else if (TextUtils.equals(action, "appTextResignFirstResponder")) {
            // The keyboard is hidden first. The panel and the two toggles are then reset on the UI
            // thread, and a missing or differently typed view throws inside the try and is only
            // logged.
            com.calneno.common.util.KeyboardUtils.hideKeyboardForView(cordova.getActivity(), webView.getView());
            cordova.getActivity().runOnUiThread(() -> {
                try {
                    cordova.getActivity().findViewById(R.id.panel_root).setVisibility(View.GONE);
                    ((CheckBox) cordova.getActivity().findViewById(R.id.send_emoji_check)).setChecked(false);
                    ((CheckBox) cordova.getActivity().findViewById(R.id.send_choose_check)).setChecked(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            return true;
        } else if (TextUtils.equals(action, CHAT_PUBLISH_NOTE)) {
            final Activity activity = cordova.getActivity();
            // Rejects a second publish request while picking, publishing, copying or recovery is
            // active. As with every publish-note answer, the error is sent through success with an
            // error payload.
            if (waitingForPicker || waitingForPublisher || copyingImports || recoveringCopyTxn) {
                callbackContext.success(PluginResponse.error("发布流程进行中，请稍候", null).toString());
                return true;
            }
            // A null token means the gate already holds another flow, so the request gets the same
            // busy answer.
            PublishNoteFlowGate.Token flowToken = publishNoteFlowGate.tryBegin();
            if (flowToken == null) {
                callbackContext.success(PluginResponse.error("发布流程进行中，请稍候", null).toString());
                return true;
            }
            // The token and callback must be stored before consumePendingPublishNoteTerminal, so a
            // result left by an earlier flow is delivered to this request and ends it without
            // opening the picker.
            publishNoteFlowToken = flowToken;
            publishNoteCallbackContext = callbackContext;
            if (consumePendingPublishNoteTerminal(flowToken)) return true;
            if (activity == null) {
                sendPublishNoteResult(flowToken, PluginResponse.error("页面状态不可用", null).toString());
                return true;
            }
            // The store context is only set by initialize; without it no transaction can be
            // checked or persisted.
            Context storeContext = publishNoteStoreContext;
            if (storeContext == null) {
                sendPublishNoteResult(flowToken, PluginResponse.error("发布状态存储不可用，请重试", null).toString());
                return true;
            }
            PublishNoteCopyTxnStore.Txn copyTxn = PublishNoteCopyTxnStore.load(storeContext);
            // Phase 1 or 2 means an earlier import is unfinished. It is resumed under this flow
            // token with no explicit callback, so its outcome is persisted for a later request
            // instead of answering this one.
            if (copyTxn != null && (copyTxn.phase == 1 || copyTxn.phase == 2)) {
                if (!tryRecoverPersistedCopyTxn(false, flowToken)) {
                    sendPublishNoteResult(flowToken, PluginResponse.error("图片导入恢复失败，请重试", null).toString());
                    return true;
                }
                // The callback is detached before the busy answer so that no later terminal send
                // of the recovered flow calls it a second time.
                publishNoteCallbackContext = null;
                callbackContext.success(PluginResponse.error("图片导入中，请稍候", null).toString());
                return true;
            }
            final PublisherInfo publisherInfo = GsonUtils.fromJson(args.optString(0), PublisherInfo.class);
            this.publisherInfo = publisherInfo;
            // A missing or unparsable payload ends the flow with a generic error response.
            if (publisherInfo == null) {
                sendPublishNoteResult(flowToken, PluginResponse.error().toString());
                return true;
            }

            // Defaults are filled in so that the code below and the picker can dereference both
            // configs without null checks.
            if (this.publisherInfo.textConfig == null) {
                this.publisherInfo.textConfig = new TextConfig();
            }
            if (this.publisherInfo.imagePickerConfig == null) {
                this.publisherInfo.imagePickerConfig = new ImagePickerConfig();
            }

            if (this.publisherInfo.imagePickerConfig.isMaxLimitZero()) {
                sendPublishNoteResult(flowToken, PluginResponse.error("maxLimit无效", null).toString());
                return true;
            }
            // Each fresh flow gets a new import session id and an empty owned-path set, so files
            // copied in this flow are tracked apart from those of earlier flows.
            prepareFreshPublisherImportSession(this.publisherInfo);
            // The top-level skip flag is copied into the picker config, which the UI-thread code
            // reads to choose between the picker and the publisher screen.
            this.publisherInfo.imagePickerConfig.skipImagePicker = this.publisherInfo.skipImagePicker;
            String nextStep = cordova.getActivity().getString(R.string.next_step);
            if (TextUtils.isEmpty(this.publisherInfo.imagePickerConfig.submitText)) {
                this.publisherInfo.imagePickerConfig.submitText = nextStep;
            }
            if (TextUtils.isEmpty(this.publisherInfo.imagePickerConfig.submitText2)) {
                this.publisherInfo.imagePickerConfig.submitText2 = nextStep;
            }
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            try {
                // The lambda checks the token again because the flow may have ended before the UI
                // thread runs it.
                runOnUiThread(() -> {
                    if (!publishNoteFlowGate.isCurrent(flowToken)) return;
                    try {
                        if (!this.publisherInfo.imagePickerConfig.skipImagePicker) {
                            pickImages(flowToken);
                        } else {
                            Intent intent = PublisherActivity.createIntent(cordova.getActivity(), this.publisherInfo);
                            // bindPublisherRequest returns 0 when no request code is free, and
                            // launch returns false when the request gate refuses to start it; both
                            // end the flow with an error.
                            final int requestCode = bindPublisherRequest(flowToken);
                            if (requestCode == 0) {
                                sendPublishNoteResult(flowToken, PluginResponse.error("发布请求过多，请重试", null).toString());
                            } else if (!publishNoteRequests.launch(
                                    PublishNoteRequestGate.Channel.PUBLISHER, requestCode, flowToken,
                                    () -> cordova.startActivityForResult(this, intent, requestCode))) {
                                sendPublishNoteResult(flowToken, PluginResponse.error("发布流程启动失败，请重试", null).toString());
                            }
                        }
                    } catch (RuntimeException e) {
                        // Work flags and bound request codes are cleared before the error so that
                        // the next request is not rejected as busy.
                        waitingForPicker = false;
                        waitingForPublisher = false;
                        publishNoteRequests.clear(flowToken);
                        sendPublishNoteResult(flowToken, PluginResponse.error("发布流程启动失败，请重试", null).toString());
                    }
                });
            } catch (RuntimeException e) {
                // This catch covers the posting itself failing; the cleanup matches the one inside
                // the lambda.
                waitingForPicker = false;
                waitingForPublisher = false;
                publishNoteRequests.clear(flowToken);
                sendPublishNoteResult(flowToken, PluginResponse.error("发布流程启动失败，请重试", null).toString());
            }
            return true;
        }
        return super.execute(action, args, callbackContext);
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // The activity is preferred as the source of the store context, with the web view's
        // context as fallback; either is reduced to the application context.
        Context storeContext = cordova == null ? null : cordova.getActivity();
        if (storeContext == null && webView != null && webView.getView() != null) {
            storeContext = webView.getView().getContext();
        }
        publishNoteStoreContext = storeContext == null ? null : storeContext.getApplicationContext();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Resumes a transaction left over from an earlier process or instance. It has no token and
        // no callback, so any outcome is persisted for the next publish request.
        tryRecoverPersistedCopyTxn(false, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void inputCommunityCancelResponse(InputCommunityCancelEvent event) {
        if (event != null) {
            // Answers the pending community-answer request with an error response whose message is
            // cancel.
            success("appInputCommunityAnswers", PluginResponse.error("cancel", "").toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void inputCommunityResponse(InputCommunityAnswerEvent event) {
        if (event != null) {
            PluginResponse pluginResponse = PluginResponse.success();
            try {
                // If the event's JSON fails to parse, the exception is logged and a success
                // without data is still sent.
                JsonParser jsonParser = new JsonParser();
                pluginResponse.setData(jsonParser.parse(event.getCallbackJson()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            success("appInputCommunityAnswers", pluginResponse.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A code that the request gate reports as a tombstone is swallowed here and goes no
        // further.
        if (publishNoteRequests.consumeTombstone(requestCode)) {
            return;
        }
        // The publisher channel is matched first, then the picker channel. A code bound to neither
        // is ignored.
        PublishNoteFlowGate.Token flowToken = publishNoteRequests.match(
                PublishNoteRequestGate.Channel.PUBLISHER, requestCode);
        if (flowToken != null) {
            // complete returning false means this result was already handled for the token, so it
            // is dropped.
            if (!publishNoteRequests.complete(PublishNoteRequestGate.Channel.PUBLISHER, requestCode, flowToken)) {
                return;
            }
            if (!publishNoteFlowGate.isCurrent(flowToken)) return;
            waitingForPublisher = false;
            // Only an OK result carrying a SubmitResult under the extra param_data counts as
            // success; cancel or missing data gives a generic error.
            if (resultCode == Activity.RESULT_OK && data != null) {
                SubmitResult dataResponse = (SubmitResult) data.getSerializableExtra("param_data");
                if (dataResponse != null) {
                    sendPublishNoteResult(flowToken, PluginResponse.success(dataResponse).toString());
                    return;
                }
            }
            sendPublishNoteResult(flowToken, PluginResponse.error().toString());
            return;
        }
        flowToken = publishNoteRequests.match(PublishNoteRequestGate.Channel.PICKER, requestCode);
        if (flowToken == null) return;
        // For a stale flow the request is still completed so the gate releases its code, but
        // nothing is reported.
        if (!publishNoteFlowGate.isCurrent(flowToken)) {
            publishNoteRequests.complete(PublishNoteRequestGate.Channel.PICKER, requestCode, flowToken);
            return;
        }
        PublishNotePictureChooser pictureChooser = mPictureChooser;
        // Without a chooser, for example after recreation without a restore, the picker result
        // cannot be read, so the flow ends with an error.
        if (pictureChooser == null) {
            publishNoteRequests.complete(PublishNoteRequestGate.Channel.PICKER, requestCode, flowToken);
            waitingForPicker = false;
            sendPublishNoteResult(flowToken, PluginResponse.error("选图状态已失效", null).toString());
            return;
        }
        // The chooser reports back through the listener from createPickerListener, which completes
        // the request and continues the flow.
        pictureChooser.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The delivery gate is shut down first. The copy identity is then captured and cleared
        // before the owner is invalidated in the store, so that a worker still running fails its
        // ownership checks and stops instead of opening the publisher screen.
        publishNoteDeliveries.destroy();
        Context storeContext = publishNoteStoreContext;
        String txnId = copyTxnId;
        String ownerToken = copyOwnerToken;
        long ownerAttempt = copyOwnerAttempt;
        copyTxnId = null;
        copyOwnerToken = null;
        copyOwnerAttempt = 0L;
        if (storeContext != null && !TextUtils.isEmpty(txnId) && !TextUtils.isEmpty(ownerToken)) {
            PublishNoteCopyTxnStore.invalidateOwner(
                    storeContext, txnId, ownerToken, PublishNoteCopyTxnStore.currentProcessToken(), ownerAttempt);
        }
        Thread copyWorker = copyWorkerThread;
        copyWorkerThread = null;
        if (copyWorker != null) {
            // The interrupt is seen by the worker's isInterrupted checks between copies.
            copyWorker.interrupt();
        }
        // Ends the flow locally without sending a result; any persisted transaction stays in the
        // store for recovery.
        abandonLocalPublishNoteFlow(publishNoteFlowToken);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /*********************
     * 状态保存与还原
     ***********************/
    @Override
    public Bundle onSaveInstanceState() {
        // When nothing is in progress, no state is saved, so a recreated activity is not handed
        // restore state for this plugin.
        if (!waitingForPicker && !waitingForPublisher && !copyingImports) return null;
        Bundle state = new Bundle();
        state.putBoolean(STATE_WAITING_PICKER, waitingForPicker);
        state.putBoolean(STATE_WAITING_PUBLISHER, waitingForPublisher);
        state.putBoolean(STATE_COPYING, copyingImports);
        if (publisherInfo != null) {
            state.putSerializable(STATE_PUBLISHER_INFO, publisherInfo);
        }
        com.zentaFen.tool.image.PictureChooser pictureChooser = mPictureChooser;
        if (pictureChooser != null) {
            // Uses the same input_picker_ prefix that the restore path reads.
            pictureChooser.savePickerState(state, "input_picker_");
        }
        // The restore path rejects any saved code that falls outside the publish-note request-code
        // range.
        state.putInt(STATE_PICKER_REQUEST_CODE, publishNoteRequests.requestCode(
                PublishNoteRequestGate.Channel.PICKER, publishNoteFlowToken));
        state.putInt(STATE_PUBLISHER_REQUEST_CODE, publishNoteRequests.requestCode(
                PublishNoteRequestGate.Channel.PUBLISHER, publishNoteFlowToken));
        return state;
    }

    @Override
    public void onRestoreStateForActivityResult(Bundle state, CallbackContext callbackContext) {
        // The current token is reused if it is still valid; otherwise a new flow is begun, and if
        // another flow holds the gate the caller gets a busy answer.
        PublishNoteFlowGate.Token flowToken = publishNoteFlowToken;
        if (!publishNoteFlowGate.isCurrent(flowToken)) {
            flowToken = publishNoteFlowGate.tryBegin();
            if (flowToken == null) {
                callbackContext.success(PluginResponse.error("发布流程进行中，请稍候", null).toString());
                return;
            }
            publishNoteFlowToken = flowToken;
        }
        // Becomes the preferred callback for every terminal send of this flow.
        restoredCallbackContext = callbackContext;
        if (state == null) {
            sendPublishNoteResult(flowToken, PluginResponse.error("状态已失效", null).toString());
            return;
        }
        waitingForPicker = state.getBoolean(STATE_WAITING_PICKER, false);
        waitingForPublisher = state.getBoolean(STATE_WAITING_PUBLISHER, false);
        copyingImports = state.getBoolean(STATE_COPYING, false);
        publisherInfo = (PublisherInfo) state
                .getSerializable(STATE_PUBLISHER_INFO);
        if (publisherInfo == null) {
            sendPublishNoteResult(flowToken, PluginResponse.error("状态已失效", null).toString());
            return;
        }
        if (copyingImports) {
            // The saved flag only records that a copy was running; recovery needs it cleared.
            copyingImports = false;
            // Recovery runs with a callback, so rollback errors go straight to the restored
            // callback; a false result means nothing could be resumed.
            if (!tryRecoverPersistedCopyTxn(true, flowToken)) {
                copyingImports = false;
                waitingForPicker = false;
                sendPublishNoteResult(flowToken, PluginResponse.error("图片导入中断，请重试", null).toString());
            }
            return;
        }
        if (waitingForPublisher) {
            int requestCode = state.getInt(STATE_PUBLISHER_REQUEST_CODE, 0);
            // Codes outside 24576 to 32767 are treated as invalid saved state.
            if (!isPublishNoteRequestCode(requestCode)) {
                sendPublishNoteResult(flowToken, PluginResponse.error("发布状态已失效", null).toString());
                return;
            }
            // The code is re-registered as already launched, so the pending publisher result can
            // match it in onActivityResult.
            publishNoteRequests.bindLaunched(
                    PublishNoteRequestGate.Channel.PUBLISHER, requestCode, flowToken);
        }
        if (waitingForPicker) {
            int requestCode = state.getInt(STATE_PICKER_REQUEST_CODE, 0);
            if (!isPublishNoteRequestCode(requestCode)) {
                // The import session files of a picker that never reached the publisher are
                // discarded before the error is reported.
                cleanupUnhandedSession();
                sendPublishNoteResult(flowToken, PluginResponse.error("选图状态已失效", null).toString());
                return;
            }
            publishNoteRequests.bindLaunched(
                    PublishNoteRequestGate.Channel.PICKER, requestCode, flowToken);
            // A new chooser is built with the saved code and bound to a listener before its state
            // is restored, so a result that arrives afterwards has a receiver.
            final PublishNotePictureChooser pictureChooser = createPictureChooser(flowToken, requestCode);
            mPictureChooser = pictureChooser;
            pictureChooser.bindMultiListener(createPickerListener(flowToken, requestCode));
            if (!pictureChooser.restorePickerState(state, "input_picker_")
                    || pictureChooser.getPendingRequestCode() != requestCode) {
                waitingForPicker = false;
                publishNoteRequests.clear(flowToken);
                cleanupUnhandedSession();
                sendPublishNoteResult(flowToken, PluginResponse.error("选图状态已失效", null).toString());
            }
        }
    }

    private void pickImages(@NonNull PublishNoteFlowGate.Token flowToken) {
        // When StandardPhotoPicker.remainingCount leaves no room for images beyond the ones
        // already attached, the picker is skipped and the publisher screen opens with the current
        // images.
        final ImagePickerConfig config = publisherInfo.imagePickerConfig;
        int maxLimit = config.getMaxLimit();
        int currentCount = publisherInfo.imgs == null ? 0 : publisherInfo.imgs.size();
        if (StandardPhotoPicker.remainingCount(maxLimit, currentCount) <= 0) {
            Intent intent = PublisherActivity.createIntent(cordova.getActivity(), publisherInfo);
            final int requestCode = bindPublisherRequest(flowToken);
            if (requestCode == 0) {
                sendPublishNoteResult(flowToken, PluginResponse.error("发布请求过多，请重试", null).toString());
            } else if (!publishNoteRequests.launch(
                    PublishNoteRequestGate.Channel.PUBLISHER, requestCode, flowToken,
                    () -> cordova.startActivityForResult(this, intent, requestCode))) {
                sendPublishNoteResult(flowToken, PluginResponse.error("发布流程启动失败，请重试", null).toString());
            }
            return;
        }
        // Picker requests draw from the same code pool as publisher requests; 0 means none is
        // available.
        final int requestCode = publishNoteRequests.nextRequestCode();
        if (requestCode == 0) {
            sendPublishNoteResult(flowToken, PluginResponse.error("选图请求过多，请重试", null).toString());
            return;
        }
        // The code is bound and the waiting flag set before launching, so a result that arrives
        // fast can already be matched and saved state records the pending picker.
        publishNoteRequests.bind(PublishNoteRequestGate.Channel.PICKER, requestCode, flowToken);
        waitingForPicker = true;
        // The chooser's guard ties every launch and result to this token and code.
        mPictureChooser = createPictureChooser(flowToken, requestCode);
        mPictureChooser.getPicturesFromCustomAlbum(this,
                maxLimit,
                currentCount,
                true,
                config.nullable,
                config.submitText,
                config.submitText2,
                createPickerListener(flowToken, requestCode));
    }

    private static void prepareFreshPublisherImportSession(@NonNull PublisherInfo info) {
        info.importSessionId = PickedMediaFileStore.randomId();
        info.ownedImportPaths = new HashSet<>();
    }

    /** Deletes the import session of a picker flow that never reached the publisher. */
    private void cleanupUnhandedSession() {
        // Does nothing when there is no session id or no activity is available.
        PublisherInfo info = publisherInfo;
        if (info != null && !TextUtils.isEmpty(info.importSessionId)) {
            Activity activity = cordova.getActivity();
            if (activity != null) {
                PickedMediaFileStore.discardSession(activity, PickedMediaFileStore.SessionOwner.PUBLISHER,
                        publisherInfo.importSessionId);
            }
        }
    }

    @NonNull
    private com.calneno.common.tool.filesys.PictureChooser.MultiPictureListener2 createPickerListener(
            @NonNull final PublishNoteFlowGate.Token flowToken,
            final int requestCode) {
        return new com.calneno.common.tool.filesys.PictureChooser.MultiPictureListener2() {
            @Override
            public void onGetPictureCancel() {
                // complete must succeed first, so a second or stale delivery for the same code is
                // dropped; the request is completed even when the flow is no longer current.
                if (publishNoteRequests.complete(
                        PublishNoteRequestGate.Channel.PICKER, requestCode, flowToken)
                        && publishNoteFlowGate.isCurrent(flowToken)) {
                    handlePickerCancel(flowToken);
                }
            }

            @Override
            public void onGetPictureSuccess(boolean original, List<Uri> uris) {
                if (publishNoteRequests.complete(
                        PublishNoteRequestGate.Channel.PICKER, requestCode, flowToken)
                        && publishNoteFlowGate.isCurrent(flowToken)) {
                    handlePickedPictures(flowToken, uris);
                }
            }
        };
    }

    @NonNull
    private PublishNotePictureChooser createPictureChooser(
            @NonNull final PublishNoteFlowGate.Token flowToken,
            final int requestCode) {
        return new PublishNotePictureChooser(
                cordova.getActivity(), requestCode, new PublishNotePictureChooser.LaunchGuard() {
            @Override
            public boolean canLaunch() {
                // Launching needs both the flow to be current and the request gate to allow this
                // channel, code and token.
                return publishNoteFlowGate.isCurrent(flowToken)
                        && publishNoteRequests.canLaunch(
                        PublishNoteRequestGate.Channel.PICKER, requestCode, flowToken);
            }

            @Override
            public boolean canReceiveResult() {
                // The same two checks decide whether an incoming result may be taken for this
                // token.
                return publishNoteFlowGate.isCurrent(flowToken)
                        && publishNoteRequests.canReceiveResult(
                        PublishNoteRequestGate.Channel.PICKER, requestCode, flowToken);
            }

            @Override
            public boolean launch(@NonNull Runnable task) {
                // The task only runs through the request gate, which records the launch against
                // the code.
                return publishNoteFlowGate.isCurrent(flowToken)
                        && publishNoteRequests.launch(
                        PublishNoteRequestGate.Channel.PICKER, requestCode, flowToken, task);
            }
        });
    }

    private int bindPublisherRequest(@NonNull PublishNoteFlowGate.Token flowToken) {
        // Sets waitingForPublisher before anything is launched, so callers that fail to launch
        // must clear the flag and the request again, as they do.
        int requestCode = publishNoteRequests.nextRequestCode();
        if (requestCode == 0) return 0;
        publishNoteRequests.bind(PublishNoteRequestGate.Channel.PUBLISHER, requestCode, flowToken);
        waitingForPublisher = true;
        return requestCode;
    }

    @Nullable
    private PublishNoteFlowGate.Token ensurePublishNoteFlow(@Nullable PublishNoteFlowGate.Token flowToken) {
        // Reuses a token that is still current; otherwise it begins a new flow and records it, and
        // returns null when another flow holds the gate.
        if (publishNoteFlowGate.isCurrent(flowToken)) return flowToken;
        PublishNoteFlowGate.Token newToken = publishNoteFlowGate.tryBegin();
        if (newToken != null) publishNoteFlowToken = newToken;
        return newToken;
    }

    private boolean deliverPendingH5Result(
            @NonNull PublishNoteFlowGate.Token flowToken,
            @NonNull PublishNoteCopyTxnStore.PendingH5Result pending) {
        // SUCCESS and ERROR hold a store reservation. RETRY_REQUIRED is answered without
        // persisting anything, and any other status returns false, meaning nothing was delivered.
        switch (pending.status) {
            case SUCCESS:
                // Keep the reservation so the delivery acks it once the callback has run.
                pendingPublishNoteDelivery.set(pending);
                sendPublishNoteResult(flowToken, pending.value);
                return true;
            case ERROR:
                pendingPublishNoteDelivery.set(pending);
                // A stored value that already parses as an error response is sent as is; any other
                // value is wrapped as the message of a new error response.
                sendPublishNoteResult(flowToken,
                        isPublishNoteErrorResponse(pending.value)
                                ? pending.value
                                : PluginResponse.error(pending.value, null).toString());
                return true;
            case RETRY_REQUIRED:
                sendTransientPublishNoteResult(flowToken, PluginResponse.error("发布结果读取失败，请重试", null).toString());
                return true;
            default:
                return false;
        }
    }

    /**
     * Checks the durable store first, then the in-memory fallback. A true return means the request
     * has been answered and the flow is ending.
     */
    private boolean consumePendingPublishNoteTerminal(@NonNull PublishNoteFlowGate.Token flowToken) {
        Context storeContext = publishNoteStoreContext;
        if (storeContext != null) {
            PublishNoteCopyTxnStore.PendingH5Result pending =
                    PublishNoteCopyTxnStore.reservePendingH5Result(storeContext);
            if (deliverPendingH5Result(flowToken, pending)) {
                return true;
            }
        }
        String fallback = pendingPublishNoteResultFallback.getAndSet(null);
        if (TextUtils.isEmpty(fallback)) return false;
        sendPublishNoteResult(flowToken, fallback);
        return true;
    }

    private void executePublishNoteDelivery(@NonNull Runnable command) {
        try {
            // If the pool rejects the task, a dedicated thread runs it, so the callback still
            // reaches the page.
            cordova.getThreadPool().execute(command);
        } catch (RuntimeException rejected) {
            new Thread(command, "chat_publishNote_result").start();
        }
    }

    private void executePublishNoteCleanup(@NonNull Runnable command) {
        try {
            // Uses the same fallback as executePublishNoteDelivery, so reservation release and
            // flow finish still run.
            cordova.getThreadPool().execute(command);
        } catch (RuntimeException rejected) {
            new Thread(command, "chat_publishNote_release").start();
        }
    }

    /**
     * Sends a result that is never persisted. tryStartTerminal lets only one terminal send run per
     * token.
     */
    private void sendTransientPublishNoteResult(
            @NonNull PublishNoteFlowGate.Token flowToken,
            @NonNull String response) {
        if (!publishNoteFlowGate.tryStartTerminal(flowToken)) return;
        clearLocalPublishNoteWorkState(flowToken);
        CallbackContext callbackContext = restoredCallbackContext;
        restoredCallbackContext = null;
        CallbackContext fallbackCallback = publishNoteCallbackContext;
        publishNoteCallbackContext = null;
        if (callbackContext == null) callbackContext = fallbackCallback;
        sendUndurablePublishNoteResult(flowToken, callbackContext, response);
    }

    /**
     * With no callback the flow is just finished. Otherwise dispatch goes through the delivery
     * gate with an ack that always succeeds and nothing to release.
     */
    private void sendUndurablePublishNoteResult(
            @NonNull PublishNoteFlowGate.Token flowToken,
            CallbackContext callbackContext,
            @NonNull String response) {
        if (callbackContext == null) {
            finishPublishNoteFlow(flowToken);
            return;
        }
        final CallbackContext scopedCallback = callbackContext;
        publishNoteDeliveries.dispatch(this::executePublishNoteDelivery,
                this::executePublishNoteCleanup,
                new PublishNoteDeliveryGate.Delivery() {
                    @Override
                    public boolean ack() {
                        return true;
                    }

                    @Override
                    public void callback() {
                        scopedCallback.success(response);
                    }

                    @Override
                    public void release() {
                        // No pending reservation to release.
                    }

                    @Override
                    public void finish() {
                        finishPublishNoteFlow(flowToken);
                    }
                });
    }

    private void sendPublishNoteResult(
            @NonNull PublishNoteFlowGate.Token flowToken,
            @NonNull final String response) {
        // tryStartTerminal makes this the single terminal send for the token; any later send for
        // the same token returns here.
        if (!publishNoteFlowGate.tryStartTerminal(flowToken)) return;
        // A reservation taken by deliverPendingH5Result is used instead of persisting the same
        // response again.
        PublishNoteCopyTxnStore.PendingH5Result reservedBeforeTerminal =
                pendingPublishNoteDelivery.getAndSet(null);
        clearLocalPublishNoteWorkState(flowToken);
        CallbackContext callbackContext = restoredCallbackContext;
        restoredCallbackContext = null;
        CallbackContext fallbackCallback = publishNoteCallbackContext;
        publishNoteCallbackContext = null;
        // The restored callback wins; the original request's callback is used only when no
        // restored one exists.
        if (callbackContext == null) callbackContext = fallbackCallback;
        Context storeContext = publishNoteStoreContext;

        final PublishNoteCopyTxnStore.PendingH5Result pending;
        if (reservedBeforeTerminal != null) {
            pending = reservedBeforeTerminal;
        } else if (storeContext == null) {
            // compareAndSet keeps an older unconsumed fallback rather than overwriting it, and the
            // caller is told that storage is unavailable instead of getting the real result.
            pendingPublishNoteResultFallback.compareAndSet(null, response);
            sendUndurablePublishNoteResult(flowToken, callbackContext,
                    PluginResponse.error("发布状态存储不可用，请重试", null).toString());
            return;
        } else {
            // Persists the response and reserves it in one step; the last argument marks whether
            // it counts as success, decided by isPublishNoteErrorResponse.
            pending = PublishNoteCopyTxnStore.persistAndReservePendingH5Result(
                    storeContext, response, !isPublishNoteErrorResponse(response));
            if (pending.status != PublishNoteCopyTxnStore.PendingH5Result.Status.SUCCESS
                    && pending.status != PublishNoteCopyTxnStore.PendingH5Result.Status.ERROR) {
                // Keep the result in memory so a later publish request can still deliver it.
                pendingPublishNoteResultFallback.compareAndSet(null, response);
                sendUndurablePublishNoteResult(flowToken, callbackContext,
                        PluginResponse.error("发布结果保存失败，请重试", null).toString());
                return;
            }
        }
        // Without a callback the reservation is released, not acked, so the stored result stays
        // for the next publish request.
        if (callbackContext == null) {
            PublishNoteCopyTxnStore.releasePendingH5ResultReservation(
                    storeContext, pending.reservationId);
            finishPublishNoteFlow(flowToken);
            return;
        }
        final CallbackContext scopedCallback = callbackContext;
        publishNoteDeliveries.dispatch(this::executePublishNoteDelivery,
                this::executePublishNoteCleanup,
                new PublishNoteDeliveryGate.Delivery() {
                    @Override
                    public boolean ack() {
                        // The ack confirms the delivered reservation in the store; release returns
                        // it if the delivery does not complete, and finish ends the flow either
                        // way.
                        return PublishNoteCopyTxnStore.ackPendingH5Result(
                                storeContext, pending.reservationId);
                    }

                    @Override
                    public void callback() {
                        scopedCallback.success(response);
                    }

                    @Override
                    public void release() {
                        PublishNoteCopyTxnStore.releasePendingH5ResultReservation(
                                storeContext, pending.reservationId);
                    }

                    @Override
                    public void finish() {
                        finishPublishNoteFlow(flowToken);
                    }
                });
    }

    private boolean hasExplicitPublishNoteCallback(
            @NonNull PublishNoteFlowGate.Token flowToken) {
        // True only for the current flow while some callback still waits; the copy path uses it to
        // pick between answering now and persisting the error.
        return publishNoteFlowGate.isCurrent(flowToken)
                && (publishNoteCallbackContext != null || restoredCallbackContext != null);
    }

    private void finishPublishNoteFlow(@Nullable PublishNoteFlowGate.Token flowToken) {
        // finish returning false means the gate no longer treats this token as open, so nothing
        // else is cleared.
        if (!publishNoteFlowGate.finish(flowToken)) return;
        if (publishNoteFlowToken == flowToken) publishNoteFlowToken = null;
        publishNoteRequests.clear(flowToken);
    }

    private static boolean isPublishNoteErrorResponse(String response) {
        try {
            PluginResponse pluginResponse = new Gson().fromJson(response, PluginResponse.class);
            // Any parsed response with a non-zero status counts as an error. Text that cannot be
            // parsed as a PluginResponse counts as not an error.
            return pluginResponse != null && pluginResponse.getStatus() != 0;
        } catch (RuntimeException unparsable) {
            return false;
        }
    }

    private void clearLocalPublishNoteWorkState(@NonNull PublishNoteFlowGate.Token flowToken) {
        // Only the current flow's state is cleared. Callbacks and the gate stay untouched, so the
        // caller can still send the result.
        if (!publishNoteFlowGate.isCurrent(flowToken)) return;
        waitingForPicker = false;
        waitingForPublisher = false;
        publishNoteRequests.clear(flowToken);
        copyTxnId = null;
        copyOwnerToken = null;
        copyOwnerAttempt = 0L;
        copyWorkerThread = null;
        copyingImports = false;
        recoveringCopyTxn = false;
        // The chooser's saved picker state is cleared before the reference is dropped.
        if (mPictureChooser != null) {
            mPictureChooser.clearPickerState();
        }
        mPictureChooser = null;
        publisherInfo = null;
    }

    /**
     * Ends a flow without sending any result. The callbacks are dropped, so a later request must
     * pick up whatever was persisted.
     */
    private void abandonLocalPublishNoteFlow(@Nullable PublishNoteFlowGate.Token flowToken) {
        if (!publishNoteFlowGate.isCurrent(flowToken)) return;
        clearLocalPublishNoteWorkState(flowToken);
        publishNoteCallbackContext = null;
        restoredCallbackContext = null;
        finishPublishNoteFlow(flowToken);
    }

    private static boolean isPublishNoteRequestCode(int requestCode) {
        // The range is inclusive at both ends.
        return requestCode >= 24576 && requestCode <= 32767;
    }

    private void handlePickerCancel(@NonNull PublishNoteFlowGate.Token flowToken) {
        waitingForPicker = false;
        PictureChooser chooser = mPictureChooser;
        if (chooser != null) {
            chooser.clearPickerState();
        }
        sendPublishNoteResult(flowToken, PluginResponse.error("用户取消", null).toString());
    }

    /**
     * Persists a copy transaction for the picked images and copies them into the
     * publisher's import session on a worker thread.
     */
    private void handlePickedPictures(
            @NonNull PublishNoteFlowGate.Token flowToken,
            @Nullable List<Uri> uris) {
        // The waiting flag is cleared first so that every exit below leaves no picker marked as
        // pending; an empty selection is reported like a cancel.
        waitingForPicker = false;
        if (uris == null || uris.isEmpty()) {
            sendPublishNoteResult(flowToken, PluginResponse.error("用户取消", null).toString());
            return;
        }
        final Activity activity = cordova.getActivity();
        if (activity == null) {
            sendPublishNoteResult(flowToken, PluginResponse.error("图片导入失败", null).toString());
            return;
        }
        Context storeContext = publishNoteStoreContext;
        if (storeContext == null) {
            sendPublishNoteResult(flowToken, PluginResponse.error("发布状态存储不可用，请重试", null).toString());
            return;
        }
        // Each attempt gets a new random owner token; the store ties the transaction to it and to
        // the process token.
        copyingImports = true;
        String ownerToken = UUID.randomUUID().toString();
        copyOwnerToken = ownerToken;
        copyTxnId = null;
        copyOwnerAttempt = 0L;
        // A null result means the store already holds a transaction, so the request is answered as
        // busy and the local copy identity is reset.
        PublishNoteCopyTxnStore.Txn txn = PublishNoteCopyTxnStore.beginIfAbsent(
                storeContext, publisherInfo, uris, ownerToken,
                PublishNoteCopyTxnStore.currentProcessToken());
        if (txn == null) {
            copyingImports = false;
            copyOwnerToken = null;
            copyTxnId = null;
            copyOwnerAttempt = 0L;
            sendPublishNoteResult(flowToken, PluginResponse.error("发布流程进行中，请稍候", null).toString());
            return;
        }
        copyTxnId = txn.txnId;
        copyOwnerAttempt = txn.ownerAttempt;
        // The list is copied, so the worker does not see later changes to the list the picker
        // passed in.
        startCopyWorker(activity, storeContext, txn, ownerToken, new ArrayList<>(uris), flowToken);
    }

    private void startCopyWorker(
            Activity activity, Context storeContext,
            PublishNoteCopyTxnStore.Txn txn, String ownerToken,
            @Nullable List<Uri> uris, @NonNull PublishNoteFlowGate.Token flowToken) {
        Thread worker = new Thread(
                () -> importAndOpenPublisher(
                        activity, storeContext, txn, ownerToken, uris, flowToken),
                "chat_publishNote_copy");
        // The reference is stored before start, so onDestroy can interrupt the worker from its
        // first step.
        copyWorkerThread = worker;
        worker.start();
    }

    private void importAndOpenPublisher(
            Activity activity,
            Context storeContext,
            PublishNoteCopyTxnStore.Txn txn,
            String ownerToken,
            @Nullable List<Uri> uris,
            @NonNull PublishNoteFlowGate.Token flowToken) {
        try {
            // Two exits recur below: a flow that is no longer current clears the transaction only
            // if this owner still holds it, while lost ownership or an interrupt ends the flow
            // locally and leaves the transaction to its new owner.
            if (!publishNoteFlowGate.isCurrent(flowToken)) {
                cleanupStaleOwnedCopyTxn(activity, storeContext, txn, ownerToken);
                return;
            }
            if (!PublishNoteCopyTxnStore.stillOwnedBy(
                    storeContext, txn.txnId, ownerToken, txn.ownerProcessToken, txn.ownerAttempt)) {
                abandonLocalPublishNoteFlow(flowToken);
                return;
            }
            // The persisted snapshot is preferred because a resumed transaction may have no
            // in-memory publisher info; the field is the fallback.
            PublisherInfo info = PublishNoteCopyTxnStore.parsePublisherInfo(txn.publisherInfoJson);
            if (info == null) {
                info = publisherInfo;
            }
            if (info == null) {
                throw new IOException("publisherInfo missing");
            }
            // A missing or invalid session id is replaced by the transaction's session id or, if
            // that is empty, by a new random one.
            if (TextUtils.isEmpty(info.importSessionId)
                    || !PickedMediaFileStore.isValidSessionId(info.importSessionId)) {
                info.importSessionId = TextUtils.isEmpty(txn.sessionId)
                        ? PickedMediaFileStore.randomId()
                        : txn.sessionId;
            }
            if (info.ownedImportPaths == null) {
                info.ownedImportPaths = new HashSet<>();
            }
            if (txn.completedPaths == null) {
                txn.completedPaths = new ArrayList<>();
            }
            // Paths already copied by an earlier attempt are claimed again as owned by this
            // publisher info.
            for (String path : txn.completedPaths) {
                if (!TextUtils.isEmpty(path)) {
                    info.ownedImportPaths.add(path);
                }
            }
            // Copying starts after the completed entries, so a resumed transaction skips finished
            // items; with 5 URIs and 2 completed paths, indices 2, 3 and 4 are copied.
            for (int index = txn.completedPaths.size(); index < txn.uriStrings.size(); index++) {
                if (!publishNoteFlowGate.isCurrent(flowToken)) {
                    cleanupStaleOwnedCopyTxn(activity, storeContext, txn, ownerToken);
                    return;
                }
                if (Thread.currentThread().isInterrupted()
                        || !PublishNoteCopyTxnStore.stillOwnedBy(
                                storeContext, txn.txnId, ownerToken,
                                txn.ownerProcessToken, txn.ownerAttempt)) {
                    abandonLocalPublishNoteFlow(flowToken);
                    return;
                }
                // During recovery uris is null, so the persisted URI strings are used.
                Uri source = resolveCopySource(txn, uris, index);
                File copied = PickedMediaFileStore.copyToSession(
                        activity,
                        source,
                        PickedMediaFileStore.MediaKind.IMAGE,
                        PickedMediaFileStore.SessionOwner.PUBLISHER,
                        info.importSessionId);
                // The new file is not yet in completedPaths, so no cleanup would find it; it is
                // deleted here before leaving.
                if (!publishNoteFlowGate.isCurrent(flowToken)) {
                    PickedMediaFileStore.delete(
                            activity,
                            PickedMediaFileStore.SessionOwner.PUBLISHER,
                            info.importSessionId,
                            copied);
                    cleanupStaleOwnedCopyTxn(activity, storeContext, txn, ownerToken);
                    return;
                }
                if (Thread.currentThread().isInterrupted()
                        || !PublishNoteCopyTxnStore.stillOwnedBy(
                                storeContext, txn.txnId, ownerToken,
                                txn.ownerProcessToken, txn.ownerAttempt)) {
                    PickedMediaFileStore.delete(
                            activity,
                            PickedMediaFileStore.SessionOwner.PUBLISHER,
                            info.importSessionId,
                            copied);
                    abandonLocalPublishNoteFlow(flowToken);
                    return;
                }
                String copiedPath = copied.getAbsolutePath();
                // The path is recorded in both the transaction and the publisher info before the
                // checkpoint, so a resumed attempt knows this index is done.
                txn.completedPaths.add(copiedPath);
                info.ownedImportPaths.add(copiedPath);
                txn.publisherInfoJson = GsonUtils.toJson(info);
                // If the checkpoint fails, the file just copied is deleted, because the persisted
                // state does not list it.
                if (!PublishNoteCopyTxnStore.checkpointIfOwned(
                        storeContext, txn.txnId, ownerToken,
                        txn.ownerProcessToken, txn.ownerAttempt, txn)) {
                    PickedMediaFileStore.delete(
                            activity,
                            PickedMediaFileStore.SessionOwner.PUBLISHER,
                            info.importSessionId,
                            copied);
                    handleOwnedTxnMutationFailure(
                            activity, storeContext, txn, ownerToken,
                            "图片导入状态保存失败，请重试", hasExplicitPublishNoteCallback(flowToken), flowToken);
                    return;
                }
            }
            if (!publishNoteFlowGate.isCurrent(flowToken)) {
                cleanupStaleOwnedCopyTxn(activity, storeContext, txn, ownerToken);
                return;
            }
            if (Thread.currentThread().isInterrupted()
                    || !PublishNoteCopyTxnStore.stillOwnedBy(
                            storeContext, txn.txnId, ownerToken,
                            txn.ownerProcessToken, txn.ownerAttempt)) {
                abandonLocalPublishNoteFlow(flowToken);
                return;
            }
            // Phase 2 is checkpointed only after every source has been copied; from then on
            // recovery skips copying and opens the publisher screen directly.
            mergeCompletedPathsIntoImgs(info, txn.completedPaths);
            txn.phase = 2;
            txn.publisherInfoJson = GsonUtils.toJson(info);
            if (!PublishNoteCopyTxnStore.checkpointIfOwned(
                    storeContext, txn.txnId, ownerToken,
                    txn.ownerProcessToken, txn.ownerAttempt, txn)) {
                handleOwnedTxnMutationFailure(
                        activity, storeContext, txn, ownerToken,
                        "图片导入状态保存失败，请重试", hasExplicitPublishNoteCallback(flowToken), flowToken);
                return;
            }
            final String txnId = txn.txnId;
            if (!publishNoteFlowGate.isCurrent(flowToken)) {
                cleanupStaleOwnedCopyTxn(activity, storeContext, txn, ownerToken);
                return;
            }
            final PublisherInfo readyInfo = info;
            // The checks run again on the UI thread because the flow or the ownership may have
            // changed while the task waited.
            activity.runOnUiThread(() -> {
                if (!publishNoteFlowGate.isCurrent(flowToken)) {
                    cleanupStaleOwnedCopyTxn(activity, storeContext, txn, ownerToken);
                    return;
                }
                if (!PublishNoteCopyTxnStore.stillOwnedBy(
                        storeContext, txnId, ownerToken,
                        txn.ownerProcessToken, txn.ownerAttempt)) {
                    abandonLocalPublishNoteFlow(flowToken);
                    return;
                }
                copyingImports = false;
                recoveringCopyTxn = false;
                publisherInfo = readyInfo;
                // A finishing activity cannot launch the publisher screen, so the transaction is
                // rolled back.
                if (activity.isFinishing()) {
                    rollbackPersistedCopyTxn(
                            activity, storeContext, txn, ownerToken,
                            "页面已关闭，图片导入中断",
                            hasExplicitPublishNoteCallback(flowToken), flowToken);
                    return;
                }
                copyWorkerThread = null;
                final int requestCode;
                try {
                    // The copy intent carries the transaction id and owner identity along with the
                    // publisher info.
                    Intent intent = PublisherActivity.createCopyIntent(
                            activity, publisherInfo, txnId, ownerToken,
                            txn.ownerProcessToken, txn.ownerAttempt);
                    requestCode = bindPublisherRequest(flowToken);
                    if (requestCode == 0) {
                        rollbackPersistedCopyTxn(
                                activity, storeContext, txn, ownerToken,
                                "发布请求过多，请重试",
                                hasExplicitPublishNoteCallback(flowToken), flowToken);
                        return;
                    }
                    if (!publishNoteRequests.launch(
                            PublishNoteRequestGate.Channel.PUBLISHER, requestCode, flowToken,
                            () -> cordova.startActivityForResult(this, intent, requestCode))) {
                        waitingForPublisher = false;
                        publishNoteRequests.clear(flowToken);
                        rollbackPersistedCopyTxn(
                                activity, storeContext, txn, ownerToken,
                                "发布流程启动失败，请重试",
                                hasExplicitPublishNoteCallback(flowToken), flowToken);
                        return;
                    }
                    // After a successful launch the local copy identity is dropped, so onDestroy
                    // no longer invalidates this owner in the store.
                    copyOwnerToken = null;
                    copyTxnId = null;
                    copyOwnerAttempt = 0L;
                } catch (RuntimeException e) {
                    waitingForPublisher = false;
                    publishNoteRequests.clear(flowToken);
                    rollbackPersistedCopyTxn(
                            activity, storeContext, txn, ownerToken,
                            "发布页面打开失败，请重试",
                            hasExplicitPublishNoteCallback(flowToken), flowToken);
                }
            });
        } catch (IOException | RuntimeException importError) {
            // Any import failure rolls the transaction back on the UI thread.
            if (!publishNoteFlowGate.isCurrent(flowToken)) {
                // The same ownership checks as on the success path decide whether to clean up
                // silently or to end the flow locally.
                cleanupStaleOwnedCopyTxn(activity, storeContext, txn, ownerToken);
                return;
            }
            if (!PublishNoteCopyTxnStore.stillOwnedBy(
                    storeContext, txn.txnId, ownerToken, txn.ownerProcessToken, txn.ownerAttempt)) {
                abandonLocalPublishNoteFlow(flowToken);
                return;
            }
            activity.runOnUiThread(() -> {
                if (!publishNoteFlowGate.isCurrent(flowToken)) {
                    cleanupStaleOwnedCopyTxn(activity, storeContext, txn, ownerToken);
                    return;
                }
                if (!PublishNoteCopyTxnStore.stillOwnedBy(
                        storeContext, txn.txnId, ownerToken,
                        txn.ownerProcessToken, txn.ownerAttempt)) {
                    abandonLocalPublishNoteFlow(flowToken);
                    return;
                }
                copyingImports = false;
                recoveringCopyTxn = false;
                // The toast is shown before the rollback reports the error or persists it.
                ToastUtils.showShort("图片导入失败，请重新选择");
                rollbackPersistedCopyTxn(
                        activity, storeContext, txn, ownerToken,
                        "图片导入失败",
                        hasExplicitPublishNoteCallback(flowToken), flowToken);
            });
        }
    }

    private void handleOwnedTxnMutationFailure(
            @NonNull Activity activity,
            @NonNull Context storeContext,
            @NonNull PublishNoteCopyTxnStore.Txn txn,
            @NonNull String ownerToken,
            @NonNull String explicitErrorMessage,
            boolean hasExplicitCallback,
            @NonNull PublishNoteFlowGate.Token flowToken) {
        // Runs the same stale and ownership checks before changing anything in the store.
        if (!publishNoteFlowGate.isCurrent(flowToken)) {
            cleanupStaleOwnedCopyTxn(activity, storeContext, txn, ownerToken);
            return;
        }
        if (!PublishNoteCopyTxnStore.stillOwnedBy(
                storeContext, txn.txnId, ownerToken, txn.ownerProcessToken, txn.ownerAttempt)) {
            abandonLocalPublishNoteFlow(flowToken);
            return;
        }
        // runIfCurrent runs the block only while the token is current. The owner is invalidated
        // first, then the error is either sent or stored with set, which replaces any earlier
        // fallback.
        if (!publishNoteFlowGate.runIfCurrent(flowToken, () -> {
            PublishNoteCopyTxnStore.invalidateOwner(
                    storeContext, txn.txnId, ownerToken,
                    txn.ownerProcessToken, txn.ownerAttempt);
            String response = PluginResponse.error(explicitErrorMessage, null).toString();
            if (hasExplicitCallback) {
                sendPublishNoteResult(flowToken, response);
            } else {
                pendingPublishNoteResultFallback.set(response);
                abandonLocalPublishNoteFlow(flowToken);
            }
        })) {
            // The flow ended before the failure could be reported.
            cleanupStaleOwnedCopyTxn(activity, storeContext, txn, ownerToken);
        }
    }

    /**
     * Prefers the URI handed over by the picker and falls back to the one
     * persisted in the transaction.
     */
    @NonNull
    private static Uri resolveCopySource(
            @NonNull PublishNoteCopyTxnStore.Txn txn,
            @Nullable List<Uri> originalUris,
            int index) throws IOException {
        // Any failure to find a source throws IOException, which the caller's catch turns into a
        // rollback.
        if (originalUris != null && index < originalUris.size()) {
            Uri original = originalUris.get(index);
            if (original != null) return original;
        }
        // Thrown when neither the picker list nor the persisted strings hold an entry for this
        // index.
        if (txn.uriStrings == null || index >= txn.uriStrings.size()) {
            throw new IOException("Picked URI permission expired");
        }
        String retained = txn.uriStrings.get(index);
        if (TextUtils.isEmpty(retained)) {
            throw new IOException("Picked URI permission expired");
        }
        return Uri.parse(retained);
    }

    /** Appends the copied paths to the publisher images, skipping duplicates. */
    private static void mergeCompletedPathsIntoImgs(
            @NonNull PublisherInfo info, @Nullable List<String> completedPaths) {
        // Example: images [a, b] and completed [b, c] give [a, b, c]; when there were no images
        // before, the completed list is used as is, duplicates included.
        List<String> completed = new ArrayList<>(completedPaths == null
                ? new ArrayList<String>() : completedPaths);
        List<String> previous = info.imgs;
        if (previous == null || previous.isEmpty()) {
            info.imgs = completed;
            return;
        }
        ArrayList<String> merged = new ArrayList<>(previous);
        for (String path : completed) {
            if (!TextUtils.isEmpty(path) && !merged.contains(path)) {
                merged.add(path);
            }
        }
        info.imgs = merged;
    }

    /**
     * Clears the transaction if this owner still holds it and deletes its copied
     * files, without reporting a result.
     */
    private void cleanupStaleOwnedCopyTxn(
            @NonNull Activity activity,
            @NonNull Context storeContext,
            @NonNull PublishNoteCopyTxnStore.Txn txn,
            @NonNull String ownerToken) {
        // Files are deleted only after the transaction is cleared for this owner; if another owner
        // holds it, its files are left alone.
        if (!PublishNoteCopyTxnStore.clearIfOwned(
                storeContext, txn.txnId, ownerToken, txn.ownerProcessToken, txn.ownerAttempt)) {
            return;
        }
        if (PickedMediaFileStore.isValidSessionId(txn.sessionId) && txn.completedPaths != null) {
            // The set makes sure each distinct path is deleted only once.
            HashSet<String> seenPaths = new HashSet<>();
            for (String copiedPath : txn.completedPaths) {
                if (!TextUtils.isEmpty(copiedPath) && seenPaths.add(copiedPath)) {
                    PickedMediaFileStore.delete(
                            activity,
                            PickedMediaFileStore.SessionOwner.PUBLISHER,
                            txn.sessionId,
                            new File(copiedPath));
                }
            }
        }
    }

    private void rollbackPersistedCopyTxn(
            Activity activity,
            Context storeContext,
            PublishNoteCopyTxnStore.Txn txn,
            String ownerToken,
            String message,
            boolean hasCallback,
            @NonNull PublishNoteFlowGate.Token flowToken) {
        // Without a transaction there is nothing to roll back, so the error is only sent or kept
        // in the fallback.
        if (txn == null) {
            if (hasCallback) {
                sendPublishNoteResult(flowToken, PluginResponse.error(message, null).toString());
            } else {
                pendingPublishNoteResultFallback.set(
                        PluginResponse.error(message, null).toString());
                abandonLocalPublishNoteFlow(flowToken);
            }
            return;
        }
        if (hasCallback) {
            // With a callback the transaction is simply cleared; without one it is turned into a
            // stored pending error that a later publish request will deliver.
            if (!PublishNoteCopyTxnStore.clearIfOwned(
                    storeContext, txn.txnId, ownerToken, txn.ownerProcessToken, txn.ownerAttempt)) {
                handleOwnedTxnMutationFailure(
                        activity, storeContext, txn, ownerToken, message, true, flowToken);
                return;
            }
        } else if (!PublishNoteCopyTxnStore.rollbackToPendingErrorIfOwned(
                storeContext, txn.txnId, ownerToken,
                txn.ownerProcessToken, txn.ownerAttempt, message)) {
            handleOwnedTxnMutationFailure(
                    activity, storeContext, txn, ownerToken, message, false, flowToken);
            return;
        }
        // Copied files are deleted only after the store mutation succeeded, so the store never
        // points at files that are already gone.
        if (PickedMediaFileStore.isValidSessionId(txn.sessionId) && txn.completedPaths != null) {
            java.util.HashSet<String> seenPaths = new java.util.HashSet<>();
            for (String copiedPath : txn.completedPaths) {
                if (!TextUtils.isEmpty(copiedPath) && seenPaths.add(copiedPath)) {
                    PickedMediaFileStore.delete(
                            activity, PickedMediaFileStore.SessionOwner.PUBLISHER,
                            txn.sessionId, new File(copiedPath));
                }
            }
        }
        // The error is sent last; without a callback the flow just ends, since the message is
        // already stored.
        if (hasCallback) {
            sendPublishNoteResult(flowToken, PluginResponse.error(message, null).toString());
        } else {
            abandonLocalPublishNoteFlow(flowToken);
        }
    }

    private boolean tryRecoverPersistedCopyTxn(
            boolean hasCallback,
            @Nullable PublishNoteFlowGate.Token explicitFlowToken) {
        CordovaInterface cordovaInterface = cordova;
        Activity activity = cordovaInterface == null ? null : cordovaInterface.getActivity();
        Context storeContext = publishNoteStoreContext;
        // Returns false without touching the store when there is no activity or store, or when a
        // copy or recovery is already running.
        if (activity == null || storeContext == null || recoveringCopyTxn || copyingImports) return false;
        PublishNoteCopyTxnStore.Txn txn = PublishNoteCopyTxnStore.load(storeContext);
        if (txn == null) return false;
        if (PublishNoteCopyTxnStore.canConsumeLegacyPending(txn)) {
            // Without a callback the stored pending result is left for a later request, and true
            // is reported.
            if (!hasCallback) return true;
            PublishNoteFlowGate.Token pendingToken = ensurePublishNoteFlow(explicitFlowToken);
            if (pendingToken == null) return false;
            if (deliverPendingH5Result(
                    pendingToken, PublishNoteCopyTxnStore.reservePendingH5Result(storeContext))) {
                return true;
            }
            // Nothing deliverable was found, so this flow ends before the phase check;
            // ensurePublishNoteFlow below may begin a new one.
            finishPublishNoteFlow(pendingToken);
        }
        if (txn.phase != 1 && txn.phase != 2) {
            // A transaction outside phases 1 and 2 is cleared, but only if it still matches this
            // snapshot.
            PublishNoteCopyTxnStore.clearIfSnapshotMatches(storeContext, txn.txnId, txn.phase,
                    txn.ownerToken, txn.ownerProcessToken, txn.ownerAttempt);
            return false;
        }
        PublishNoteFlowGate.Token flowToken = ensurePublishNoteFlow(explicitFlowToken);
        if (flowToken == null) return false;
        String ownerToken = UUID.randomUUID().toString();
        // Claiming moves ownership to a new owner token in this process; a null result means
        // someone else changed the transaction first.
        PublishNoteCopyTxnStore.Txn claimed = PublishNoteCopyTxnStore.claim(
                storeContext, txn.txnId, txn.phase, txn.ownerToken,
                txn.ownerProcessToken, txn.ownerAttempt, ownerToken,
                PublishNoteCopyTxnStore.currentProcessToken());
        if (claimed == null) {
            // Only a flow begun here is finished; an explicit token belongs to the caller, who
            // reports the failure itself.
            if (explicitFlowToken == null) {
                finishPublishNoteFlow(flowToken);
            }
            return false;
        }
        copyOwnerToken = ownerToken;
        copyTxnId = claimed.txnId;
        copyOwnerAttempt = claimed.ownerAttempt;
        // With no persisted URIs the copy cannot resume, so the transaction is rolled back.
        if (claimed.uriStrings == null || claimed.uriStrings.isEmpty()) {
            rollbackPersistedCopyTxn(activity, storeContext, claimed, ownerToken,
                    "图片导入中断，请重试", hasCallback, flowToken);
            return true;
        }
        PublisherInfo continuation = PublishNoteCopyTxnStore.parsePublisherInfo(
                claimed.publisherInfoJson);
        if (continuation == null) {
            rollbackPersistedCopyTxn(activity, storeContext, claimed, ownerToken,
                    "状态已失效", hasCallback, flowToken);
            return true;
        }
        // Locals captured by the UI-thread lambda below.
        PublishNoteCopyTxnStore.Txn readyTxn = claimed;
        PublisherInfo readyContinuation = continuation;
        PublishNoteFlowGate.Token readyFlowToken = flowToken;
        Context readyStoreContext = storeContext;
        Activity readyActivity = activity;
        String readyOwnerToken = ownerToken;
        if (!publishNoteFlowGate.isCurrent(readyFlowToken)) {
            cleanupStaleOwnedCopyTxn(readyActivity, readyStoreContext, readyTxn, readyOwnerToken);
            return true;
        }
        // The continuation becomes the flow's publisher info before the phase check, so state
        // saved from here on refers to it.
        publisherInfo = readyContinuation;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Copying already finished: go straight to the publisher page.
        if (readyTxn.phase == 2
                || (readyTxn.completedPaths != null
                && readyTxn.uriStrings != null
                && readyTxn.completedPaths.size() >= readyTxn.uriStrings.size())) {
            mergeCompletedPathsIntoImgs(readyContinuation, readyTxn.completedPaths);
            publisherInfo = readyContinuation;
            copyingImports = false;
            recoveringCopyTxn = false;
            runOnUiThread(() -> {
                if (!publishNoteFlowGate.isCurrent(readyFlowToken)) {
                    cleanupStaleOwnedCopyTxn(
                            readyActivity, readyStoreContext, readyTxn, readyOwnerToken);
                    return;
                }
                if (readyActivity.isFinishing()) {
                    rollbackPersistedCopyTxn(readyActivity, readyStoreContext, readyTxn, readyOwnerToken,
                            "页面已关闭，图片导入中断",
                            hasCallback, readyFlowToken);
                    return;
                }
                try {
                    Intent intent = PublisherActivity.createCopyIntent(readyActivity,
                            publisherInfo, readyTxn.txnId, readyOwnerToken,
                            readyTxn.ownerProcessToken, readyTxn.ownerAttempt);
                    // Launch and failure handling follow the copy worker's launch step, but answer
                    // through hasCallback.
                    final int requestCode = bindPublisherRequest(readyFlowToken);
                    if (requestCode == 0) {
                        rollbackPersistedCopyTxn(readyActivity, readyStoreContext, readyTxn, readyOwnerToken,
                                "发布请求过多，请重试",
                                hasCallback, readyFlowToken);
                        return;
                    }
                    if (!publishNoteRequests.launch(PublishNoteRequestGate.Channel.PUBLISHER,
                            requestCode, readyFlowToken, () -> cordova.startActivityForResult(
                                    this, intent, requestCode))) {
                        waitingForPublisher = false;
                        publishNoteRequests.clear(readyFlowToken);
                        rollbackPersistedCopyTxn(readyActivity, readyStoreContext, readyTxn, readyOwnerToken,
                                "发布流程启动失败，请重试",
                                hasCallback, readyFlowToken);
                        return;
                    }
                    // After a successful launch the local copy identity is dropped, so onDestroy
                    // no longer invalidates this owner in the store.
                    copyOwnerToken = null;
                    copyTxnId = null;
                    copyOwnerAttempt = 0L;
                } catch (RuntimeException e) {
                    waitingForPublisher = false;
                    publishNoteRequests.clear(readyFlowToken);
                    rollbackPersistedCopyTxn(readyActivity, readyStoreContext, readyTxn, readyOwnerToken,
                            "发布页面打开失败，请重试",
                            hasCallback, readyFlowToken);
                }
            });
            return true;
        }
        // Resume copying the remaining sources from the persisted URIs.
        copyingImports = true;
        // Both flags block new requests and further recovery until the worker reaches the
        // publisher screen or rolls back; null uris make it copy from the persisted strings.
        recoveringCopyTxn = true;
        startCopyWorker(activity, storeContext, claimed, ownerToken, null, flowToken);
        return true;
    }
}
