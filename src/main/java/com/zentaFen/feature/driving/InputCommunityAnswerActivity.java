/*
 * Runs a screen where the user types an answer to the question described by the QAInfo extra, can
 * add emoji and images, and posts the result on the EventBus. Text length drives the counter, its
 * color and whether submit is enabled, using the QAInfo minimum and maximum. Image state lives in
 * InputCommunityAnswerImagesViewModel: its snapshots feed the grid adapter, and the adapter's taps
 * come back here to launch the picker or remove images. The picker round trip is tracked by
 * awaitingAlbum and pendingMaxImages, which survive recreation through the saved instance state.
 * Submitting posts an answer event as JSON, and backing out resets images and posts a cancel
 * event.
 */
package com.zentaFen.feature.driving;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.ArrayMap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.zentaFen.R;
import com.zentaFen.common.base.LegacyBackPressCompat;
import com.zentaFen.model.InputCommunityAnswerEvent;
import com.zentaFen.model.InputCommunityCancelEvent;
import com.zentaFen.model.QAInfo;
import com.zentaFen.tool.image.StandardPhotoPicker;
import com.zentaFen.util.KPSwitchConflictUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.zentaFen.view.XTextWatcher;
import com.calneno.common.util.DisplayAnimUtils;
import com.calneno.common.util.ToastUtils;

import java.util.List;

import org.apache.cordova.LOG;
import org.greenrobot.eventbus.EventBus;

/**
 * 社区回答界面
 */
public class InputCommunityAnswerActivity extends AppCompatActivity implements View.OnClickListener, InputCommunityAnswerPluginAdapter.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, CompoundButton.OnCheckedChangeListener {
    public final String logTag = "InputCommunityAnswerActivity";

    /**
     * Intent extra key for the Parcelable QAInfo; onCreate finishes at once when it is absent.
     */
    public static final String EXTRA_QA_INFO = "qa_info";
    /**
     * Bundle keys under which onSaveInstanceState stores the picker round-trip state and onCreate
     * restores it.
     */
    public static final String KEY_AWAITING_ALBUM = "community_answer_awaiting_album";
    public static final String KEY_PENDING_MAX = "community_answer_pending_max";

    public TextView countText, submitButton, maxCountText, selectedCountText;
    public RecyclerView imageList;
    public QAInfo qaInfo;
    /**
     * True from launchImagePicker starting the picker until onActivityResult handles its result;
     * results that arrive while it is false are ignored.
     */
    public boolean awaitingAlbum;
    /**
     * Max count the picker was launched with, passed to the result parser; reset to 0 once a
     * result is handled, so a non-cancel result seen with 0 is treated as a failed read.
     */
    public int pendingMaxImages;

    /**
     * Builds the launching intent; a null QAInfo makes the activity close right after it starts.
     */
    public static Intent createIntent(Context context, QAInfo qaInfo) {
        Intent intent = new Intent(context, InputCommunityAnswerActivity.class);
        intent.putExtra(EXTRA_QA_INFO, qaInfo);
        return intent;
    }

    /**
     * Obtained through ViewModelProviders, so it outlives configuration changes and keeps the
     * picked images and their upload state.
     */
    public InputCommunityAnswerImagesViewModel imagesViewModel;
    public InputCommunityAnswerPluginAdapter pluginAdapter;  //adapter适配器
    public EmojiconEditText messageInput;    //编辑框
    public CheckBox emojiToggle,imageToggle;    //表情，图片按钮

    /**
     * Swaps a fresh EmojiconsFragment into the emojicons container each call; the flag is handed
     * straight to newInstance.
     */
    private void showEmojiPanel(boolean attachDeleteButton) {
        getSupportFragmentManager().beginTransaction().replace(R.id.emojicons, EmojiconsFragment.newInstance(attachDeleteButton)).commit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LegacyBackPressCompat.installBackCallback(this);
        Intent intent = getIntent();
        if (intent != null) {
            qaInfo = intent.getParcelableExtra(EXTRA_QA_INFO);
        }
        // The early return skips all view and ViewModel setup, which is why onBackPressed and
        // onDestroy check imagesViewModel for null.
        if (qaInfo == null) {
            finish();
            return;
        }
        // Restores a picker launch that was in flight when the activity was destroyed, so
        // onActivityResult still accepts its result.
        if (savedInstanceState != null) {
            awaitingAlbum = savedInstanceState.getBoolean(KEY_AWAITING_ALBUM, false);
            pendingMaxImages = savedInstanceState.getInt(KEY_PENDING_MAX, 0);
        }
        //设置沉浸式效果
        SystemBarInsetsUtils.makeWindowEdgeToEdge(this);
        setContentView(R.layout.activity_input_community_answer);

        // Must run after setContentView because it looks up the root view of the inflated layout.
        applyBottomInset();
        TextView titleTv =  findViewById(R.id.titleTv);
        titleTv.setText(qaInfo.getTitle());
        countText = findViewById(R.id.countTv);
        countText.setText(String.valueOf(0));
        maxCountText = findViewById(R.id.AllCountTv);
        maxCountText.setText("/" + qaInfo.getMaxLength());
        imageList = findViewById(R.id.upload_img);
        submitButton = findViewById(R.id.submit_btn);
        messageInput = findViewById(R.id.send_message);
        emojiToggle = findViewById(R.id.send_emoji_check);
        selectedCountText= findViewById(R.id.send_choose_img_num);
        imageToggle = findViewById(R.id.send_choose_check);
        imageToggle.setOnCheckedChangeListener(this);

        submitButton.setOnClickListener(this);
        //最大输入监控
        messageInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(qaInfo.getMaxLength()){
                    // Only warns; truncation is left to LengthFilter. For example, with max 200,
                    // 198 existing characters and a 5-character insertion, 198 + 5 > 200 shows the
                    // toast and super keeps the first 2 characters.
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
                        int sourceLen = source == null ? 0 : source.length();
                        int destLen = dest == null ? 0 : dest.length();
                        int max = getMax();   //上面定义的最长长度
                        if(sourceLen > 0 && destLen + sourceLen > max) {
                            //输入超出字数限制
                            ToastUtils.showShort("字数超出上限");
                        }
                        return super.filter(source, start, end, dest, dstart, dend);
                    }
                } });
        //动态监听输入文本改变
        messageInput.addTextChangedListener(new XTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Counts raw characters including whitespace, while onClick checks the trimmed
                // text, so submit can be enabled yet still rejected with a toast.
                int len = s.length();
                // 当前字数
                countText.setText(String.valueOf(len));
                // 字数小于90%变灰色否则变橙色
                int color = len < qaInfo.getMaxLength() * .9f ? R.color.zzc_gray_9ea1b0 : R.color.zzc_orange_ff8500;
                // With a max length of 200 the threshold is 180.0f, so 179 characters stay gray
                // and 180 turn orange.
                countText.setTextColor(ContextCompat.getColor(countText.getContext(), color));
                // 字数不足不可提交。
                submitButton.setEnabled(len >= qaInfo.getMinLength());
            }
        });
        //caozuo jianpan
        KPSwitchPanelLinearLayout panelRoot = findViewById(R.id.panel_root);
        // 是否有表情
        emojiToggle.setVisibility(qaInfo.isHideEmoji() ? View.GONE : View.VISIBLE);
        // 是否有图片
        imageToggle.setVisibility(qaInfo.isHideImage() ? View.GONE : View.VISIBLE);
        messageInput.setHint(qaInfo.getPlaceholder());
        imagesViewModel = ViewModelProviders.of(this).get(InputCommunityAnswerImagesViewModel.class);
        pluginAdapter = new InputCommunityAnswerPluginAdapter(this);
        pluginAdapter.setClickListener(this);
        // Each snapshot replaces the adapter's list and the count badge; delivery is tied to this
        // activity's lifecycle.
        imagesViewModel.observeSnapshots(this, this::applySnapshot);

        //监听键盘
        KeyboardUtil.attach(this, panelRoot, visible -> onKeyboardToggled(visible) );
        //面版切换
        KPSwitchConflictUtils.bindCheckBoxSwitch(panelRoot, emojiToggle, imageToggle, messageInput,(v, shown)-> onPanelSwitched(v, shown));
        //图片
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        // Three columns; each cell's width and height are set by the adapter from the screen
        // width.
        imageList.setLayoutManager(gridLayoutManager);
        // 禁用条目动画
        imageList.setItemAnimator(null);
        imageList.setAdapter(pluginAdapter);
        pluginAdapter.notifyDataSetChanged();
        //表情
        showEmojiPanel(false);
        // Focus is enabled and requested so the keyboard opens first; onKeyboardToggled then
        // unchecks both panel toggles.
        messageInput.setFocusableInTouchMode(true);
        messageInput.setFocusable(true);
        //让键盘默认先出来
        messageInput.requestFocus();
    }

    /**
     * Reads the layout's original bottom padding once and adds the navigation-bar inset to it on
     * every callback, so repeated callbacks don't stack; for example 16px padding and a 48px bar
     * give 64px. With no root view the base is 0.
     */
    public final void applyBottomInset() {
        View root = findViewById(R.id.inputCommunityAnswerRoot);
        int bottom = root == null ? 0 : root.getPaddingBottom();
        SystemBarInsetsUtils.setNavigationBarInsetsListener(root, (view, bottomInset, insets) -> SystemBarInsetsUtils.setPaddingBottom(view, bottom + bottomInset));

    }
    //键盘开启
    public final void onKeyboardToggled(boolean visible) {
        LOG.d(logTag, String.format("Keyboard is %s", visible ? "showing" : "hiding"));
        // Showing the keyboard unchecks both toggles so neither panel stays marked open beside it.
        if (visible) {
            emojiToggle.setChecked(false);
            imageToggle.setChecked(false);
        }
    }

    /**
     * 切换面版
     */
    public final void onPanelSwitched(View viewId, boolean isChecked) {
        // 显示表情相关
        if (emojiToggle.isChecked()) {
            // Both panels share one area and the checked toggle decides which one shows; INVISIBLE
            // keeps the hidden one's space. The arguments are ignored, and when neither toggle is
            // checked nothing changes.
            findViewById(R.id.emojicons).setVisibility(View.VISIBLE);
            imageList.setVisibility(View.INVISIBLE);
            // 显示图片相关
        } else if (imageToggle.isChecked()) {
            findViewById(R.id.emojicons).setVisibility(View.INVISIBLE);
            imageList.setVisibility(View.VISIBLE);
        }
    }

    public final void applySnapshot(InputCommunityAnswerImagesViewModel.Snapshot snapshot) {
        // The notice is consumed after the adapter update, so each message is shown at most once;
        // null or empty shows nothing.
        pluginAdapter.setSnapshot(snapshot);
        updateSelectedCount();
        String notice = imagesViewModel.consumeNotice();
        if (notice != null && !notice.isEmpty()) {
            ToastUtils.showShort(notice);
        }
    }
      //更新数量
    public final void updateSelectedCount() {
        // The badge mirrors the adapter's list, so it must run after setSnapshot; zero images hide
        // it.
        if (pluginAdapter.getImageCount() > 0) {
                    selectedCountText.setText(String.valueOf(pluginAdapter.getImageCount()));
            selectedCountText.setVisibility(View.VISIBLE);
        } else {
            selectedCountText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAddButtonClicked() {
        launchImagePicker();
    }

    @Override
    public void onImageDeleted(long imageId) {
        // Removal goes through the ViewModel; the grid changes only when the resulting snapshot
        // arrives.
        imagesViewModel.removeImage(imageId);
    }

    @Override
    public void onClick() {
    }
     //完成按钮返回
    public void finishActivity(View view) {
        // Shares the back path, so images are reset and the cancel event is posted.
        this.onBackPressed();
    }
       //活动结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code must match the one used in launchImagePicker; stray results, or a
        // second delivery after the flag was cleared, are ignored.
        if (!awaitingAlbum || requestCode != 23040) {
            return;
        }
        // Cleared before any outcome so one picker result is handled at most once.
        awaitingAlbum = false;
        // A cancel is silent; only other failures show the read-failed toast.
        if (resultCode == Activity.RESULT_CANCELED) {
            pendingMaxImages = 0;
            return;
        }
        // Read and then zeroed so the state is clean on every exit path below.
        int maxItems = pendingMaxImages;
        pendingMaxImages = 0;
        if (resultCode != Activity.RESULT_OK || maxItems <= 0) {
            ToastUtils.showShortRes(R.string.order_photo_pick_read_failed);
            return;
        }
        // The saved max caps how many URIs are taken from the result; none usable counts as a read
        // failure.
        List<Uri> uris = StandardPhotoPicker.parseResultList(resultCode, data, maxItems);
        if (uris.isEmpty()) {
            ToastUtils.showShortRes(R.string.order_photo_pick_read_failed);
            return;
        }
        // Outcomes not listed below show no toast here, and new images reach the grid through the
        // snapshot observer.
        InputCommunityAnswerImagesViewModel.AddImagesResult result = imagesViewModel.addImages(uris);
        if (result == InputCommunityAnswerImagesViewModel.AddImagesResult.BUSY) {
            ToastUtils.showShort("图片处理中，请稍后重试");
        } else if (result == InputCommunityAnswerImagesViewModel.AddImagesResult.LIMIT_REACHED) {
            ToastUtils.showShortRes(R.string.order_photo_upload_limit_reached);
        } else if (result == InputCommunityAnswerImagesViewModel.AddImagesResult.EMPTY) {
            ToastUtils.showShortRes(R.string.order_photo_pick_read_failed);
        }
    }

    public final void launchImagePicker() {
        // Refuses while an earlier batch is still being processed, before checking slots or
        // starting the picker.
        if (imagesViewModel.hasPendingBatch()) {
            ToastUtils.showShort("图片处理中，请稍后重试");
            return;
        }

        int currentCount = imagesViewModel.imageCount();

        // No free slots means the limit toast, and the picker is not opened.
        if (imagesViewModel.remainingSlots() <= 0) {
            ToastUtils.showShortRes(R.string.order_photo_upload_limit_reached);
            return;
        }
        // The launch is built from a limit of 9 and the current count; its own max count, not one
        // computed here, is what gets saved for the result.
        StandardPhotoPicker.ImageLaunch launch = StandardPhotoPicker.createImageLaunch(this, 9, currentCount);
        // Set before starting so the values are saved if the activity is recreated while the
        // picker is open.
        awaitingAlbum = true;
        pendingMaxImages = launch.getMaxCount();
        startActivityForResult(launch.getIntent(), 23040);
        DisplayAnimUtils.applyOpenAnim(this);
    }
    //返回键
    @Override
    public void onBackPressed() {
        // Null when onCreate ended early for a missing QAInfo.
        if (imagesViewModel != null) {
            imagesViewModel.resetImages();
        }
        this.finish();
        DisplayAnimUtils.applyCloseAnim(this);
        // Posted after finishing so listeners learn the answer was dropped.
        EventBus.getDefault().post(new InputCommunityCancelEvent());
    }

     //复选框状态改变监听器
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Registered only on the image toggle: unchecking restores the badge from the adapter,
        // checking hides it while the grid is shown.
        if (!isChecked) {
            updateSelectedCount();
        } else {
            selectedCountText.setVisibility(View.GONE);
        }
    }
      //点击删除按钮
    @Override
    public void onEmojiconBackspaceClicked(View view) {
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Null clicks are ignored; a click matching the fixed character deletes at the cursor, any
        // other emoji is inserted.
        if (emojicon == null) {
            return;
        }

        if (emojicon.getEmoji().equals(Character.toString(/* delete */ '\u09D5'))) {
            EmojiconsFragment.backspace(messageInput);
        } else {
            EmojiconsFragment.input(messageInput, emojicon);
        }
    }
      //销毁
    @Override
    public void onDestroy() {
        // Only a real finish clears images; a rotation keeps them in the ViewModel for the
        // recreated activity.
        if (imagesViewModel != null && isFinishing() && !isChangingConfigurations()) {
            imagesViewModel.resetImages();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_AWAITING_ALBUM, awaitingAlbum);
        outState.putInt(KEY_PENDING_MAX, pendingMaxImages);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit_btn) {            //点击提交
            // Trimmed, so leading and trailing spaces don't count toward the minimum.
            String content = messageInput.getText().toString().trim();
            if (content.length() < qaInfo.getMinLength()) {
                Toast.makeText(this, String.format("至少输入%d个字符", qaInfo.getMinLength()), Toast.LENGTH_SHORT).show();
                return;
            }
            // Upload status gates the submission; only a status other than RETRYING, BUSY or
            // FAILED goes on to send.
            InputCommunityAnswerImagesViewModel.Submission submission = imagesViewModel.prepareSubmission();
            if (submission.getStatus() == InputCommunityAnswerImagesViewModel.SubmissionStatus.RETRYING) {
                Toast.makeText(this, "重试上传中，请稍后提交", Toast.LENGTH_SHORT).show();
                return;
            }
            if (submission.getStatus() == InputCommunityAnswerImagesViewModel.SubmissionStatus.BUSY) {
                Toast.makeText(this, "图片上传中", Toast.LENGTH_SHORT).show();
                return;
            }
            if (submission.getStatus() == InputCommunityAnswerImagesViewModel.SubmissionStatus.FAILED) {
                Toast.makeText(this, "图片上传失败，请删除后重新选择", Toast.LENGTH_SHORT).show();
                return;
            }
            // 发送数据
            ArrayMap<String, Object> data = new ArrayMap<>();
            // The map becomes a JSON object with keys picture_ids, holding the submission's
            // message, and content.
            data.put("picture_ids", submission.getMessage());
            data.put("content", content);
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
            String json = gson.toJson(data);
            // Images are cleared only after the submission's message has been read into the map.
            imagesViewModel.clearImages();
            EventBus.getDefault().post(new InputCommunityAnswerEvent(json));
            // Plain finish without the back path, so no cancel event follows the answer event.
            finish();
        }
    }
}
