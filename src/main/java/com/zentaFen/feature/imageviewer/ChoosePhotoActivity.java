/*
 * Runs a photo picker screen. Callers build the launch Intent with the static factories, onCreate
 * reads those extras and puts an AllPhotoFragment into photo_content, and the type button swaps in
 * a FolderPhotoFragment whose album choice comes back through onFolderSelected. The picked items
 * live in imgList. The grid reports changes to it through onSelectionChanged, the preview screen
 * can replace it, and a camera capture can append to it. Every fragment swap passes imgList,
 * maximum and hasChooseNum again so the grid keeps the current selection. On submit the caller
 * gets RESULT_CODE_SELECTED with the items under "param_data".
 */
package com.zentaFen.feature.imageviewer;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zentaFen.R;
import com.zentaFen.model.PhotosPluginInfo;
import com.zentaFen.util.LogUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.zentaFen.util.ValidateUtils;
import com.zentaFen.view.PhotoPicker.ImageStore;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.AppDirUtils;
import com.calneno.common.util.DisplayAnimUtils;
import com.calneno.common.util.IntentUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.image.ImageUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChoosePhotoActivity extends AppCompatActivity implements FolderPhotoAdapter.OnItemOnClick, AllPhotoAdapter.OnItemCheckListener, View.OnClickListener {
    /**
     * Request code for the preview screen. That screen answers either RESULT_OK, which is
     * forwarded to the caller, or RESULT_IMG_CHANGED with an edited selection.
     */
    public static final int REQUEST_PREVIEW = 1221;
    /**
     * Result code sent back to the caller instead of Activity.RESULT_OK, so callers must compare
     * against this constant.
     */
    public static final int RESULT_CODE_SELECTED = 21112;
    public static final int RESULT_IMG_CHANGED = 1222;
    public static final int REQUEST_CAMERA = 1223;
    TextView type;
    TextView title;
    TextView cancel;
    FrameLayout photoContent;
    RelativeLayout topBar;
    TextView submitBtn;
    /**
     * Current selection, always passed to every AllPhotoFragment. It is replaced wholesale by
     * onSelectionChanged and by preview results, and appended to after a camera capture.
     */
    private List<String> imgList = new ArrayList<>();
    /**
     * Album filter handed to each AllPhotoFragment. Only onFolderSelected changes it, so preview
     * and camera refreshes stay in the chosen album.
     */
    private String bucketId = "";
    private String sendText;
    private boolean sendNullable;
    private String sendText2;

    /**
     * Set only when EXTRA_SEND_TEXT is present. It makes the submit button full width and blue,
     * and lets sendText and sendText2 drive its label.
     */
    private boolean isCustomSendText;

    /**
     * Images chosen before this screen opened. It is subtracted from maximum everywhere capacity
     * is computed.
     */
    private int hasChooseNum;
    /**
     * Default cap of 9 unless EXTRA_PARAM_MAXIMUM supplies another value.
     */
    private int maximum = 9;

    // 是否需要展示照相选项
    private boolean mNeedCamera;

    //最大显示选取数量
    public final static String EXTRA_PARAM_MAXIMUM = "param_maximum";
    //是否显示相机
    public final static String EXTRA_NEED_CAMERA = "need_camera";
    //已经选中的数量
    public final static String EXTRA_HAS_CHOOSE_IMG_NUM = "hasChooseImgNum";
    //未选择图片时是否允许发送
    public final static String EXTRA_SEND_NULLABLE = "send_nullable";
    //修改发送的文本
    public final static String EXTRA_SEND_TEXT = "send_text";
    //选中图片后发送按钮的文本
    public final static String EXTRA_SEND_TEXT2 = "send_text2";

    public static final String EXTRA_BACK_IMG = "backImg";

    /**
     * Target of the pending camera capture, set in openCamera and read in onActivityResult. Under
     * scoped storage it holds only a relative DCIM path.
     */
    private File mCameraFile;

    public ChoosePhotoActivity() {
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ChoosePhotoActivity.class);
        return intent;
    }

    /**
     * Only a positive count is stored. With 0 or a negative value the extra is absent and
     * hasChooseNum stays 0.
     */
    public static Intent createIntentWithChosenCount(Context context, int hasChosenCount) {
        Intent intent = createIntent(context);
        if (hasChosenCount > 0) {
            intent.putExtra(EXTRA_HAS_CHOOSE_IMG_NUM, hasChosenCount);
        }
        return intent;
    }

    /**
     * Goes through the camera-and-count factory. The maximum is stored only when positive;
     * otherwise readExtras keeps 9.
     */
    public static Intent createIntentWithMaximum(Context context, int maximum, int hasChosenCount, boolean needCamera) {
        Intent intent = createIntentWithCameraAndCount(context, hasChosenCount, needCamera);
        if (maximum > 0) {
            intent.putExtra(EXTRA_PARAM_MAXIMUM, maximum);
        }
        return intent;
    }

    /**
     * sendNullable is always written. Null or empty texts are omitted, so an empty sendText does
     * not switch on the custom button styling.
     */
    public static Intent createIntentWithSendOptions(Context context, int maximum, int hasChosenCount, boolean needCamera, boolean sendNullable, String sendText, String sendText2) {
        Intent intent = createIntentWithMaximum(context, maximum, hasChosenCount, needCamera);
        intent.putExtra(EXTRA_SEND_NULLABLE, sendNullable);
        if (!TextUtils.isEmpty(sendText)) {
            intent.putExtra(EXTRA_SEND_TEXT, sendText);
        }

        if (!TextUtils.isEmpty(sendText2)) {
            intent.putExtra(EXTRA_SEND_TEXT2, sendText2);
        }

        return intent;
    }

    public static Intent createIntentWithCameraAndCount(Context context, int hasChosenCount, boolean needCamera) {
        Intent intent = createIntentWithChosenCount(context, hasChosenCount);
        intent.putExtra(EXTRA_NEED_CAMERA, needCamera);
        return intent;
    }

    public static Intent createIntentWithCamera(Context context, boolean needCamera) {
        Intent intent = createIntent(context);
        intent.putExtra(EXTRA_NEED_CAMERA, needCamera);
        return intent;
    }

    public static Intent createIntentWithCameraAndNullable(Context context, boolean needCamera, boolean sendNullable) {
        Intent intent = createIntentWithCamera(context, needCamera);
        intent.putExtra(EXTRA_SEND_NULLABLE, sendNullable);
        return intent;
    }

    /**
     * Each field changes only if its extra is present, so absent extras keep the field defaults.
     * This must run before the views are set up, because the submit button's enabled state and
     * styling depend on these fields.
     */
    private void readExtras() {
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_PARAM_MAXIMUM)) {
            maximum = intent.getIntExtra(EXTRA_PARAM_MAXIMUM, maximum);
        }
        if (intent.hasExtra(EXTRA_HAS_CHOOSE_IMG_NUM)) {
            hasChooseNum = intent.getIntExtra(EXTRA_HAS_CHOOSE_IMG_NUM, 0);
        }
        if (intent.hasExtra(EXTRA_NEED_CAMERA)) {
            mNeedCamera = intent.getBooleanExtra(EXTRA_NEED_CAMERA, false);
        }
        if (intent.hasExtra(EXTRA_SEND_NULLABLE)) {
            sendNullable = intent.getBooleanExtra(EXTRA_SEND_NULLABLE, false);
        }
        if (intent.hasExtra(EXTRA_SEND_TEXT)) {
            sendText = intent.getStringExtra(EXTRA_SEND_TEXT);
            // The presence of the extra alone turns on custom mode.
            isCustomSendText = true;
        }
        if (intent.hasExtra(EXTRA_SEND_TEXT2)) {
            sendText2 = intent.getStringExtra(EXTRA_SEND_TEXT2);
        }

    }

    @Override
    public void onFolderSelected(String bucketId, String bucketName) {
        this.bucketId = bucketId;
        if (ValidateUtils.isNotEmpty(bucketName) && ValidateUtils.isNotNull(title)) {
            title.setText(bucketName);
        } else {
            title.setText(R.string.common_sys_album);
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.photo_content, AllPhotoFragment.newInstance(this, bucketId, imgList, maximum, hasChooseNum)).commit();
        type.setVisibility(View.VISIBLE);
        // Submit is enabled whenever something is selected; otherwise it is enabled only if
        // sending an empty selection is allowed.
        if (imgList.size() > 0) {
            submitBtn.setEnabled(true);
        } else {
            submitBtn.setEnabled(sendNullable);
        }

        submitBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PREVIEW) {
            if (resultCode == Activity.RESULT_OK) {
                // A confirmed preview ends the picker, passing the preview's Intent to the caller
                // unchanged.
                setResult(ChoosePhotoActivity.RESULT_CODE_SELECTED, data);
                finish();
            } else if (resultCode == RESULT_IMG_CHANGED && data != null) {
                // The preview sent back an edited list under EXTRA_BACK_IMG. The grid is rebuilt
                // from it and the button label recomputed. commitAllowingStateLoss is used because
                // results arrive before onResume, when a plain commit can throw if state was
                // already saved.
                imgList = data.getStringArrayListExtra(EXTRA_BACK_IMG);
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.photo_content, AllPhotoFragment.newInstance(ChoosePhotoActivity.this, bucketId, imgList, maximum, hasChooseNum))
                        .commitAllowingStateLoss();
                onSelectionChanged(imgList);
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            if (mCameraFile != null) {
                String path = mCameraFile.getPath();
                // Under scoped storage openCamera builds a relative path, so a path that does not
                // start with the separator is joined to the external storage root before scanning;
                // for example "DCIM/name.jpg" becomes that name inside the root's DCIM folder.
                if (path.charAt(0) != File.separatorChar) {
                    path = new File(AppDirUtils.getExternalStorageRoot(), path).getPath();
                }
                // Scanning registers the new photo in the media store. The resulting list change
                // is posted with runOnUiThread before any view or fragment is touched.
                MediaScannerConnection.scanFile(Utils.getContext(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override public void onScanCompleted(String path, Uri uri) {
                        LogUtils.debug(path);
                        // The photo is added only when a media URI came back and capacity remains.
                        // With maximum 9, hasChooseNum 3 and 6 already picked, 6 + 3 < 9 is false,
                        // so the capture is not selected.
                        if (uri != null && imgList.size() + hasChooseNum < maximum) {
                            // The media id is parsed from the scanned URI, and the stored entry is
                            // the string of the URI that ImageUtils builds from that id.
                            long id = ContentUris.parseId(uri);
                            imgList.add(ImageUtils.uriFromMediaId(id).toString());
                            runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    refreshPhotos();
                                }
                            });
                        }
                    }


                    // Updates the submit label first, then rebuilds the grid for the current
                    // bucket from the enlarged list.
                    private void refreshPhotos() {
                        onSelectionChanged(imgList);
                        getSupportFragmentManager().beginTransaction().replace(R.id.photo_content, AllPhotoFragment.newInstance(ChoosePhotoActivity.this, bucketId, imgList, maximum, hasChooseNum, true)).commit();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.cancel) {
            if (id != R.id.submit_btn) {
                if (id == R.id.type) {
                    // Type and submit are hidden while albums are listed; onFolderSelected shows
                    // them again.
                    type.setVisibility(View.INVISIBLE);
                    submitBtn.setVisibility(View.GONE);
                    title.setText(R.string.common_album);
                    getSupportFragmentManager().beginTransaction().replace(R.id.photo_content, FolderPhotoFragment.newInstance(this)).commit();
                }
            } else {
                Intent intent = null;
                // A non-empty selection goes out as a String array under "param_data". An empty
                // one sends an empty Intent only when sendNullable is set; otherwise the tap does
                // nothing and the screen stays open.
                if (imgList != null && !imgList.isEmpty()) {
                    String[] files = imgList.toArray(new String[imgList.size()]);
                    intent = new Intent()
                            .putExtra("param_data", files);
                } else if (sendNullable) {
                    intent = new Intent();
                }

                if (intent != null) {
                    setResult(ChoosePhotoActivity.RESULT_CODE_SELECTED, intent);
                    finish();
                }
            }
        } else {
            finish();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before any view is configured, since submitBtn's enabled state and
        // styling use sendNullable and isCustomSendText.
        readExtras();
        SystemBarInsetsUtils.makeWindowEdgeToEdge(this);
        setContentView(R.layout.activity_choose_photo);
        // When light status-bar mode can be set the bar is plain white; otherwise the resource
        // white is applied with a different last argument.
        if (StatusBarUtils.setLightMode(this, true)) {
            StatusBarUtils.setColor(this, Color.WHITE, 0);
        } else {
            StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.white), 70);
        }

        type = findViewById(R.id.type);
        type.setOnClickListener(this);
        title = findViewById(R.id.title);
        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        topBar = findViewById(R.id.top_bar);
        photoContent = findViewById(R.id.photo_content);
        submitBtn = findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);
        submitBtn.setEnabled(sendNullable);
        applyInsets();
        if (isCustomSendText) {
            submitBtn.setText(sendText);
            // Custom send text stretches the button to the full width.
            submitBtn.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            submitBtn.setBackgroundResource(R.drawable.selector_bg_main_blue_0dp);
            submitBtn.setTextColor(Color.WHITE);
        }

        // The first grid shows all photos and is the only one built with mNeedCamera. Later
        // rebuilds use the five-argument form or a literal true.
        getSupportFragmentManager().beginTransaction().replace(R.id.photo_content, AllPhotoFragment.newInstance(ChoosePhotoActivity.this, bucketId, imgList, maximum, hasChooseNum, mNeedCamera)).commit();
    }

    /**
     * Fits the top bar and submit_layout to the system bars of the edge-to-edge window.
     */
    private void applyInsets() {
        int topBarHeight = SystemBarInsetsUtils.getLayoutHeight(
                topBar,
                getResources().getDimensionPixelSize(R.dimen.app_topbar_height)
        );
        SystemBarInsetsUtils.applyHeightInsetsWithTranslation(topBar, topBarHeight);

        View bottomLayout = findViewById(R.id.submit_layout);
        int bottomLayoutBaseHeight = SystemBarInsetsUtils.getLayoutHeight(
                bottomLayout,
                getResources().getDimensionPixelSize(R.dimen.app_topbar_height)
        );
        // The base height and padding are captured once, so each insets callback adds the inset to
        // the original values rather than to the last result. With a base padding of 10px and an
        // inset of 24px, every callback sets 34px. A missing bottomLayout gives a base padding of
        // 0.
        int bottomPaddingBase = bottomLayout == null ? 0 : bottomLayout.getPaddingBottom();
        SystemBarInsetsUtils.setNavigationBarInsetsListener(
                bottomLayout,
                (view, bottomInset, insets) -> {
                    SystemBarInsetsUtils.setHeight(view, bottomLayoutBaseHeight + bottomInset);
                    SystemBarInsetsUtils.setPaddingBottom(view, bottomPaddingBase + bottomInset);
                }
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSelectionChanged(List<String> imgList) {
        this.imgList = imgList;
        int size = imgList == null ? 0 : imgList.size();
        // Empty selection: the label falls back to sendText or the default send text, and the
        // button is enabled only if sendNullable is set.
        if (size == 0) {
            submitBtn.setEnabled(sendNullable);
            if (isCustomSendText) {
                submitBtn.setText(sendText);
            } else {
                submitBtn.setText(R.string.common_send);
            }
        } else {
            submitBtn.setEnabled(true);
            // sendText2 replaces the default label only in custom mode and only when it is
            // non-null.
            String buttonText = isCustomSendText && sendText2 != null ? sendText2 : getString(R.string.common_send);
            // The count shows remaining capacity. With 2 picked, maximum 9 and hasChooseNum 3, the
            // label ends in "(2/6)".
            buttonText = buttonText + "(" + size + "/" + (maximum - hasChooseNum) + ")";

            submitBtn.setText(buttonText);
        }
    }

    @Override
    public void onImageClick(List<ImageStore.ImageInfo> imageInfos, int position) {
        // type 1 is the camera entry, type 0 a photo
        if (imageInfos.get(position).type == 1) {
            // The camera opens only from the granted callback, so without CAMERA permission the
            // tap has no effect.
            ZPermission
                    .create(this)
                    .setPermissions(Manifest.permission.CAMERA)
                    .setGrantedCallback(this::openCamera)
                    .execute();
            return;
        }

        PhotosPluginInfo info = new PhotosPluginInfo();
        info.setTitle("");
        List<PhotosPluginInfo.PhotosEntity> list = new ArrayList<>();
        // Only photo entries go to the preview, so showIndex is the clicked item's index among
        // photos. With the camera tile at 0 and position 3 clicked, the index is 2.
        for (int i = 0; i < imageInfos.size(); i++) {
            ImageStore.ImageInfo imageInfo = imageInfos.get(i);
            if (imageInfo.type == 0) {
                PhotosPluginInfo.PhotosEntity photosEntity = new PhotosPluginInfo.PhotosEntity();
                photosEntity.setUrl(imageInfo.getPath());
                photosEntity.setDescription("");
                list.add(photosEntity);
                if (position == i) {
                    info.setShowIndex(list.size() - 1);
                }
            }
        }

        info.setPhotos(list);
        // The preview gets the current selection and the same limits; its answer comes back to
        // onActivityResult under REQUEST_PREVIEW.
        Intent intent = PhotosBrowserPluginActivity.createPreviewIntent(this, info, (ArrayList) imgList, true, maximum,
                                                                                  hasChooseNum);
        if (isCustomSendText) {
            // The after-selection label is forwarded to the preview under its own key.
            intent.putExtra("zzc.extras.sendtext", sendText2);
        }

        startActivityForResult(intent, REQUEST_PREVIEW);
        DisplayAnimUtils.applyEnterTransition(this);
    }

    /**
     * Runs as the permission-granted callback; the permissions list is not read. Under scoped
     * storage the file is a relative DCIM path, otherwise a file in the public DCIM directory. The
     * file is kept in mCameraFile for onActivityResult.
     */
    public final void openCamera(List permissions) {
        String fileName = generateImageName();
        if (AppDirUtils.isScopedStorage()) {
            mCameraFile = new File(Environment.DIRECTORY_DCIM, fileName);
        } else {
            mCameraFile = new File(AppDirUtils.getExternalPublicDir(Environment.DIRECTORY_DCIM), fileName);
        }

        Intent intent = IntentUtils.createImageCaptureIntentForFile(mCameraFile);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
        DisplayAnimUtils.applyEnterTransition(this);
    }

    public final String generateImageName() {
        return ImageUtils.createCameraFileName();
    }
}
