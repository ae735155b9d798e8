/*
 * Hosts a rich-text topic editor that mixes text with images, imports images from a multi-select
 * album picker or the camera, uploads them through a retained view model and posts the finished
 * items as JSON. Album picks are copied on a single-thread executor into a per-session directory
 * named by sessionId, and their paths are tracked in ownedPaths so that removal, discard or
 * publish can delete them. The flow field moves from idle to published or discarded, and that
 * decides whether onDestroy cancels uploads and deletes session files. Editor items, picker state,
 * session id and camera path are saved in onSaveInstanceState and read back in onCreate; a saved
 * draft then replaces the content the intent supplied.
 */
package com.zentaFen.feature.richtext;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;
import com.zhy.http.okhttp.IOkHttpUtils;
import com.zentaFen.R;
import com.zentaFen.common.base.BaseAppActivity;
import com.zentaFen.feature.richtext.model.EditItem;
import com.zentaFen.feature.richtext.model.ImageItem;
import com.zentaFen.feature.richtext.model.Topic;
import com.zentaFen.network.NetConfig;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.network.xapi.response.ResponseCallback;
import com.zentaFen.tool.image.PickedMediaFileStore;
import com.zentaFen.tool.image.StandardPhotoPicker;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.AppDirUtils;
import com.calneno.common.util.DisplayAnimUtils;
import com.calneno.common.util.FileUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.image.ImageUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

public class TopicEditorActivity extends BaseAppActivity {

    /**
     * Request code for the camera capture; onActivityResult acts on it only when cameraFile exists
     * on disk.
     */
    public static final int REQUEST_CAMERA = 10001;
    /**
     * onSaveInstanceState writes under these keys and onCreate reads the same keys back, so
     * renaming one on a single side loses that state when the activity is recreated.
     */
    public static final String KEY_AWAITING_ALBUM = "topic_editor_awaiting_album";
    public static final String KEY_PENDING_MAX = "topic_editor_pending_max";
    public static final String KEY_SESSION_ID = "topic_editor_session_id";
    public static final String KEY_OWNED_PATHS = "topic_editor_owned_paths";
    public static final String KEY_FLOW = "topic_editor_flow";
    public static final String KEY_CAMERA_PATH = "topic_editor_camera_path";
    public static final String KEY_IMPORTING = "topic_editor_importing";
    /**
     * Values of flow: idle while editing, published after a successful post, discarded after the
     * user confirms leaving. Both end states make onBackPressed exit without a dialog and make
     * onDestroy clean up.
     */
    public static final int FLOW_IDLE = 0;
    public static final int FLOW_PUBLISHED = 1;
    public static final int FLOW_DISCARDED = 2;
    /**
     * Extra keys written by createIntent and read in initFromIntent.
     */
    public static final String KEY_TOPIC_INFO = "topic_info";
    public static final String KEY_IMAGES = "images";

    private XRichEditor richEditor;
    private TextView titleView;
    private Topic topic;

    private TopicEditorUploadViewModel uploadViewModel;
    /**
     * True only when the saved bundle holds the draft-items key; the saved draft then wins, and
     * initFromIntent skips the intent's images.
     */
    private boolean hasDraftItems;

    /**
     * Absolute paths of images this editor copied into its session directory; filled after an
     * import, trimmed when such an image is removed, emptied with the session, and saved across
     * recreation.
     */
    private final ArrayList<String> ownedPaths = new ArrayList<>();
    /**
     * Identifies the session directory; it is generated only when none was restored, so a
     * recreated activity keeps writing to and deleting from the same directory.
     */
    private String sessionId;
    /**
     * Output file handed to the camera; it is saved across recreation so the capture result can
     * still be located.
     */
    private File cameraFile;
    private int flow = FLOW_IDLE;
    /**
     * True from submitting the copy task until onPicksImported runs; while set, another album pick
     * is refused.
     */
    private volatile boolean importing;
    /**
     * Cleared in onDestroy and on a confirmed discard; the publish callbacks return early once it
     * is false, so they leave a closing screen alone.
     */
    private boolean active = true;

    /**
     * The topic is needed for initFromIntent to set anything up. The image paths are inserted as
     * images not owned by the editor, so removing them or discarding the session leaves the
     * caller's files on disk.
     */
    public static Intent createIntent(Context context, Topic topic, String[] imagePaths) {
        Intent intent = new Intent(context, TopicEditorActivity.class);
        intent.putExtra(KEY_TOPIC_INFO, topic);
        intent.putExtra(KEY_IMAGES, imagePaths);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_editor);

        // The view model outlives a configuration change, so its uploads can survive a rotation;
        // hasPendingUploads is read first to learn whether they did.
        uploadViewModel = ViewModelProviders.of(this).get(TopicEditorUploadViewModel.class);
        boolean restoredUploadTasks = uploadViewModel.hasPendingUploads();

        ArrayList<EditItem> restoredItems = null;
        if (savedInstanceState != null) {
            awaitingAlbum = savedInstanceState.getBoolean(KEY_AWAITING_ALBUM, false);
            pendingMax = savedInstanceState.getInt(KEY_PENDING_MAX, 0);
            sessionId = savedInstanceState.getString(KEY_SESSION_ID);
            ArrayList<String> restoredOwnedPaths = savedInstanceState.getStringArrayList(KEY_OWNED_PATHS);
            if (restoredOwnedPaths != null) {
                ownedPaths.clear();
                ownedPaths.addAll(restoredOwnedPaths);
            }
            flow = savedInstanceState.getInt(KEY_FLOW, FLOW_IDLE);

            String cameraPath = savedInstanceState.getString(KEY_CAMERA_PATH);
            if (!TextUtils.isEmpty(cameraPath)) {
                cameraFile = new File(cameraPath);
            }

            boolean restoredImporting = savedInstanceState.getBoolean(KEY_IMPORTING, false);
            // The copy task of a previous instance cannot be resumed, so the flag starts false and
            // the user is only told below that the read failed.
            importing = false;

            ArrayList<EditItem> savedItems = RichTextDraftState.readDraftItems(savedInstanceState);
            // The list returned by reuseCachedItems, not the raw saved list, is what the editor
            // later shows.
            restoredItems = uploadViewModel.reuseCachedItems(savedItems);
            if (!restoredUploadTasks) {
                // upload tasks were lost with the process: downgrade in-flight items
                RichTextDraftState.resetUploadingItems(restoredItems);
            }
            // Only the presence of this key decides whether the draft replaces the editor's items
            // and whether the intent's images are skipped.
            hasDraftItems = savedInstanceState.containsKey("topic_editor_draft_items");
            if (restoredImporting) {
                ToastUtils.showShortRes(R.string.order_photo_pick_read_failed);
            }
        }

        if (TextUtils.isEmpty(sessionId)) {
            sessionId = PickedMediaFileStore.randomId();
        }
        // Sessions older than seven days, a cutoff of now minus 604,800,000 ms, are purged on the
        // executor, so the file I/O stays off the UI thread.
        final long cutoffSessionMs = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7);
        executor.execute(() -> PickedMediaFileStore.cleanupStaleSessions(Utils.getContext(), PickedMediaFileStore.SessionOwner.RICH_TEXT, cutoffSessionMs));

        // Order matters: initViews binds richEditor and titleView, which the upload callback and
        // initFromIntent use, and the intent is applied before the draft so that the draft
        // overwrites it.
        initViews();
        observeUploadState();
        initFromIntent();

        // Restore drafts only after the intent content has been applied.
        if (hasDraftItems) {
            richEditor.setItems(restoredItems);
            richEditor.refresh();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (richEditor != null) {
            // Text still being typed is committed first so that it is included in the saved items.
            richEditor.commitEditingText();
            RichTextDraftState.saveDraftItems(outState, richEditor.getAllEditItems());
        }
        outState.putBoolean(KEY_AWAITING_ALBUM, awaitingAlbum);
        outState.putInt(KEY_PENDING_MAX, pendingMax);
        outState.putString(KEY_SESSION_ID, sessionId);
        // A fresh list is stored, so later edits to ownedPaths do not reach the bundle.
        outState.putStringArrayList(KEY_OWNED_PATHS, new ArrayList<>(ownedPaths));
        outState.putInt(KEY_FLOW, flow);
        // Lets the next instance tell the user that an import was still running when state was
        // saved.
        outState.putBoolean(KEY_IMPORTING, importing);
        if (cameraFile != null) {
            outState.putString(KEY_CAMERA_PATH, cameraFile.getAbsolutePath());
        }
    }

    @Override
    public void onDestroy() {
        // Cleared first so that callbacks arriving during teardown return early.
        active = false;
        // discard/publish: cancel in-flight uploads and delete session files.
        if (flow == FLOW_DISCARDED || flow == FLOW_PUBLISHED) {
            clearUploads();
        }
        // Session files are kept across a configuration change, because the recreated activity
        // reuses the same sessionId and still shows them; they are deleted only on a real finish
        // in an end state.
        if (!isChangingConfigurations() && (flow == FLOW_DISCARDED || flow == FLOW_PUBLISHED)) {
            deleteSessionFiles();
        }
        // shutdownNow drops queued cleanup or copy tasks that have not started and interrupts the
        // one that is running.
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * If the topic extra is absent nothing is set and the screen stays open; if it is present but
     * null, the screen finishes.
     */
    private void initFromIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra(KEY_TOPIC_INFO)) {
            topic = intent.getParcelableExtra(KEY_TOPIC_INFO);

            if (topic == null) { // null param -> exit, never half-initialize
                finish();
                return;
            }

            titleView.setText(topic.getName());
            richEditor.setNeedImage(topic.needImage());

            // Intent images are skipped while a draft is being restored, otherwise they would be
            // added a second time.
            if (!hasDraftItems && intent.hasExtra(KEY_IMAGES)) {
                String[] imagePaths = intent.getStringArrayExtra(KEY_IMAGES);
                addImagesFromPaths(imagePaths, false);
            }
        }
    }

    private void initViews() {
        StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.white), 70);

        richEditor = findViewById(R.id.richEditor);                          //富文本编辑器

        View top = findViewById(R.id.rl_action);
        SystemBarInsetsUtils.applyTopPaddingInsets(top, 0);

        findViewById(R.id.iv_go_ablum).setOnClickListener(this);             //相册
        findViewById(R.id.iv_go_camera).setOnClickListener(this);            //相机
        findViewById(R.id.iv_back).setOnClickListener(this);                 //返回
        findViewById(R.id.navBar_send).setOnClickListener(this);             //发表动态

        titleView = findViewById(R.id.topbarTitleTv);

        richEditor.setImageActionListener(new XRichEditor.ImageActionListener() {
            @Override
            public void onImageClicked(ImageItem item) {
                // Tapping an image that is not uploading submits that one image again, which
                // retries a failed upload; a tap during an upload does nothing.
                if (item != null && !uploadViewModel.isUploading(item)) {
                    // retry upload of this single image
                    List<ImageItem> single = new ArrayList<>();
                    single.add(item);
                    refreshEditorForImages(single);
                }
            }

            @Override
            public void onImageRemoved(ImageItem item) {
                // remove-image cancels only that image's task.
                uploadViewModel.cancelItemUpload(item);
                // Only files this editor copied are deleted; images from the intent or the camera
                // keep their files.
                if (item != null && item.isOwnedByEditor()) {
                    removeOwnedImage(item.getImagePath());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:// 返回
                onBackPressed();
                break;
            case R.id.navBar_send: // 发表动态
                publishTopic();
                break;
            case R.id.iv_go_ablum: // 相册
                launchAlbumPicker();
                break;
            case R.id.iv_go_camera: // 相机
                // The manifest declares CAMERA, so the camera intent throws until it is granted.
                ZPermission.create(this).setPermissions(Manifest.permission.CAMERA)
                        .setGrantedCallback(permissions -> launchCamera()).execute();
                break;
        }
    }

    // 发表动态
    private void publishTopic() {
        // publish gate: any uploading or failed image blocks publish.
        if (hasUploadingImages()) {
            ToastUtils.showShort("还有图片上传中或失败，请重试后再发布");
            return;
        }

        // Only these items are posted; a null or empty list means there is nothing to publish.
        List<EditItem> editItems = richEditor.getValidEditItems();
        if (editItems == null || editItems.isEmpty()) {
            ToastUtils.showShort("还没有任何文字或图片哦！");
            return;
        }

        String json = new Gson().toJson(editItems);  //EditItem的列表，可以是TextItem，也可以是ImageItem

        // The whole list goes as one JSON string in the content field, with topic_id fixed at 0,
        // and callbacks run on the main thread.
        IOkHttpUtils.post().
                url(NetConfig.getBaseUrl() + "/v2/?m=api/group/topic/new_blog").
                addParams("content", json).
                addParams("topic_id", String.valueOf(0)).
                build().
                setCallbackInMainThread(true).// 指定在主线程执行回调
                execute(new ResponseCallback<Object>() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!active) return;

                        ToastUtils.showShort("发布失败！");
                    }

                    @Override
                    public void onResponse(Response<Object> response, int id) {
                        if (!active) return;

                        // Code 0 means success. flow is set before cleanup so that a destroy
                        // during the delay takes the end-state path; uploads are cancelled and
                        // session files deleted at once, and the screen finishes 2000 ms later
                        // through a post on the editor view.
                        if (response.getCode() == 0) { // 已经成功
                            ToastUtils.showShort(response.getMessage());
                            flow = FLOW_PUBLISHED;
                            // success: cancel remaining uploads and delete session files.
                            clearUploads();
                            deleteSessionFiles();
                            richEditor.postDelayed(this::finishScreen, 2000); // 延迟2s finish掉当前Activity
                        } else {
                            ToastUtils.showShort("发布失败！");
                        }
                    }

                    // 关闭当前页面
                    private void finishScreen() {
                        finish();
                    }

                });
    }

    /**
     * 为图片集合启动上传。
     *
     * @param items 要上传的图片集合。
     */
    private void refreshEditorForImages(List<ImageItem> items) {
        // refresh only when nothing was enqueued.
        if (!uploadViewModel.uploadImages(items)) {
            // When uploadImages reports that nothing was queued, the editor is refreshed here so
            // that the inserted images appear; otherwise the refresh is left to onUploadChanged.
            richEditor.refresh();
        }
    }

    /**
     * 在UI线程更新录入的图片。
     */
    private void addImagePath(String currentPath) {
        // Used for the camera result; the photo is marked not owned, so removing it from the
        // editor does not delete the file.
        addImagesFromPaths(new String[]{currentPath}, false);
    }

    /**
     * 监听上传状态变化。
     */
    private void observeUploadState() {
        // Registers onUploadChanged with this activity passed as the owner.
        uploadViewModel.observeChanges(this, this::onUploadChanged);
    }

    private void onUploadChanged(TopicEditorUploadViewModel.Change change) {
        // Each change triggers a full editor refresh, and a non-empty message carried by the
        // change is shown as a toast.
        if (change == null || richEditor == null) return;

        richEditor.refresh();
        String message = change.consumeMessage();
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showShort(message);
        }
    }

    /**
     * 将图片path作为ImageItem添加到编辑器。
     *
     * @param filePaths 图片文件的路径
     */
    private void addImagesFromPaths(final String[] filePaths, boolean ownedByEditor) {
        // A null or empty array does nothing, and empty entries are skipped: {"a.jpg", "", null}
        // yields one ImageItem.
        if (filePaths == null || filePaths.length == 0) return;

        List<ImageItem> images = new ArrayList<>();

        for (int i = 0; i < filePaths.length; i++) {
            String path = filePaths[i];

            // 创建ImageItem对象并将文件路径设置为其属性
            ImageItem imageItem;
            if (!TextUtils.isEmpty(path)) {
                imageItem = new ImageItem();
                imageItem.setImagePath(path);
                imageItem.setOwnedByEditor(ownedByEditor);
                // Status 0 marks a freshly inserted image that has not been queued yet.
                imageItem.setUploadStatus(0); // inserted; enqueue via refreshEditorForImages
                images.add(imageItem);
            }
        }

        // The same ImageItem instances go into the editor and into the upload request.
        richEditor.insertImages(images);               // 将图片插入编辑器
        refreshEditorForImages(images);
    }

    /**
     * 弹窗：放弃编辑的确认提示。
     */
    @Override
    public void onBackPressed() {
        // After publish or discard a back press exits directly, with no second confirmation.
        if (flow == FLOW_PUBLISHED || flow == FLOW_DISCARDED) {
            super.onBackPressed(); // 已发布/已放弃清理：直接退出
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage("放弃编辑将清理本次导入的图片，确定放弃吗？")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    active = false;
                    flow = FLOW_DISCARDED;
                    // discard: cancel in-flight uploads and delete session files.
                    clearUploads();
                    deleteSessionFiles();
                    finish();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** 取消全部上传任务。 */
    private void clearUploads() {
        // Cancels every upload task by resetting the view model.
        uploadViewModel.reset();
    }

    /** 删除本次 session 名下文件。 */
    private void deleteSessionFiles() {
        // Deletes the session's files through the store, scoped to this owner and sessionId, then
        // forgets the owned paths.
        PickedMediaFileStore.discardSession(this, PickedMediaFileStore.SessionOwner.RICH_TEXT, sessionId);
        ownedPaths.clear();
    }

    // ==== 相册 picker（多选）====

    private boolean awaitingAlbum;
    private int pendingMax;

    /** 已存在的图片项数量。 */
    private int countImageItems() {
        // Counts every image item in the editor whatever its owner or upload state: text, image,
        // text, image gives 2.
        List<EditItem> items = richEditor.getAllEditItems();
        int count = 0;
        if (items != null) {
            for (EditItem item : items) {
                if (item instanceof ImageItem) {
                    count++;
                }
            }
        }
        return count;
    }

    /** 仅删本 session owned 文件。 */
    private void removeOwnedImage(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) return;
        // The path is dropped from the list, then the file is deleted through the store, limited
        // to this owner and session.
        ownedPaths.remove(imagePath);
        PickedMediaFileStore.delete(this, PickedMediaFileStore.SessionOwner.RICH_TEXT, sessionId, new File(imagePath));
    }

    private void launchAlbumPicker() {
        // Refuses a new pick while a copy is running or while a picker result is still due.
        if (importing || awaitingAlbum) { // 只挡重复导入
            ToastUtils.showShort("图片导入中，请稍候");
            return;
        }
        int used = countImageItems();
        // Nine images at most per topic; when remainingCount reports none left, the picker is not
        // opened.
        if (StandardPhotoPicker.remainingCount(9, used) <= 0) {
            ToastUtils.showShortRes(R.string.order_photo_upload_limit_reached);
            return;
        }
        StandardPhotoPicker.ImageLaunch launch = StandardPhotoPicker.createImageLaunch(this, 9, used);
        // The flag is set before launching so that the result can be matched to this launch, and
        // pendingMax keeps the launch's own cap for parsing.
        awaitingAlbum = true;
        pendingMax = launch.getMaxCount();
        startActivityForResult(launch.getIntent(), 23040); // 结果在 onActivityResult 中处理
        DisplayAnimUtils.enterAnim(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Album results count only while a pick is awaited; any other result falls through to the
        // checks below, which act only on camera results.
        if (requestCode == 23040 && awaitingAlbum) {
            awaitingAlbum = false;
            if (resultCode == RESULT_CANCELED) {          // 取消：不提示
                pendingMax = 0;
                return;
            }
            // The cap is read and then reset so that no later result can reuse it; a cap of 0 or a
            // result other than OK shows the read-failed toast.
            final int capturedCap = pendingMax;           // 取自 ImageLaunch 的数量上限
            pendingMax = 0;
            if (resultCode != RESULT_OK || capturedCap <= 0) { // 失败：提示
                ToastUtils.showShortRes(R.string.order_photo_pick_read_failed);
                return;
            }
            // At most capturedCap URIs are parsed; when none come back the read-failed toast is
            // shown.
            List<Uri> uris = StandardPhotoPicker.parseResultList(resultCode, data, capturedCap);
            if (uris.isEmpty()) {
                ToastUtils.showShortRes(R.string.order_photo_pick_read_failed);
                return;
            }
            startUriImport(uris); // 复制到本 session 目录
            return;
        }
        // A cancelled capture, or one where the camera left no file, is ignored without a message.
        if (resultCode == RESULT_CANCELED) return;
        if (requestCode == REQUEST_CAMERA) {
            // The photo is scanned into the media store first; the scan callback is not guaranteed
            // to run on the UI thread, so the reported path is posted back before it is added.
            if (cameraFile == null || !cameraFile.exists()) return;
            // 手动拍图已是绝对路径；直接加入图片项（无 uri），不额外跳转编辑
            MediaScannerConnection.scanFile(Utils.getContext(), new String[]{cameraFile.getAbsolutePath()}, null, (path, uri) -> runOnUiThread(() -> addImagePath(path)));
        }
    }

    /** 拍照。 */
    private void launchCamera() {
        // Only the image directory is created, with mkdir for one level; the photo file itself is
        // written by the camera app through the content Uri built from cameraFile.
        File tmpFile = new File(AppDirUtils.getAppDir() + AppDirUtils.IMAGE_DIR); // [图片]存放的目录
        if (!tmpFile.exists()) {
            tmpFile.mkdir();
        }

        String path = newImageFileName();
        // Kept in the field and saved across recreation so that onActivityResult can find the
        // photo.
        cameraFile = new File(tmpFile, path);                 // 创建代表自定义文件名的File
        Uri createUri = FileUtils.getUriForFile(this, cameraFile);  // 创建代表文件的路径

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, createUri);  // 写入路径
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private String newImageFileName() {
        return ImageUtils.createCameraFileName();
    }

    /** publish gate：任一阻塞中的图片（见 ImageItem#isUploadBlocking）阻断发布。 */
    private boolean hasUploadingImages() {
        List<EditItem> items = richEditor.getAllEditItems();
        if (items == null) return false;
        for (EditItem item : items) {
            if (item instanceof ImageItem && ((ImageItem) item).isUploadBlocking()) {
                return true;
            }
        }
        return false;
    }

    // ==== Uri 复制入口 ====

    /** 标记导入中，并在 executor 中复制所选图片。 */
    private void startUriImport(List<Uri> uris) {
        // A second call during an import is ignored; the session id and the count are captured
        // now, so the task uses the values from submit time.
        if (importing) return;
        importing = true;
        final String session = sessionId;
        // The picked count is reported in the partial-failure toast: with 5 picked and 2 failing
        // it reads 2/5.
        final int total = uris == null ? 0 : uris.size();
        executor.execute(() -> importPickedUris(uris, session, total));
    }

    /**
     * A single worker runs tasks one at a time in submission order, so the stale-session purge
     * queued in onCreate finishes before any copy starts.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Each URI is copied on its own and a failure is counted without stopping the loop, so 3 picks
     * with 1 unreadable give 2 paths and 1 failure; the result is posted to the UI thread.
     */
    private void importPickedUris(List<Uri> uris, String session, int keepCount) {
        ArrayList<String> newPaths = new ArrayList<>();
        int fail = 0;
        if (uris != null) {
            for (Uri u : uris) {
                try {
                    File dst = PickedMediaFileStore.copyToSession(this, u, PickedMediaFileStore.MediaKind.IMAGE, PickedMediaFileStore.SessionOwner.RICH_TEXT, session);
                    newPaths.add(dst.getAbsolutePath());
                } catch (Exception e) {
                    fail++;
                }
            }
        }
        final int failures = fail;
        runOnUiThread(() -> onPicksImported(newPaths, session, failures, keepCount));
    }

    private void onPicksImported(ArrayList<String> newPaths, String session, int failures, int total) {
        // Cleared first, so that the picker works again even when the import failed.
        importing = false;
        if (isFinishing() || isDestroyed()) {
            // The screen is closing, so the copied files are deleted and none stay behind in the
            // session.
            for (String p : newPaths) { // 页面已关闭：删除已复制的文件
                PickedMediaFileStore.delete(this, PickedMediaFileStore.SessionOwner.RICH_TEXT, session, new File(p));
            }
            return;
        }
        // When every copy failed only the generic read-failed toast is shown, not the
        // partial-failure count.
        if (newPaths.isEmpty()) {
            ToastUtils.showShortRes(R.string.order_photo_pick_read_failed);
            return;
        }
        if (failures > 0) {
            ToastUtils.showShort("有 " + failures + "/" + total + " 张图片导入失败");
        }
        // The new paths are recorded as owned and inserted as owned images, so removing them or
        // discarding the session deletes their files.
        ownedPaths.addAll(newPaths);
        addImagesFromPaths(newPaths.toArray(new String[0]), true);
    }

}
