/*
 * Hosts the screen for composing an image post, and finishes at once when no PublisherInfo can be
 * obtained. The info comes from a saved bundle, a copy handoff accepted through
 * PublishNoteCopyTxnStore, or a plain launch extra. After the layout is set, init builds the text
 * editor with its length filter and counter, the draggable image strip, the topic strip and, for
 * survey posts, the route bar and tag list; setupViewModel then binds the PublisherModel LiveData
 * streams to these views. Submitting sets awaitingUploadResult and starts the upload,
 * onUploadFinished checks every image and hands a SubmitParam to the model, and onSubmitResult
 * closes the page on success. Picker pages report back through onActivityResult, and the image
 * list, route and flags survive recreation through the instance-state bundle.
 */
package com.zentaFen.feature.circle.publisher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.common.base.BaseAppActivity;
import com.zentaFen.common.base.LegacyBackPressCompat;
import com.zentaFen.feature.circle.publisher.circle.ChooseCircleActivity;
import com.zentaFen.feature.circle.publisher.circle.CircleItem;
import com.zentaFen.feature.circle.publisher.circle.SubmitResult;
import com.zentaFen.feature.circle.publisher.image.AddPhotoHolder;
import com.zentaFen.feature.circle.publisher.image.ShowPhotoHolder;
import com.zentaFen.feature.circle.publisher.image.UploadImg;
import com.zentaFen.feature.circle.publisher.rentcar.ChooseRouteActivity;
import com.zentaFen.feature.circle.publisher.rentcar.RouteInfo;
import com.zentaFen.feature.circle.publisher.rentcar.TagBean;
import com.zentaFen.feature.circle.publisher.rentcar.TagHolder;
import com.zentaFen.feature.circle.publisher.submit.SubmitParam;
import com.zentaFen.feature.circle.publisher.topic.ChooseTopicsActivity;
import com.zentaFen.feature.circle.publisher.topic.HotTopicHolder;
import com.zentaFen.feature.circle.publisher.topic.TopicBean;
import com.zentaFen.feature.circle.publisher.topic.TopicItem;
import com.zentaFen.feature.circle.publisher.touch.ItemTouchHelperCallback;
import com.zentaFen.feature.mediaviewer.MediaViewerData;
import com.zentaFen.feature.mediaviewer.MediaViewerDataItem;
import com.zentaFen.feature.mediaviewer.MediaViewerDataItemType;
import com.zentaFen.feature.mediaviewer.MediaViewerPluginActivity;
import com.zentaFen.util.AppUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.zentaFen.view.XTextWatcher;
import com.zentaFen.view.dialog.AlertDialog;
import com.zentaFen.view.tag.Tag;
import com.zentaFen.view.tag.TagEditText;
import com.zentaFen.view.tag.TagSpan;
import com.calneno.common.util.KeyboardUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.widget.recyclerview.OnItemClickListener;
import com.calneno.common.widget.recyclerview.TalentHolderInfo;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.plugin.PublishNoteCopyTxnStore;
import org.greenrobot.eventbus.EventBus;

/**
 * 发布图文页面。
 *
 * <p>页面结构由 {@link PublisherInfo} 驱动：{@link PublisherInfo#hasSurvey()} 为 {@code true} 时
 * 显示线路栏和标签列表，正文按 tag 模式提交。</p>
 */
public class PublisherActivity extends BaseAppActivity
        implements OnItemClickListener {

    public static final String TITLE_PUBLISHER = "发布器";

    public static final String TITLE_PAGE = "发布器页面";

    /**
     * onActivityResult has no case for this code, so a result with it falls out of the switch and
     * reaches only publisherModel.onActivityResult.
     */
    public static final int REQUEST_CODE_PICK_IMAGES = 10002;

    /**
     * Bundle key for awaitingUploadResult. It is written in onSaveInstanceState and read in
     * readInitialState, so a recreated page that was waiting on an upload shows the progress
     * dialog again.
     */
    public static final String STATE_AWAITING_UPLOAD_RESULT =
            "com.zentaFen.feature.circle.publisher.state.AWAITING_UPLOAD_RESULT";

    /**
     * Intent extra holding the handoff marker. Any non-empty value makes readInitialState treat
     * the launch as a copy handoff, including the fallback value that createCopyIntent writes when
     * no marker could be built.
     */
    public static final String EXTRA_COPY_HANDOFF =
            "com.zentaFen.feature.circle.publisher.extra.COPY_HANDOFF";
    /**
     * This and the next three extras are written only alongside a non-empty marker.
     * acceptCopyHandoff rejects the handoff when any of the three strings is empty or the attempt
     * is not positive.
     */
    public static final String EXTRA_COPY_TXN_ID =
            "com.zentaFen.feature.circle.publisher.extra.COPY_TXN_ID";
    public static final String EXTRA_COPY_OWNER_PROCESS_TOKEN =
            "com.zentaFen.feature.circle.publisher.extra.COPY_OWNER_PROCESS_TOKEN";
    public static final String EXTRA_COPY_OWNER_TOKEN =
            "com.zentaFen.feature.circle.publisher.extra.COPY_OWNER_TOKEN";
    public static final String EXTRA_COPY_OWNER_ATTEMPT =
            "com.zentaFen.feature.circle.publisher.extra.COPY_OWNER_ATTEMPT";

    /** 标记：用户已点提交、正在等待异步上传完成。 */
    public boolean awaitingUploadResult;
    /**
     * True when the launch intent carried a non-empty handoff marker; abortCopyHandoff uses it to
     * decide whether a reject must be sent.
     */
    public boolean isCopyHandoff;
    /**
     * Set when the handoff ends rejected: by failed extra checks, by the store returning no info,
     * or by an exception while the initial state was read.
     */
    public boolean handoffRejected;
    public String handoffMarker;
    /**
     * PublisherInfo resolved before super.onCreate from the saved bundle, the accepted handoff or
     * the plain extra; onBeforSetContentView copies it into publisherInfo.
     */
    public PublisherInfo initialInfo;
    public PublisherInfo handoffInfo;
    /**
     * Set whenever no usable PublisherInfo was found. onCreate then finishes before
     * setContentView, and onBeforSetContentView leaves publisherInfo null.
     */
    public boolean finishOnCreate;

    /**
     * Working info for the page. While the model is importing, setupViewModel and
     * onRestoreInstanceState replace it with the instance held in PublisherModel, so the activity
     * and the model point at the same object.
     */
    public PublisherInfo publisherInfo;

    public TagEditText contentEt;

    public TextView countTv;

    public RecyclerView imagesRv;

    /**
     * Holds UploadImg entries, followed below the limit by a String placeholder. The submit guard,
     * the file count in onUploadFinished and the delete check all rely on that trailing entry not
     * being an image.
     */
    public TalentSupportAdapter imageAdapter;

    public View chooseCircleLayout;

    public ImageView chooseCircleIv;

    public TextView chooseCircleTv;

    public TextView chooseCircleArrowTv;

    public TextView chooseCircleNameTv;

    public RecyclerView topicsRv;

    /**
     * Shows selected topics first, then hot ones; updateTopicsView rebuilds it from a TopicBean.
     */
    public TalentSupportAdapter topicAdapter;

    /**
     * Assigned only when the info has a survey; the route click and showRouteText are reached only
     * in that mode.
     */
    public TextView drivingRouteTv;

    public RecyclerView tagsRv;

    public TalentSupportAdapter tagAdapter;

    /**
     * Obtained in setupViewModel at the end of init, so it stays null when the page finishes
     * early; onRestoreInstanceState returns early in that case.
     */
    public PublisherModel publisherModel;

    /**
     * Route chosen on the route page. It is restored from the bundle in readInitialState and
     * created on the first route click with the survey attached.
     */
    public RouteInfo routeInfo;

    /** 标记：下一次键盘隐藏是由插入 tag 触发的，需重新唤起键盘。 */
    public boolean pendingTagInsert;

    /** 从保存的状态中恢复出了 PublisherInfo。 */
    public boolean hasInitialData;

    /**
     * Builds the plain launch intent. With a null info no extra is set, so readInitialState finds
     * no param_data and the page finishes at once.
     */
    public static Intent createIntent(@NonNull Context context, @Nullable PublisherInfo info) {
        Intent intent = new Intent(context, PublisherActivity.class);
        if (info != null) {
            intent.putExtra("param_data", info);
        }
        return intent;
    }

    /**
     * Builds a launch intent for a copy handoff. The marker comes from PublishNoteCopyTxnStore,
     * and the transaction fields go out only with a non-empty marker, so the receiving page can
     * check them against the store.
     */
    public static Intent createCopyIntent(@NonNull Context context,
                                           @Nullable PublisherInfo info,
                                           @Nullable String txnId,
                                           @Nullable String ownerToken,
                                           @Nullable String ownerProcessToken,
                                           long ownerAttempt) {
        Intent intent = createIntent(context, info);
        String marker = PublishNoteCopyTxnStore.publisherHandoffMarker(
                txnId, ownerToken, ownerProcessToken, ownerAttempt);
        // 空 marker 仍标记为 handoff，目标页会按无效 handoff 处理并 reject。
        intent.putExtra(EXTRA_COPY_HANDOFF, TextUtils.isEmpty(marker) ? "invalid" : marker);
        if (!TextUtils.isEmpty(marker)) {
            intent.putExtra(EXTRA_COPY_TXN_ID, txnId);
            intent.putExtra(EXTRA_COPY_OWNER_TOKEN, ownerToken);
            intent.putExtra(EXTRA_COPY_OWNER_PROCESS_TOKEN, ownerProcessToken);
            intent.putExtra(EXTRA_COPY_OWNER_ATTEMPT, ownerAttempt);
        }
        return intent;
    }

    /**
     * On each finger-down while an EditText holds focus and the touch lands outside it, schedules
     * hideKeyboard after 100 ms. The event is still passed on, so the touched view handles it
     * normally; hideKeyboard may instead reopen the keyboard when the touch inserted a tag.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                // isTouchOutsideEditText returns false for a null or non-EditText focus, so v is
                // non-null when this runs.
                v.postDelayed(() -> hideKeyboard(v), 100);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Handles three picker request codes here: 10000 for the circle, 10001 for topics and 10003
     * for the route. The circle and topic branches return early; the route branch and every other
     * code fall through to publisherModel.onActivityResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10000:
                if (resultCode == RESULT_OK) {
                    // 选择圈子回调
                    publisherInfo.circle = (CircleItem) data.getSerializableExtra("param_data");
                    // clearCircle makes the circle row visible and stores the item, so the chosen
                    // circle stays in publisherInfo.
                    clearCircle(publisherInfo.circle);
                }
                return;

            case 10001:
                if (resultCode == RESULT_OK) {
                    setTopicSelection((TopicBean) data.getSerializableExtra("param_data"));
                }
                return;

            case 10003:
                if (resultCode == RESULT_CANCELED) {
                    if (data != null) {
                        // 取消时保留首次加载的城市/线路数据
                        RouteInfo info = (RouteInfo) data.getSerializableExtra("param_data");
                        // Only beans still marked firstLoad replace the current ones, and the flag
                        // is cleared before they are stored; beans the user already had are left
                        // untouched on cancel.
                        if (info.citysBean != null && info.citysBean.firstLoad) {
                            info.citysBean.firstLoad = false;
                            routeInfo.citysBean = info.citysBean;
                        }
                        if (info.routesBean != null && info.routesBean.firstLoad) {
                            info.routesBean.firstLoad = false;
                            routeInfo.routesBean = info.routesBean;
                        }
                    }
                } else if (resultCode == RESULT_OK && data != null) {
                    // On success the returned RouteInfo replaces the current one entirely, with
                    // firstLoad reset the same way, and the route bar is redrawn from it.
                    RouteInfo info = (RouteInfo) data.getSerializableExtra("param_data");
                    if (info.citysBean != null && info.citysBean.firstLoad) {
                        info.citysBean.firstLoad = false;
                    }
                    if (info.routesBean != null && info.routesBean.firstLoad) {
                        info.routesBean.firstLoad = false;
                    }
                    routeInfo = info;
                    showRouteText(routeInfo);
                }
                break;
        }
        publisherModel.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adds the system bar bottom inset to the root layout's own bottom padding, then builds the
     * UI; when the root is missing the base padding is 0.
     */
    @Override
    public void onAfterSetContentView() {
        super.onAfterSetContentView();
        View rootLayout = findViewById(R.id.publisherRootLayout);
        int bottom = rootLayout == null ? 0 : rootLayout.getPaddingBottom();
        SystemBarInsetsUtils.applyBottomPaddingInsets(rootLayout, bottom);
        init();
    }

    /**
     * Every back press, including the top bar's back button, opens this confirmation dialog. The
     * continue button has no listener; only the exit button hides the keyboard, cancels
     * publishing, clears the import session and performs the real back press.
     */
    @Override
    public void onBackPressed() {
        AlertDialog dialog = new AlertDialog(this);
        dialog.setTitle(null);
        int padding = SizeUtils.dp2px(30);
        dialog.setMessageFull(
                getString(R.string.driving_circle_publisher_back_tips),
                3, 16, ContextCompat.getColor(this, R.color.textColor_33),
                new Rect(padding, padding, padding, padding));
        dialog.setNegativeButton(getString(R.string.driving_circle_publisher_continue),
                null);
        dialog.setPositiveButton(getString(R.string.common_exit),
                v -> {
                    dialog.dismiss();
                    KeyboardUtils.hideKeyboardForView(this, contentEt);
                    publisherModel.cancelPublish();
                    publisherModel.clearImportSession(this);
                    // Calling onBackPressed here would show this dialog again, so the back press
                    // is dispatched through LegacyBackPressCompat.
                    LegacyBackPressCompat.dispatchBackPressed(this);
                });
        dialog.show();
    }

    /**
     * Leaves publisherInfo null when the page is finishing, so init sees null and finishes instead
     * of building views.
     */
    @Override
    public void onBeforSetContentView() {
        super.onBeforSetContentView();
        publisherInfo = finishOnCreate ? null : initialInfo;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.submitTv:
                List<Object> data = imageAdapter.getData();
                // Refuses to submit when the list is missing, empty, or holds only the String
                // placeholder, that is, when no image has been picked.
                if (data == null || data.isEmpty() || (data.size() == 1 && data.get(0) instanceof String)) {
                    ToastUtils.showShortRes(R.string.driving_circle_publisher_pic_require);
                    return;
                }

                // The flag is set before startUpload, so any result delivered during or after the
                // call is accepted. A false return means the upload never started, so the flag and
                // the dialog are undone.
                if (checkNetwork()) {
                    showProgressDialog("正在发布中...");
                    // 上传完成后由 onUploadFinished 组装参数并提交
                    awaitingUploadResult = true;
                    if (!publisherModel.startUpload(this, data)) {
                        awaitingUploadResult = false;
                        hideProgressDialog();
                        ToastUtils.showShort("图片处理失败，请重试");
                    }
                }
                break;

            case R.id.chooseCircleLayout:
                // A circle marked necessary is fixed: the chooser opens only when no circle is set
                // or the current one is optional.
                CircleItem initItem = publisherInfo.circle;
                if (initItem == null || !initItem.necessary) {
                    startActivityForResult(
                            ChooseCircleActivity.createIntent(this, initItem),
                            10000);
                }
                break;

            case R.id.chooseTopicLayout:
                startActivityForResult(
                        ChooseTopicsActivity.createIntent(this, publisherModel.topicData),
                        10001);
                break;

            case R.id.drivingRouteTv:
                // The first route click creates RouteInfo with the survey attached; later clicks
                // reuse it, so the chooser starts from the previous selection.
                if (routeInfo == null) {
                    routeInfo = new RouteInfo();
                    routeInfo.surveyBean = publisherInfo.survey;
                }
                startActivityForResult(ChooseRouteActivity.newIntent(this, routeInfo), 10003);
                break;

        }
    }

    /**
     * readInitialState may accept or reject a handoff and decides finishOnCreate. When that flag
     * is set, the page finishes before any layout, so init and setupViewModel never run.
     */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        // 需在 super.onCreate() 之前确定初始状态
        readInitialState(savedInstanceState);
        super.onCreate(savedInstanceState);
        if (finishOnCreate) {
            finish();
            return;
        }
        setContentView(R.layout.activity_publisher);
    }

    /**
     * Runs after onCreate, when init has already bound publisherModel. It first decides which
     * PublisherInfo wins, then restores the picker state, then rebuilds the image list from the
     * saved UploadImg entries.
     */
    @Override
    public void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState == null || publisherModel == null) {
            return;
        }
        PublisherInfo savedInfo = initialInfo;
        // While the model is importing, its PublisherInfo stays in charge and only the saved
        // configuration is merged into it.
        if (publisherModel.publisherInfo != null && publisherModel.isImporting()) {
            copyConfigFrom(publisherModel.publisherInfo, savedInfo);
            publisherInfo = publisherModel.publisherInfo;
        } else if (hasInitialData) {
            // Recreation with a surviving ViewModel keeps the model's info; a fresh model adopts
            // the info restored from the bundle.
            if (publisherModel.publisherInfo == null) {
                publisherModel.publisherInfo = publisherInfo;
            } else {
                publisherInfo = publisherModel.publisherInfo;
            }
        } else if (savedInfo != null) {
            publisherInfo = savedInfo;
            publisherModel.publisherInfo = savedInfo;
        }
        publisherModel.restorePickerState(this, savedInstanceState);

        @SuppressWarnings("unchecked")
        ArrayList<UploadImg> savedImgs = (ArrayList<UploadImg>) savedInstanceState
                .getSerializable("publisher_upload_imgs");
        if (savedImgs == null || savedImgs.isEmpty() || imageAdapter == null) {
            return;
        }
        List<Object> adapterData = imageAdapter.getData();
        adapterData.clear();
        adapterData.addAll(savedImgs);
        // The placeholder is added only below the limit. With the default 9 and 9 saved images
        // none is added, so onUploadFinished counts all 9 entries as files.
        int maxLimit = 9;
        if (publisherInfo != null && publisherInfo.imagePickerConfig != null) {
            maxLimit = publisherInfo.imagePickerConfig.getMaxLimit();
        }
        if (adapterData.size() < maxLimit) {
            adapterData.add("");
        }
        imageAdapter.notifyDataSetChanged();

        // 只恢复已上传的图片
        publisherModel.uploadedImages = new ArrayList<>();
        for (UploadImg img : savedImgs) {
            if (img != null && img.isUploaded()) {
                publisherModel.uploadedImages.add(img);
            }
        }
    }

    /**
     * Saves only the UploadImg entries and drops the String placeholder, which
     * onRestoreInstanceState adds again when below the limit. routeInfo is put even when it is
     * null.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (publisherInfo != null) {
            outState.putSerializable("param_data", publisherInfo);
        }
        if (publisherModel != null) {
            publisherModel.savePickerState(outState);
            // 保存图片列表，重建后恢复
            ArrayList<UploadImg> savedImgs = new ArrayList<>();
            if (imageAdapter != null) {
                for (Object o : imageAdapter.getData()) {
                    if (o instanceof UploadImg) {
                        savedImgs.add((UploadImg) o);
                    }
                }
            }
            outState.putSerializable("publisher_upload_imgs", savedImgs);
        }
        outState.putBoolean(STATE_AWAITING_UPLOAD_RESULT, awaitingUploadResult);
        outState.putSerializable("publisher_route_info", routeInfo);
    }

    /**
     * Copies display and behaviour settings from source into dest. The first four fields are
     * always copied, even when null; the text and picker configs, circle, topic and survey are
     * copied only when source has them, otherwise dest keeps its own. A null source, or source and
     * dest being the same object, changes nothing.
     */
    public static void copyConfigFrom(@NonNull PublisherInfo dest, @Nullable PublisherInfo source) {
        if (source == null || dest == source) {
            return;
        }
        dest.topbarTitle = source.topbarTitle;
        dest.submitText = source.submitText;
        dest.fromType = source.fromType;
        dest.skipImagePicker = source.skipImagePicker;
        if (source.textConfig != null) {
            dest.textConfig = source.textConfig;
        }
        if (source.imagePickerConfig != null) {
            dest.imagePickerConfig = source.imagePickerConfig;
        }
        if (source.circle != null) {
            dest.circle = source.circle;
        }
        if (source.topic != null) {
            dest.topic = source.topic;
        }
        if (source.survey != null) {
            dest.survey = source.survey;
        }
    }

    /**
     * Marks the page to finish and, when the launch was a handoff with a non-empty marker, sends a
     * reject. A RuntimeException from the reject is swallowed, so onCreate can still go on to
     * finish.
     */
    public final void abortCopyHandoff() {
        finishOnCreate = true;
        // 读取失败时仍需 reject handoff
        if ((handoffRejected = isCopyHandoff) && !TextUtils.isEmpty(handoffMarker)) {
            try {
                PublishNoteCopyTxnStore.rejectPublisherHandoff(this, handoffMarker);
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Picks the startup source in order: a saved bundle (flags, route and info), then a handoff
     * marker on the intent, then the plain param_data extra. Any runtime failure while reading,
     * such as a bad parcel, goes to abortCopyHandoff, which finishes the page and rejects a
     * pending handoff.
     */
    public final void readInitialState(@Nullable Bundle savedInstanceState) {
        try {
            if (savedInstanceState != null) {
                awaitingUploadResult = savedInstanceState.getBoolean(STATE_AWAITING_UPLOAD_RESULT, false);
                routeInfo = (RouteInfo) savedInstanceState.getSerializable("publisher_route_info");
                initialInfo = (PublisherInfo) savedInstanceState.getSerializable("param_data");
                hasInitialData = initialInfo != null;
                // A saved bundle without param_data cannot rebuild the page, so it finishes. A
                // handoff is never accepted again on recreation, because this path returns before
                // the intent is read.
                finishOnCreate = initialInfo == null;
                return;
            }

            Intent intent = getIntent();
            if (intent == null) {
                finishOnCreate = true;
                return;
            }

            handoffMarker = intent.getStringExtra(EXTRA_COPY_HANDOFF);
            // The marker's content is not checked here: even the fallback value marks a handoff,
            // and acceptCopyHandoff then checks the extras that come with it.
            isCopyHandoff = !TextUtils.isEmpty(handoffMarker);
            if (isCopyHandoff) {
                acceptCopyHandoff(intent, handoffMarker);
                return;
            }
            initialInfo = (PublisherInfo) intent.getSerializableExtra("param_data");
            finishOnCreate = (initialInfo == null);
        } catch (BadParcelableException ignored) {
            abortCopyHandoff();
        } catch (RuntimeException ignored) {
            abortCopyHandoff();
        }
    }

    /**
     * Checks the transaction extras, then asks PublishNoteCopyTxnStore to accept the handoff and
     * return its PublisherInfo. Example: a missing owner token, or an attempt of 0, rejects
     * without calling accept. A null result from accept also rejects. Every path either sets
     * initialInfo or sets finishOnCreate.
     */
    public final void acceptCopyHandoff(@NonNull Intent intent, @NonNull String marker) {
        String txnId = intent.getStringExtra(EXTRA_COPY_TXN_ID);
        String ownerToken = intent.getStringExtra(EXTRA_COPY_OWNER_TOKEN);
        String ownerProcessToken = intent.getStringExtra(EXTRA_COPY_OWNER_PROCESS_TOKEN);
        long ownerAttempt = intent.getLongExtra(EXTRA_COPY_OWNER_ATTEMPT, 0L);
        if (TextUtils.isEmpty(txnId) || TextUtils.isEmpty(ownerToken)
                || TextUtils.isEmpty(ownerProcessToken) || ownerAttempt <= 0L) {
            PublishNoteCopyTxnStore.rejectPublisherHandoff(this, marker);
            handoffRejected = true;
            finishOnCreate = true;
            return;
        }
        handoffInfo = PublishNoteCopyTxnStore.acceptPublisherHandoff(
                this, txnId, ownerToken, ownerProcessToken, ownerAttempt);
        handoffRejected = handoffInfo == null;
        finishOnCreate = handoffRejected;
        initialInfo = handoffInfo;
        if (handoffRejected) {
            PublishNoteCopyTxnStore.rejectPublisherHandoff(this, marker);
        }
    }

    /**
     * These static accessors let the anonymous listeners in init reach the activity's fields.
     */
    public static TextView getCountTextView(PublisherActivity publisherActivity) {
        return publisherActivity.countTv;
    }

    public static TalentSupportAdapter getImageAdapter(PublisherActivity publisherActivity) {
        return publisherActivity.imageAdapter;
    }

    public static PublisherInfo getPublisherInfo(PublisherActivity publisherActivity) {
        return publisherActivity.publisherInfo;
    }

    public static TagEditText getContentEditText(PublisherActivity publisherActivity) {
        return publisherActivity.contentEt;
    }

    /**
     * Builds all views from publisherInfo and ends by binding the ViewModel; a null info finishes
     * the page before any view is touched.
     */
    private void init() {
        if (publisherInfo == null) {
            finish();
            return;
        }

        AppUtils.setupStatusBar(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.topbarTitleTv)).setText(publisherInfo.topbarTitle);
        TextView submitView = findViewById(R.id.submitTv);
        if (TextUtils.isEmpty(publisherInfo.submitText)) {
            submitView.setText(R.string.driving_circle_publisher_submit);
        } else {
            submitView.setText(publisherInfo.submitText);
        }
        submitView.setOnClickListener(this);

        // A missing text config is replaced by a default, so the placeholder, text and max count
        // below can be read without null checks.
        if (publisherInfo.textConfig  == null) {
            publisherInfo.textConfig = new TextConfig();
        }
        contentEt = findViewById(R.id.contentEt);
        if (publisherInfo.textConfig.placeholder == null) {
            contentEt.setHint(R.string.driving_circle_publisher_hint_coentent);
        } else {
            contentEt.setHint(publisherInfo.textConfig.placeholder);
        }
        contentEt.setText(publisherInfo.textConfig.text);

        final int maxCount = publisherInfo.textConfig.getMaxCount();
        countTv = findViewById(R.id.countTv);
        countTv.setText("0");
        ((TextView) findViewById(R.id.AllCountTv)).setText("/" + maxCount);
        // A non-null return from the base TagEditText.LengthFilter means it altered the input,
        // which is treated as reaching the limit: a toast is shown and the base result is still
        // returned.
        contentEt.setFilters(new InputFilter[]{
            new TagEditText.LengthFilter(maxCount) {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    CharSequence ret = super.filter(source, start, end, dest, dstart, dend);
                    if (ret != null) {
                        ToastUtils.showShort("字数超出上限");
                    }
                    return ret;
                }
            }
        });
        contentEt.addTextChangedListener(new XTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                int len = getContentEditText(PublisherActivity.this).length();
                getCountTextView(PublisherActivity.this).setText(String.valueOf(len));

                // The counter turns orange from 90% of the limit. With maxCount 500, lengths below
                // 450 stay gray and 450 or more are orange, because 450 < 450.0f is false.
                int colorId = len < (maxCount * 0.9f) ? R.color.zzc_gray_9ea1b0 : R.color.zzc_orange_ff8500;
                getCountTextView(PublisherActivity.this).setTextColor(
                        ContextCompat.getColor(getCountTextView(PublisherActivity.this).getContext(), colorId));
            }
        });
        contentEt.setOnClickListener(this);
        contentEt.requestFocus();

        imagesRv = findViewById(R.id.imgsRv);
        // setFocusableInTouchMode(false) stops a tap on the list from taking focus away from the
        // text editor; the topic and tag lists are set up the same way.
        imagesRv.setFocusableInTouchMode(false);
        imagesRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            private final int spacing = SizeUtils.dp2px(12);

            @Override
            public void getItemOffsets(@NonNull final Rect outRect,
                                     @NonNull final View view,
                                     @NonNull final RecyclerView parent,
                                     @NonNull final RecyclerView.State state) {
                // Spacing goes before every item except the first, so gaps appear only between
                // items.
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.left = spacing;
                }
            }
        });

        imageAdapter = new TalentSupportAdapter();
        imageAdapter.setOnItemClickListener(this);
        imageAdapter.registerHolder(ShowPhotoHolder.class);
        imageAdapter.registerHolder(AddPhotoHolder.class);
        imagesRv.setAdapter(imageAdapter);

        // Only ShowPhotoHolder cells can be dragged. Selection scales the cell to 1.1 and
        // clearView resets it to 1 when the drag ends.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                new ItemTouchHelperCallback() {
                    @Override
                    public boolean isHolderDraggable(@NonNull RecyclerView.ViewHolder holder) {
                        return holder instanceof ShowPhotoHolder;
                    }

                    @Override
                    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                        super.clearView(recyclerView, viewHolder);

                        viewHolder.itemView.setScaleX(1f);
                        viewHolder.itemView.setScaleY(1f);
                    }

                    @Override
                    public boolean onMove(@NonNull RecyclerView recyclerView,
                                          @NonNull RecyclerView.ViewHolder viewHolder,
                                          @NonNull RecyclerView.ViewHolder target) {
                        // A move swaps the adapter list and publisherInfo.imgs at the same
                        // positions, keeping the two in the same order; imgs must have entries at
                        // both positions or Collections.swap throws.
                        boolean move = super.onMove(recyclerView, viewHolder, target);
                        if (move) {
                            final int fromPosition = viewHolder.getAdapterPosition();
                            final int targetPosition = target.getAdapterPosition();
                            Collections.swap(getImageAdapter(PublisherActivity.this).getData(), fromPosition, targetPosition);
                            Collections.swap(getPublisherInfo(PublisherActivity.this).imgs, fromPosition, targetPosition);
                            getImageAdapter(PublisherActivity.this).notifyItemMoved(fromPosition, targetPosition);
                        }
                        return move;
                    }

                    @Override
                    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                        if (viewHolder != null) {
                            viewHolder.itemView.setScaleX(1.1f);
                            viewHolder.itemView.setScaleY(1.1f);
                        }

                        super.onSelectedChanged(viewHolder, actionState);
                    }
                }
        );
        itemTouchHelper.attachToRecyclerView(imagesRv);

        chooseCircleLayout = findViewById(R.id.chooseCircleLayout);
        chooseCircleLayout.setOnClickListener(this);
        chooseCircleIv = findViewById(R.id.chooseCircleIv);
        chooseCircleTv = findViewById(R.id.chooseCircleTv);
        chooseCircleArrowTv = findViewById(R.id.chooseCircleArrowTv);
        chooseCircleNameTv = findViewById(R.id.chooseCircleNameTv);

        findViewById(R.id.chooseTopicLayout).setOnClickListener(this);
        topicsRv = findViewById(R.id.topicsRv);
        topicsRv.setFocusableInTouchMode(false);
        topicsRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            private final int spacing = SizeUtils.dp2px(5);

            @Override
            public void getItemOffsets(@NonNull final Rect outRect,
                                       @NonNull final View view,
                                       @NonNull final RecyclerView parent,
                                       @NonNull final RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.left = spacing;
                }
            }
        });

        topicAdapter = new TalentSupportAdapter();
        topicAdapter.setOnItemClickListener(this);
        topicAdapter.registerHolder(HotTopicHolder.class);
        topicsRv.setAdapter(topicAdapter);

        findViewById(R.id.chooseLocationLayout).setOnClickListener(this);
        TextView locationView = findViewById(R.id.chooseLocationTv);

        ViewGroup drivingRouteLayout = findViewById(R.id.drivingRouteLayout);
        // Survey posts show the route bar and tag list; other posts hide the whole route layout
        // and never create tagsRv or tagAdapter.
        if (publisherInfo.hasSurvey()) {
            drivingRouteLayout.setVisibility(View.VISIBLE);

            drivingRouteTv = findViewById(R.id.drivingRouteTv);
            drivingRouteTv.setOnClickListener(this);

            tagsRv = findViewById(R.id.tagsRv);
            tagsRv.setFocusableInTouchMode(false);
            tagsRv.addItemDecoration(new RecyclerView.ItemDecoration() {
                private final int spacing = SizeUtils.dp2px(14);

                @Override
                public void getItemOffsets(@NonNull final Rect outRect,
                                           @NonNull final View view,
                                           @NonNull final RecyclerView parent,
                                           @NonNull final RecyclerView.State state) {
                    if (parent.getChildAdapterPosition(view) > 0) {
                        outRect.left = spacing;
                    }
                }
            });

            tagAdapter = new TalentSupportAdapter();
            tagAdapter.setOnItemClickListener(this);
            tagAdapter.registerHolder(TagHolder.class);
            tagsRv.setAdapter(tagAdapter);
        } else {
            drivingRouteLayout.setVisibility(View.GONE);
        }

        setupViewModel();
    }

    /**
     * Binds the activity-scoped PublisherModel, which survives configuration changes and may
     * already hold state from before recreation. It then registers the observers and pushes the
     * initial topic, circle and tag data to the views.
     */
    private void setupViewModel() {
        publisherModel = ViewModelProviders.of(this).get(PublisherModel.class);
        getLifecycle().addObserver(publisherModel);

        // ViewModel 正在导入时沿用其持有的 PublisherInfo，并合并当前页面的配置
        if (publisherModel.publisherInfo != null && publisherModel.isImporting()) {
            copyConfigFrom(publisherModel.publisherInfo, publisherInfo);
            publisherInfo = publisherModel.publisherInfo;
        } else {
            publisherModel.publisherInfo = publisherInfo;
        }

        // LiveData replays its latest value to a new observer, so images already picked before
        // recreation are merged again when the page is rebuilt.
        publisherModel.imagesLiveData.observe(this, this::onImagesChanged);
        // 每个 ViewModel 只清理一次过期的导入
        if (!publisherModel.isCleanedUp()) {
            publisherModel.cleanupStaleImports();
        }

        // onUploadFinished ignores results unless a submit is waiting, so a value replayed to this
        // observer after recreation is used only when the saved flag says a submit was in
        // progress.
        publisherModel.compressedImagesLiveData.observe(this, this::onUploadFinished);

        // 恢复的状态仍在等待上传结果时，重新显示进度框
        if (awaitingUploadResult) {
            showProgressDialog("正在发布中...");
        }

        publisherModel.submitResultLiveData.observe(this, this::onSubmitResult);

        publisherModel.topicLiveData.observe(this, this::updateTopicsView);
        // A preset topic is marked selected and wrapped as both the initial topic and the only
        // selected one before the topic page loads.
        if (publisherInfo.topic != null && !TextUtils.isEmpty(publisherInfo.topic.title)) {
            publisherInfo.topic.isSelected = true;
            TopicBean topicBean = new TopicBean();
            topicBean.initTopic = publisherInfo.topic;
            topicBean.selectTopics = new ArrayList<>();
            topicBean.selectTopics.add(publisherInfo.topic);
            setTopicSelection(topicBean);
        }
        publisherModel.loadTopicPage();

        clearCircle(publisherInfo.circle);

        if (publisherInfo.hasSurvey()) {
            publisherModel.tagLiveData.observe(this, this::updateTagsView);
            publisherModel.loadRentCarTags();
        }
    }

    /**
     * Shows the circle row and stores circleItem in publisherInfo; passing null removes any
     * circle.
     */
    public final void clearCircle(CircleItem circleItem) {
        chooseCircleLayout.setVisibility(View.VISIBLE);
        publisherInfo.circle = circleItem;
    }

    /**
     * Shows the user route's description, or clears the text when there is no route or the
     * description is empty.
     */
    public final void showRouteText(RouteInfo routeInfo) {
        String text = null;
        if (routeInfo != null && routeInfo.userRoute != null) {
            text = routeInfo.userRoute.describeRoute();
        }
        if (!TextUtils.isEmpty(text)) {
            drivingRouteTv.setText(text);
        } else {
            drivingRouteTv.setText(null);
        }
    }

    /**
     * Stores the bean on the model and posts it, so updateTopicsView runs later on the main thread
     * rather than at once. A null bean, for example when the picker returns no extra, is ignored.
     */
    public final void setTopicSelection(TopicBean topicBean) {
        if (topicBean != null) {
            publisherModel.topicData = topicBean;
            publisherModel.topicLiveData.postValue(topicBean);
        }
    }

    /**
     * Sends clicks from the three adapters by holder class: a topic toggles, a tag is inserted
     * into the editor, and anything else is an image action.
     */
    @Override
    public void onItemClick(final View v, final TalentHolderInfo item) {
        if (item.holderClass == HotTopicHolder.class) {
            TopicItem topicItem = (TopicItem) item.data;
            // Selecting is refused when 5 topics are already selected. Deselecting is always
            // allowed unless the topic is necessary.
            if (!topicItem.isSelected && publisherModel.topicData.selectTopics.size() == 5) {
                ToastUtils.showShort(String.format(Locale.CHINA, "最多只能参与%d个话题哦", 5));
                return;
            }

            if (topicItem.isSelected && topicItem.necessary) {
                ToastUtils.showShortRes(R.string.driving_circle_publisher_topic_mandatory);
                return;
            }

            topicItem.isSelected = !topicItem.isSelected;
            v.setSelected(topicItem.isSelected);
            if (topicItem.isSelected) {
                // A newly selected topic goes to the front, and a hot topic leaves the hot list,
                // so the strip lists it once. Deselecting returns it to the end of the hot list.
                // Only the clicked view's state changes here; the strip is redrawn on the next
                // updateTopicsView.
                publisherModel.topicData.selectTopics.add(0, topicItem);
                if (topicItem.isHotTopic()) {
                    publisherModel.topicData.hotTopics.remove(topicItem);
                }
            } else {
                publisherModel.topicData.selectTopics.remove(topicItem);
                if (topicItem.isHotTopic()) {
                    publisherModel.topicData.hotTopics.add(topicItem);
                }
            }
        } else if (item.holderClass == TagHolder.class) {
            // 插入 tag 后下一次隐藏键盘改为重新显示键盘
            pendingTagInsert = true;
            Tag tag = (Tag) item.data;
            String text = tag.title;
            TagSpan span = new TagSpan(
                    0xFFEFF2F8,
                    ContextCompat.getColor(PublisherActivity.this, R.color.textColor_33),
                    SizeUtils.dp2px(2));
            span.tag = tag;
            span.setContent(text);
            // The span carries the Tag itself, so getContentWithTag can return it as a Tag when a
            // survey post is submitted.
            contentEt.insertTagSpan(span);
        } else {
            List<Object> data = imageAdapter.getData();
            if (item.holderClass == AddPhotoHolder.class) {
                // index is the last adapter position, where the add cell sits.
                int index = data.size() - 1;
                int maxLimit = 9;
                if (publisherInfo.imagePickerConfig != null) {
                    maxLimit = publisherInfo.imagePickerConfig.getMaxLimit();
                }
                pickImages(maxLimit, index);
            } else {
                if (v.getId() == R.id.deleteIv) {
                    // The placeholder is counted, so fewer than 3 entries means only one image is
                    // left and it cannot be deleted. For example [img, ""] has size 2 and is
                    // refused.
                    if (data.size() < 3) {
                        ToastUtils.showShort("至少要有一张照片哦");
                        return;
                    }
                    publisherModel.removeImage(imageAdapter, (UploadImg) item.data);
                } else {
                    // item.position counts adapter entries while the viewer list skips non-images;
                    // since the placeholder is last, the image positions still match.
                    openMediaViewer(data, item.position);
                }
            }
        }
    }

    public final void pickImages(final int maxLimit, final int index) {
        publisherModel.pickImages(this, maxLimit, index);
    }

    /**
     * Merges newly picked images into the adapter list through mergeImagesWithLimit, using the
     * picker config's limit or 9, and scrolls to the end. A null or empty update only adds the
     * placeholder when the list is still empty, which gives the first add cell.
     */
    private void onImagesChanged(final List images) {
        List<Object> data = imageAdapter.getData();
        if (images != null && !images.isEmpty()) {
            int maxLimit = 9;
            if (publisherInfo.imagePickerConfig != null) {
                maxLimit = publisherInfo.imagePickerConfig.getMaxLimit();
            }
            PublisherModel.mergeImagesWithLimit(data, images, maxLimit);
            imageAdapter.notifyDataSetChanged();

            if (!data.isEmpty()) {
                imagesRv.scrollToPosition(data.size() - 1);
            }
        } else if (data.isEmpty()) {
            data.add("");
            imageAdapter.notifyDataSetChanged();
        }
    }

    // region upload and submit

    private void onUploadFinished(final List imgs) {
        // The flag lets each submit consume exactly one upload result. Results that arrive with no
        // submit pending, including replays to a new observer, are dropped.
        if (!awaitingUploadResult) {
            return;
        }
        awaitingUploadResult = false;

        if (imgs == null || imgs.isEmpty()) {
            hideProgressDialog();
            ToastUtils.showShort("图片上传失败，请重试");
            return;
        }
        // 末尾不是图片时（添加按钮）不计入文件数
        final List<Object> mergedData = imageAdapter.getData();
        // Example: [img, img, ""] gives fileCount 2, while a full list of 9 images with no
        // placeholder gives 9. The result list must match that count and each image must have an
        // uploaded pic; otherwise the user is asked to retry.
        int fileCount = mergedData.size() - 1;
        if (mergedData.get(fileCount) instanceof UploadImg) {
            fileCount = mergedData.size();
        }
        if (imgs.size() != fileCount) {
            hideProgressDialog();
            ToastUtils.showShort("有图片未上传完成，请点击\"发布\"按钮重试");
            return;
        }

        SubmitParam param = new SubmitParam();
        param.imgs = new ArrayList<>();

        for (int i = 0; i < fileCount; i++) {
            final UploadImg item = (UploadImg) mergedData.get(i);
            if (item.uploadResult == null || TextUtils.isEmpty(item.uploadResult.pic)) {
                hideProgressDialog();
                ToastUtils.showShort("有图片未上传完成，请点击\"发布\"按钮重试");
                return;
            }
            param.imgs.add(item.uploadResult.pic);
        }

        // Survey posts use type "4" with the survey id, the described route and the editor content
        // as a tag list. Other posts send trimmed plain text. content is left unset when there are
        // no tags or the text is empty.
        if (publisherInfo.hasSurvey()) {
            param.type = "4";
            param.surveys_id = publisherInfo.survey.surveyId;

            if (routeInfo != null && routeInfo.userRoute != null) {
                String line = routeInfo.userRoute.describeRoute();
                if (!TextUtils.isEmpty(line)) {
                    param.line = line;
                }
            }

            List<Tag> tags = contentEt.getContentWithTag();
            if (tags != null && tags.size() > 0) {
                param.content = tags;
            }
        } else {
            Editable editable = contentEt.getText();
            if (!TextUtils.isEmpty(editable)) {
                param.content = editable.toString().trim();
            }
        }

        if (publisherInfo.circle != null) {
            param.group_id = publisherInfo.circle.id;
        }
        // Topics are sent by title in selection order, newest first, because selected topics are
        // added at the front.
        List<TopicItem> topics = publisherModel.topicData.selectTopics;
        if (topics != null && topics.size() > 0) {
            param.topics = new ArrayList<>();
            for (int i = 0; i < topics.size(); i++) {
                TopicItem topicItem = topics.get(i);
                param.topics.add(topicItem.title);
            }
        }
        param.fromType = publisherInfo.fromType;

        publisherModel.submitPublish(param);
    }

    /**
     * A null result is a failure. A result without id is also a failure, and its server message is
     * shown if there is one. Success clears the import session, returns the result to the caller,
     * posts it on EventBus and finishes.
     */
    public final void onSubmitResult(final SubmitResult result) {
        hideProgressDialog();

        if (result == null) {
            ToastUtils.showShort("发布失败，请重试");
            return;
        }

        if (TextUtils.isEmpty(result.id)) {
            if (!TextUtils.isEmpty(result.errorMessage)) {
                ToastUtils.showShort(result.errorMessage);
            }
            return;
        }

        ToastUtils.showShort("发布成功");
        publisherModel.clearImportSession(this);
        Intent data = new Intent();
        data.putExtra("param_data", result);
        setResult(RESULT_OK, data);

        EventBus.getDefault().post(result);
        finish();
    }

    // endregion upload and submit

    // region topics and tags

    public final void updateTopicsView(final TopicBean topicBean) {
        // Rebuilds the topic strip as selected topics followed by hot ones, and hides it when the
        // bean is null or both lists are empty.
        if (topicBean == null) {
            topicsRv.setVisibility(View.GONE);
            return;
        }

        boolean isSelectEmpty = topicBean.selectTopics == null || topicBean.selectTopics.isEmpty();
        boolean isHotEmpty = topicBean.hotTopics == null || topicBean.hotTopics.isEmpty();
        if (isSelectEmpty && isHotEmpty) {
            topicsRv.setVisibility(View.GONE);
        } else {
            topicsRv.setVisibility(View.VISIBLE);

            final List<Object> data = topicAdapter.getData();
            data.clear();
            if (!isSelectEmpty) {
                data.addAll(topicBean.selectTopics);
            }
            if (!isHotEmpty) {
                data.addAll(topicBean.hotTopics);
            }
            topicAdapter.notifyDataSetChanged();
            topicsRv.scrollToPosition(0);
        }
    }

    public final void updateTagsView(final TagBean tagBean) {
        // With tags available, shows them, switches the hint to the survey hint and installs the
        // editor's selection handlers; otherwise hides the list.
        if (tagBean != null && tagBean.tags != null && !tagBean.tags.isEmpty()) {
            tagsRv.setVisibility(View.VISIBLE);
            tagAdapter.setData(tagBean.tags);

            contentEt.setHint(R.string.driving_circle_publisher_hint_survey);
            contentEt.installSelectionHandlers();
        } else {
            tagsRv.setVisibility(View.GONE);
        }
    }

    // endregion topics and tags

    // region helper

    public final void hideKeyboard(View v) {
        // A tag click sets pendingTagInsert. The delayed hide scheduled by the same touch then
        // reopens the keyboard on contentEt instead, and the flag is used up.
        if (pendingTagInsert) {
            pendingTagInsert = false;
            KeyboardUtils.showKeyboard(contentEt);
            return;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Compares the event coordinates, as received by the activity, with v's bounds in the window.
     * The comparisons are strict, so a touch exactly on an edge counts as outside.
     */
    private boolean isTouchOutsideEditText(final View v, final MotionEvent event) {
        if (v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }

        return false;
    }

    /**
     * Builds image items from each UploadImg's sourcePath, skipping the placeholder, and opens the
     * viewer at index.
     */
    private void openMediaViewer(final List<Object> data, final int index) {
        if (data == null || data.size() < 1) {
            return;
        }

        List<MediaViewerDataItem> items = new ArrayList<>();
        for (int i = 0; i < data.size(); ++i) {
            Object o = data.get(i);
            if (o instanceof UploadImg) {
                String url = ((UploadImg) o).sourcePath;
                items.add(new MediaViewerDataItem(MediaViewerDataItemType.IMAGE, null,
                        null, null, url));
            }
        }

        MediaViewerData mediaViewerData = new MediaViewerData(null, null, items, index);
        MediaViewerPluginActivity.start(this, mediaViewerData);
    }

    // endregion helper
}
