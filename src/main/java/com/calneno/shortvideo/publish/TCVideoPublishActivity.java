/*
 * Lets the user describe an edited video, optionally attach a location and a topic, and then queue
 * it for upload. onCreate reads the file paths and preset values from the launching intent, fills
 * the views, and wires the click handlers. The location and topic pickers report back through
 * onActivityResult, which updates the fields that saveUploadRecord later copies into the upload
 * record. Publishing first posts a signed request for an upload signature, and only a successful
 * reply leads to saveUploadRecord, which enqueues the record and closes the screen. Leaving with
 * back instead deletes the video and cover files.
 */
package com.calneno.shortvideo.publish;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.TokenGenerate;
import com.calneno.shortvideo.base.BaseApp;
import com.calneno.shortvideo.base.BaseTitleActivity;
import com.calneno.shortvideo.base.VideoLauncher;
import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.dialog.AppLoadDialog;
import com.calneno.shortvideo.editor.util.TCEditerUtil;
import com.calneno.shortvideo.helper.PermissionManager;
import com.calneno.shortvideo.imageloader.ImageLoaderUtil;
import com.calneno.shortvideo.network.HttpUtils;
import com.calneno.shortvideo.network.Response;
import com.calneno.shortvideo.network.ResponseCallback;
import com.calneno.shortvideo.network.UrlUtils;
import com.calneno.shortvideo.presenter.base.RxPresenter;
import com.calneno.shortvideo.publish.model.UploadSignGroup;
import com.calneno.shortvideo.publish.model.status.UploadSignStatusGroup;
import com.calneno.shortvideo.sql.Tables;
import com.calneno.shortvideo.upload.UploadCenter;
import com.calneno.shortvideo.utils.WK;
import com.calneno.shortvideo.utils.IpUtils;
import com.calneno.shortvideo.utils.LocationUtil;
import com.calneno.shortvideo.utils.TCFileUtil;
import com.calneno.shortvideo.utils.ToastUtil;

import java.io.File;
import java.util.Map;

/**
 * 用于发布短视频
 */
public class TCVideoPublishActivity extends BaseTitleActivity {

    /**
     * Created on the first publish attempt by showLoadDialog and then reused; it is dismissed when
     * the sign request answers and again in onDestroy.
     */
    public AppLoadDialog loadDialog;
    //视频文件地址
    public String videoPath;
    //封面文件地址
    public String coverPath;
    //地址poi_id
    public String poiId = "";
    //话题ID，-1 和 -2 表示未选择
    public int topicId = -2;
    //发布来源
    public String releaseSource;
    //所在位置文本
    public String locationName = "";
    //城市ID
    public int cityId = 0;
    //话题ID
    public String topicIdRaw;
    //话题名称
    public String topicNameExtra;
    /**
     * When this is null or empty, saveUploadRecord stores "0" instead.
     */
    public String musicId;
    //合成视频的地址
    public String generatePath;
    //是否来源于拍摄
    public boolean fromRecord;
    //视频封面
    public ImageView coverView;
    //视频描述
    public EditText contentInput;
    //视频字数描述
    public TextView limitText;
    //选择位置
    public RelativeLayout whereRow;
    //选择话题
    public RelativeLayout topicRow;
    //地址描述
    public TextView whereText;
    //话题描述
    public TextView topicText;
    // 发布按钮
    public TextView publishButton;
    // 权限管理
    public PermissionManager permissionManager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_publish_video;
    }

    @Override
    public int getBackIconRes() {
        return R.drawable.icon_video_back;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.video_publish_tips);
    }

    @Override
    public int getTitleBarColor() {
        return ContextCompat.getColor(BaseApp.application, R.color.video_title_color);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // videoPath and coverPath are deleted when the user backs out, so the caller is expected
        // to pass files this screen may remove.
        videoPath = getIntent().getStringExtra("key_video_editor_path");
        coverPath = getIntent().getStringExtra("video_thumb_path");
        releaseSource = getIntent().getStringExtra("key_release_source");
        // Falls back to "tutu_index" when the caller gives no release source.
        if (WK.isTextEmpty(releaseSource)) {
            releaseSource = "tutu_index";
        }
        topicIdRaw = getIntent().getStringExtra("key_topic_id");
        topicNameExtra = getIntent().getStringExtra("key_topic_name");
        musicId = getIntent().getStringExtra("key_music_id");
        generatePath = getIntent().getStringExtra("key_video_generate_path");
        // Defaults to true when the extra is absent, so generatePath is deleted after publishing
        // unless the caller passes false.
        fromRecord = getIntent().getBooleanExtra("key_video_from_record", true);
        // initView must run before bindListeners, because the listeners are attached to the views
        // it looks up. permissionManager is created afterwards, but it is only read inside click
        // callbacks, which run later.
        initView();
        bindListeners();
        permissionManager = new PermissionManager(this);
        VideoSDK.getInstance().reportEvent(3, 37);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //页面销毁时关闭加载框
        dismissLoadDialog();
    }

    /**
     * The null check is needed because the dialog only exists after the first publish tap.
     */
    private void dismissLoadDialog(){
        if(loadDialog != null && loadDialog.isShowing()){
            loadDialog.dismiss();
        }
    }

    private void initView() {
        coverView = findViewById(R.id.publish_video_cover_iv);
        contentInput = findViewById(R.id.publish_video_content_et);
        limitText = findViewById(R.id.publish_video_limit_tv);
        whereRow = findViewById(R.id.publish_video_where_rl);
        topicRow = findViewById(R.id.publish_video_topic_rl);
        // The topic row is shown only when the SDK reports that upload is enabled.
        topicRow.setVisibility(VideoSDK.getInstance().isEnableUpload() ?
                View.VISIBLE : View.GONE);
        whereText = findViewById(R.id.publish_video_where_tv);
        topicText = findViewById(R.id.publish_video_topic_tv);
        // A preset topic is applied only when both the name and the id extras are non-empty; for
        // example, id "12" with a name sets topicId to 12 and shows the name.
        if (!WK.isTextEmpty(topicNameExtra) && !WK.isTextEmpty(topicIdRaw)) {
            topicText.setText(topicNameExtra);
            topicId = Integer.parseInt(topicIdRaw);
        }
        publishButton = findViewById(R.id.publish_video_publish_tv);
        // A theme color of 0 selects the default product drawable as the placeholder; otherwise
        // the theme color value itself is passed as the placeholder argument.
        ImageLoaderUtil.getInstance().displayImage(coverView,
                Uri.fromFile(new File(coverPath)),
                VideoSDK.getInstance().getThemeColor() == 0 ?
                        R.drawable.icon_product_default :
                        VideoSDK.getInstance().getThemeColor());
        // The counter starts at 0 and is kept current by the text watcher in bindListeners.
        limitText.setText(getString(R.string.publish_limit_format, 0));
        // NumberLengthFilter below caps the description at 60 characters.
        contentInput.setFilters(new InputFilter[]{new NumberLengthFilter(60)});
    }

    private void bindListeners() {
        // The title bar back button behaves like the system back key: it deletes the temp video
        // and cover files and closes the screen without setting a result.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteTempFilesAndFinish();
            }
        });
        whereRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens only after location permission is granted; if a rationale is
                // needed, a dialog explains why location is required.
                permissionManager.requestPermissions(new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        getString(R.string.request_location_tips),
                        new PermissionManager.PermissionsCallback() {
                            @Override
                            public void onRationaleNeeded(String permission) {
                                showPermissionDialog(getString(R.string.location_abort_title),
                                        getString(R.string.location_abort_content_tips),
                                        getString(R.string.limit_location_error_tips),
                                        permission);
                            }

                            @Override
                            public void onGranted(String[] permissions) throws SecurityException {
                                openLocationPicker();
                                VideoSDK.getInstance().reportEvent(1, 4);
                            }
                        });
            }
        });
        topicRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoLauncher.startTopicChooser(TCVideoPublishActivity.this);
                VideoSDK.getInstance().reportEvent(1, 9);
            }
        });
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The counter shows the raw length, including surrounding spaces, while
                // saveUploadRecord stores the trimmed text.
                limitText.setText(getString(R.string.publish_limit_format, editable.toString().length()));
            }
        });
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the network is unavailable, no request is made and only a toast is shown.
                if(IpUtils.isNetworkAvailable(BaseApp.application)){
                    requestUploadSign(TCVideoPublishActivity.this);
                    VideoSDK.getInstance().reportEvent(1, 11);
                } else {
                    ToastUtil.showResToast(R.string.net_broken_tips);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded so that PermissionManager can run the callbacks registered in
        // bindListeners.
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void openLocationPicker() {
        // Location updates are started without a listener, and the last known location is read
        // immediately afterwards. If none is cached yet, a toast is shown and the picker does not
        // open; a later tap can try again.
        LocationUtil.startLocation(BaseApp.application, null);
        Location location = LocationUtil.getLastLocation();
        if (null == location) {
            ToastUtil.showResToastCentered(R.string.get_location_error, true);
            return;
        }
        // The picker's answer comes back through onActivityResult under REQUEST_CODE_LOCATION.
        VideoLauncher.startLocationPicker(TCVideoPublishActivity.this, location.getLatitude(), location.getLongitude());
    }

    /**
     * Builds the common parameters and adds the app fields. _sign is added last because the token
     * is computed over the map as it stands at that moment. The post is then sent with the dialog
     * showing.
     */
    public final void requestUploadSign(final Context context) {
        showLoadDialog();
        Map<String, String> signParams = RxPresenter.buildCommonParams();
        signParams.put("app_type", VideoSDK.getInstance().getAppSourceName());
        signParams.put("app_sys", "android");
        signParams.put("app_channel", VideoSDK.getInstance().getBaseUrl());
        signParams.put("_sign", TokenGenerate.generateToken(VideoSDK.getInstance().getCacheDir(), signParams));
        HttpUtils.post(context, UrlUtils.UPLOAD_SIGN_URL, signParams,
                new ResponseCallback<UploadSignGroup, UploadSignStatusGroup>() {
                    @Override
                    public void onSuccess(Response<UploadSignGroup, UploadSignStatusGroup> response) {
                        // The dialog is closed first in both the success and failure paths, so it
                        // never stays up after a reply.
                        dismissLoadDialog();
                        // The status block must exist and report status 200 with code 0; any other
                        // case shows the sign error and stops.
                        if (response.getStatus() == null
                                || response.getStatus().childIndex == null
                                || response.getStatus().childIndex.status != 200
                                || response.getStatus().childIndex.code != 0) {
                            ToastUtil.showResToast(R.string.video_sign_error);
                            return;
                        }

                        // The body must also have code 0 and a non-empty nested signature before
                        // the record is saved; a missing level at any point shows the same error.
                        if (response.getCode() == 0
                                && response.getData() != null
                                && response.getData().signIndex != null
                                && response.getData().signIndex.data != null
                                && !WK.isTextEmpty(response.getData().signIndex.data.signature)) {
                            saveUploadRecord(response.getData().signIndex.data.signature);
                        } else {
                            ToastUtil.showResToast(R.string.video_sign_error);
                        }

                    }


                    @Override
                    public void onFailure(String message, Throwable e) {
                        dismissLoadDialog();
                        ToastUtil.showResToast(R.string.video_sign_error);
                    }
                });
    }

    /**
     * Builds the dialog once with an empty title and reuses it on later taps.
     */
    private void showLoadDialog() {
        if (loadDialog == null) {
            loadDialog = new AppLoadDialog.Builder(this)
                    .setTitle("").build();
        }
        loadDialog.show();
    }

    /**
     * Copies the screen's current state into a new upload record and hands it to UploadCenter. It
     * then opens the user's video list, deletes the generated file when the video came from
     * recording, and finishes with REQUEST_CODE_VIDEO. videoPath and coverPath are not deleted
     * here, because the queued record refers to them.
     */
    public final void saveUploadRecord(String signature) {
        Tables.UploadRecord uploadRecord = new Tables.UploadRecord();
        uploadRecord.userId = VideoSDK.getInstance().getUserIdOrDefault();
        uploadRecord.videoPath = videoPath;
        uploadRecord.coverPath = coverPath;
        uploadRecord.videoName = TCEditerUtil.getFileNameWithoutExtension(videoPath);
        uploadRecord.signature = signature;
        uploadRecord.cityId = cityId;
        uploadRecord.poiId = poiId;
        // Both "not chosen" markers become 0; for example, -2 is stored as 0 and 15 is stored as
        // 15.
        uploadRecord.topicId = topicId == -1 || topicId == -2 ? 0 : topicId;
        uploadRecord.locationName = locationName;
        // The description is trimmed, so "  hi  " is stored as "hi".
        uploadRecord.desc = contentInput.getEditableText().toString().trim();
        uploadRecord.releaseSouce = releaseSource;
        uploadRecord.musicId = WK.isTextEmpty(musicId) ? "0" : musicId;
        UploadCenter.getInstance().enqueue(uploadRecord);
        VideoLauncher.startMyVideo(TCVideoPublishActivity.this);
        if (!WK.isTextEmpty(generatePath) && fromRecord) {
            TCFileUtil.deleteFile(generatePath);
        }
        // This result code tells the caller that publishing went through, so it can close as well.
        setResult(VideoLauncher.REQUEST_CODE_VIDEO);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is handled only when both codes equal REQUEST_CODE_VIDEO; in that
        // case the result is passed on and the screen finishes.
        if (data == null) {
            if (requestCode == VideoLauncher.REQUEST_CODE_VIDEO && resultCode == VideoLauncher.REQUEST_CODE_VIDEO){
                setResult(VideoLauncher.REQUEST_CODE_VIDEO);
                finish();
            }
            return;
        }
        if (requestCode == VideoLauncher.REQUEST_CODE_LOCATION && resultCode == VideoLauncher.REQUEST_CODE_LOCATION) {
            // A city id of -1 means the picker returned no choice, so the previous location is
            // kept. A missing extra reads as 0 and is accepted.
            if (-1 == data.getIntExtra("key_city_id", 0)) {
                return;
            }
            poiId = data.getStringExtra("key_poi_uid");
            cityId = data.getIntExtra("key_city_id", 0);
            // The name is stored and shown in one step. The icon then switches to its normal form
            // when the name is empty and to the selected form otherwise.
            whereText.setText(locationName = data.getStringExtra("key_poi_name"));
            if (WK.isTextEmpty(locationName)) {
                whereText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_publish_address_normal,0,0,0);
            } else {
                whereText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_publish_address,0,0,0);
            }
        } else if (requestCode == VideoLauncher.REQUEST_CODE_TOPIC && resultCode == VideoLauncher.REQUEST_CODE_TOPIC) {
            // A topic id of -1 is ignored. A missing extra reads as -2, which is stored and saved
            // as 0.
            if (-1 == data.getIntExtra("key_topic_id", -2)) {
                return;
            }
            topicId = data.getIntExtra("key_topic_id", -2);
            topicText.setText(data.getStringExtra("key_topic_name"));
        }
    }

    @Override
    public void onBackPressed() {
        deleteTempFilesAndFinish();
    }

    /**
     * Each path is deleted only if it is non-empty, and the screen then finishes without setting a
     * result.
     */
    private void deleteTempFilesAndFinish() {
        if (!WK.isTextEmpty(videoPath)) {
            TCFileUtil.deleteFile(videoPath);
        }
        if (!WK.isTextEmpty(coverPath)) {
            TCFileUtil.deleteFile(coverPath);
        }
        finish();
    }

    /**
     * 限制输入的最大长度，超出时给出提示
     */
    public static class NumberLengthFilter implements InputFilter {

        public int maxLength;

        public NumberLengthFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        /**
         * dindex is the length dest will keep once the replaced range dend−dstart is removed, and
         * needLength is the room left under maxLength. For example, with a maximum of 60 and 58
         * characters kept, pasting 5 characters gives needLength 2, so only the first 2 are
         * inserted. With 60 kept, needLength is 0, a toast appears, and the insertion is rejected
         * by returning "".
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int dindex = dest.length() - (dend - dstart);
            int needLength = maxLength - dindex;

            if (needLength <= 0) {
                ToastUtil.showResToastCentered(R.string.publish_limit_tips, true);
                return "";
            }
            // Returning null accepts the source unchanged when it fits. Truncation on the next
            // line happens without a toast.
            if (needLength >= end - start) {
                return null;
            }
            return source.subSequence(start, start + needLength);
        }
    }

}
