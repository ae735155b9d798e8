/*
 * Lets the user photograph one order category, showing one action per page of a vertical pager,
 * and sends the photos to a bound upload service. Startup reads the action from the intent, builds
 * the views, observes the category from the view model and binds the service; the pages are built
 * by whichever of the category or the service connection arrives second. An upload gathers
 * unfinished photos into shared maps split by whether they hold a token, checks or requests tokens
 * over the network, then adds service tasks. The service listener's state callbacks update each
 * photo and finishedCount, which drives the percentage. On back, unfinished photos prompt a
 * keep-or-abandon dialog; keeping stores the tokenless photos as pre-added service tasks.
 */
package com.zentaFen.feature.orderphoto.v2.upload;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sensorsdata.analytics.android.sdk.SubScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.a_2;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.analytics.SensorsManager;
import com.zentaFen.feature.mediaviewer.MediaViewerDataItem;
import com.zentaFen.feature.orderphoto.model.Action;
import com.zentaFen.feature.orderphoto.model.Category;
import com.zentaFen.feature.orderphoto.model.Label;
import com.zentaFen.feature.orderphoto.model.UploadPhoto;
import com.zentaFen.feature.orderphoto.model.UploadPhotoToken;
import com.zentaFen.feature.orderphoto.model.UploadPhotoTokenData;
import com.zentaFen.feature.orderphoto.upload.OrderPhotoLabelDataViewModel;
import com.zentaFen.feature.orderphoto.v2.OrderPhotoBaseActivity;
import com.zentaFen.feature.orderphoto.v2.OrderPhotoViewModel;
import com.zentaFen.feature.orderphoto.v2.TopbarHelper;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponse;
import com.zentaFen.network.xapi.response.NetResponseListener3;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.tool.ViewPagerHandler;
import com.zentaFen.tool.analytics.PageAnalytics;
import com.zentaFen.view.dialog.AlertDialog;
import com.calneno.common.framework.concurrent.IResultCallback;
import com.calneno.common.framework.concurrent.Task;
import com.calneno.common.tool.ThreadManager;
import com.calneno.common.util.DisplayAnimUtils;
import com.calneno.common.util.FileUtils;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageUtils;
import com.calneno.common.view.viewpager.VerticalViewPager;
import com.calneno.order.photo.aidl.IOnUploadTaskEventListener;
import com.calneno.order.photo.aidl.IOrderPhotoUploadManager;
import com.calneno.order.photo.aidl.OrderPhotoUploadService;
import com.calneno.order.photo.database.OrderPhotoUploadTablesIdFactory;
import com.calneno.order.photo.database.OrderPhotoUploadTaskInfo;
import com.calneno.order.photo.database.OrderPhotoUploadTaskState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.cordova.LOG;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The three upload maps are concurrent maps because they are read and written from the UI thread,
 * from background tasks and from the upload listener, whose callbacks run on binder threads, as
 * the thread names it logs show.
 */
@PageAnalytics
public class OrderPhotoUploadActivity extends OrderPhotoBaseActivity implements SubScreenAutoTracker {

  private static final String TAG = "OrderPhotoUploadActivity";

  private Category category;             // 当前订单的数据
  private Action currentAction;          // 当前选中的Action。点击进来哪个分类，那就显示哪个分类
  private View netErrorView;             // 网络错误布局
  private VerticalViewPager viewPager;   // 显示分类的Viewpager
  private ViewPagerHandler pagerHandler; // Viewpager数据管理者
  private CardView preStepView;          // 上一步的布局
  private CardView nextStepView;         // 下一步的布局
  private OrderPhotoLabelDataViewModel labelDataViewModel;
  private OrderPhotoViewModel photoViewModel;
  /**
   * Flat list of every label across all actions, in action order, filled by initLabels and walked
   * by collectAllPhotos and deleteOrderPhoto.
   */
  private final List<Label> labels = new ArrayList<>();    // 所有标签
  /**
   * Photos added here are not uploaded on their own: when progress reaches 100, onUploadProgress
   * calls uploadAll, which re-collects every unfinished photo and clears this list.
   */
  private final ArrayList<UploadPhoto> pendingPhotos = new ArrayList<>();  // 上传过程中,选择的照片
  // 要上传的照片集合
  private final ConcurrentMap<String, UploadPhoto> uploadPhotos = new ConcurrentHashMap<>();
  /**
   * Keyed by the token string, not the record id, so checkTokens can look a photo up by the tokens
   * the server returns.
   */
  private final ConcurrentMap<String, UploadPhoto> tokenPhotos = new ConcurrentHashMap<>();  // 有token的
  private final ConcurrentMap<String, UploadPhoto> noTokenPhotos = new ConcurrentHashMap<>();  // 没有token的
  private boolean uploading;  // 是否正在上传照片
  /**
   * Counts photos that reached an end state, failed to become a service task, or were in a failed
   * token request. It is kept at most uploadPhotos.size().
   */
  private int finishedCount;  // 已结束的上传数量
  /**
   * Set when at least one task was added or a server delete returned code 0; goBack then reports
   * RESULT_OK.
   */
  private boolean resultChanged;  // 返回时是否通知上一页

  private CategoryPageAdapter categoryPageAdapter;    // Viewpager显示的页面管理者
  private IOrderPhotoUploadManager uploadManager;
  private ServiceConnection serviceConnection;
  private IBinder.DeathRecipient deathRecipient;
  /**
   * Receives service callbacks for every task. Photos not in the current upload batch are ignored,
   * because the lookup by record id misses.
   */
  private final IOnUploadTaskEventListener uploadListener = new IOnUploadTaskEventListener.Stub() {

    @Override public void onUploadTaskStateChange(OrderPhotoUploadTaskInfo taskInfo) throws RemoteException {
      if (isDestroyed()) return;
      if (uploadPhotos.size() <= 0) return;

      UploadPhoto photo = uploadPhotos.get(taskInfo.mRecordId);
      if (photo == null) return;

      // 状态 4、3、1、5 表示任务已结束
      boolean b1 = (
          4 == taskInfo.mTaskState
              || 3 == taskInfo.mTaskState
              || 1 == taskInfo.mTaskState
              || 5 == taskInfo.mTaskState
      );

      // Per the comment above, states 4, 3, 1 and 5 end a task; any other state only updates
      // status and progress.
      if (b1) {
        // If the photo is already in an end state, the same end is not counted twice. Example: two
        // queued photos, the first reports state 3, so finishedCount becomes 1 and progress
        // becomes 50.
        boolean b2 = (
            4 == photo.status
                || 3 == photo.status
                || 1 == photo.status
                || 5 == photo.status
        );
        if (!b2) {
          finishedCount++;
        }
        // Guards the percentage from going over 100 when end events outnumber queued photos.
        if (finishedCount > uploadPhotos.size()) finishedCount = uploadPhotos.size();

        String url = taskInfo.mPhotoUploadSuccessUrl;
        photo.url = url;
        photo.uploadTimeStart = taskInfo.mPhotoUploadTimeStart;
        photo.uploadTimeEnd = taskInfo.mPhotoUploadTimeEnd;
        // A success URL forces status 4 even when the reported state is another end state, so the
        // photo counts as done.
        if (4 == taskInfo.mTaskState
            || !TextUtils.isEmpty(url)) {
          photo.status = 4;
        } else {
          photo.status = taskInfo.mTaskState;
        }

        // Progress is delivered on the UI thread. A value of 0 passes the check here, but
        // onUploadProgress ignores it.
        runOnUiThread(() -> {
          int i = getUploadProgress();
          if (i > -1) onUploadProgress(i);
        });
      } else {
        // A running task only copies its state and percentage; refreshPhotos is called straight
        // from the binder thread.
        photo.status = taskInfo.mTaskState;
        photo.progress = taskInfo.mTaskProgress;
        refreshPhotos();
      }

      LOG.d(TAG, "RecordId = " + taskInfo.mRecordId
          + ", TaskState = " + OrderPhotoUploadTaskState.getStateName(taskInfo.mTaskState)
          + ", TaskProgress = " + taskInfo.mTaskProgress);
      LOG.d(TAG, "onUploadTaskStateChange. thread " + Thread.currentThread().getName());
    }

    @Override
    public void onTrackEvent(String s, String s1) throws RemoteException {
      // Forwards service analytics events to SensorsManager, dropping events with an empty name.
      if (TextUtils.isEmpty(s)) return;
      SensorsManager.getInstance().track(s, s1);
    }
  };

  /**
   * The action is stored under its class's canonical name and read back in onBeforSetContentView
   * with getSerializableExtra.
   */
  public static Intent newIntent(Context context, String orderId, Action action) {
    return new Intent(context, OrderPhotoUploadActivity.class)
        .putExtra("order_id", orderId)
        .putExtra(Action.class.getCanonicalName(), action);
  }

  /**
   * Pushes category, action and label ids down onto each label and photo, and merges cached
   * service tasks into each label's photo list. It then adds one empty slot if the label has room,
   * and trims the list to the label's maximum. It needs uploadManager: any exception, including a
   * null manager, is caught per label, so that label keeps only its own photos and the empty slot.
   */
  private void initLabels() {
    if (TextUtils.isEmpty(category.orderId))
      category.orderId = orderId;
    List<Action> actionList = category.actions;
    if (actionList == null || actionList.isEmpty()) return;
    for (int i = 0; i < actionList.size(); i++) {
      Action action = actionList.get(i);
      action.categoryId = category.categoryId;
      action.categoryName = category.categoryName;
      List<Label> labelList = action.labels;
      if (labelList == null || labelList.isEmpty()) continue;
      for (int j = 0; j < labelList.size(); j++) {
        Label label = labelList.get(j);
        label.categoryId = action.categoryId;
        label.categoryName = action.categoryName;
        label.actionId = action.actionId;
        // The action name serves as both the label's section and its actionName.
        label.section = label.actionName = action.actionName;
        if (label.photos == null) label.photos = new ArrayList<>();
        List<UploadPhoto> labelPhotoList = label.photos;

        try {
          List<OrderPhotoUploadTaskInfo> cachePhotoList = uploadManager.queryTasks(
              orderId, label.categoryId, label.actionId, label.labelId);
          if (cachePhotoList != null && cachePhotoList.size() > 0) {
            for (int k = 0; k < cachePhotoList.size(); k++) {
              OrderPhotoUploadTaskInfo taskInfo = cachePhotoList.get(k);

              String path = taskInfo.mPhotoPath;
              // Content URIs are resolved to a file path only for the existence check; photo.path
              // below keeps the original string.
              if (path != null && path.startsWith("content")) {
                path = ImageUtils.getPathFromUri(getApplicationContext(), Uri.parse(path));
              }
              // Cached tasks whose file no longer exists are deleted from the service and skipped.
              if (!FileUtils.isFileExists(path)) {
                uploadManager.deleteTask(taskInfo);
                continue;
              }

              UploadPhoto photo = new UploadPhoto();
              // Tasks found in state 2 or 0 are loaded as state 5, on both the task info and the
              // photo.
              if (2 == taskInfo.mTaskState
                  || 0 == taskInfo.mTaskState) {
                taskInfo.mTaskState = 5;
                photo.status = 5;
              } else photo.status = taskInfo.mTaskState;
              photo.orderId = category.orderId;
              photo.categoryId = label.categoryId;
              photo.actionId = label.actionId;
              photo.labelId = label.labelId;
              photo.timeImport = String.valueOf(taskInfo.mPhotoImportTime);
              photo.id = taskInfo.mPhotoUploadId;
              String token = taskInfo.mPhotoUploadToken;
              // "token_temporary_storage" is the marker that saveNoTokenPhotos writes. A photo
              // carrying it is left without a token, so the next upload requests a real one.
              if (!TextUtils.isEmpty(token)
                  && !TextUtils.equals(token, "token_temporary_storage")) {
                photo.token = taskInfo.mPhotoUploadToken;
                photo.isValidToken = true;
              }
              // Duplicates are judged by UploadPhoto.equals against photos already in the label,
              // including cached ones added earlier in this loop. The cached task is deleted.
              if (labelPhotoList.contains(photo)) {
                // 重复的缓存任务直接删除
                uploadManager.deleteTask(taskInfo);
                continue;
              }
              photo.name = label.labelName;
              photo.timeShot = taskInfo.mPhotoTakeTime;
              photo.longitude = taskInfo.mPhotoTakeLongitude;
              photo.latitude = taskInfo.mPhotoTakeLatitude;
              photo.address = taskInfo.mPhotoTakePlace;
              photo.path = taskInfo.mPhotoPath;
              photo.url = taskInfo.mPhotoUploadSuccessUrl;
              labelPhotoList.add(photo);
            }
          }

        } catch (Exception e) {
          e.printStackTrace();
        }

        // Example: with a maximum of 3, a label holding 2 photos gets one empty slot appended; a
        // label holding 3 gets none.
        if (labelPhotoList.size() < label.getMaxCount())
          labelPhotoList.add(UploadPhoto.createEmpty(label));

        // Keeps the first getMaxCount entries and removes the rest. Example: maximum 2 and three
        // entries, so the third is removed. Kept photos with status -100 become 4, and all of them
        // are re-stamped with the current ids.
        int up = 0;
        Iterator<UploadPhoto> iterator = labelPhotoList.iterator();
        while (iterator.hasNext()) {
          UploadPhoto photo = iterator.next();
          if (up < label.getMaxCount()) {
            if (-100 == photo.status) photo.status = 4;
            photo.orderId = category.orderId;
            photo.categoryId = category.categoryId;
            photo.actionId = action.actionId;
            photo.labelId = label.labelId;
          } else {
            iterator.remove();
          }
          up++;
        }

        labels.add(label);
      }
    }
  }

  /**
   * False when the service is unbound, disconnected, or its binder process has died.
   */
  private boolean isServiceAlive() {
    return uploadManager != null && uploadManager.asBinder().isBinderAlive();
  }

  /**
   * Observer of the view model's category. Pages are built here only if the service is already
   * connected; otherwise onServiceConnected builds them.
   */
  private void onCategoryLoaded(Category category) {
    this.category = category;
    if (category == null || category.actions == null || category.actions.size() < 1) {
      showNetError();
    } else if (uploadManager != null) initPages();
  }

  /**
   * The Boolean is ignored. preAddPhotos always passes false, and this closes the save dialog and
   * leaves the page.
   */
  private void onPreAddFinished(Boolean b) {
    hideProgressDialog();
    goBack();
  }

  /**
   * b is true when at least one task was added. The refresh fallback covers the case where no
   * photo has finished yet.
   */
  private void onUploadTasksAdded(Boolean b) {
    int x1 = getUploadProgress();
    if (x1 > 0) onUploadProgress(x1);
    else refreshPhotos();

    if (b) resultChanged = true;
  }

  private void onKeepClick(AlertDialog dialog, View v) {
    dialog.dismiss();
    savePhotos();
  }

  private void onAbandonClick(AlertDialog dialog, View v) {
    dialog.dismiss();
    goBack();
  }

  /**
   * Runs on a binder thread when the service process dies. It unlinks and unregisters while the
   * reference is still set, then clears uploadManager so isServiceAlive reports false.
   */
  private void onBinderDied() {
    LOG.d(TAG, "binderDied. thread " + Thread.currentThread().getName());
    if (uploadManager != null) {
      uploadManager.asBinder().unlinkToDeath(deathRecipient, 0);
      unregisterUploadListener();
      uploadManager = null;
    }
    // 重新绑定上传服务
    bindUploadService();
  }

  /**
   * Without a network it shows the error layout and does nothing else. The retry button calls back
   * here.
   */
  private void loadData() {
    if (!NetworkUtils.isConnected()) {
      showNetError();
      return;
    }
    if (netErrorView != null) netErrorView.setVisibility(View.GONE);
    photoViewModel.loadCategory(currentAction.categoryId, currentAction.actionId);
    bindUploadService();
  }

  /**
   * Needs both category and uploadManager. indexOf relies on Action.equals; an action not found
   * falls back to the first page. It ends by silently uploading every unfinished photo, which
   * covers cached tasks merged in initLabels.
   */
  private void initPages() {
    initLabels();

    List<Action> actionList = category.actions;
    int pos = actionList.indexOf(currentAction);
    if (pos < 0) {
      pos = 0;
      currentAction = actionList.get(pos);
    }
    updateStepViews(pos);
    // The step cards are refreshed on every page change, because the pager is built with swiping
    // turned off and is moved by preStep and nextStep.
    viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        updateStepViews(position);
      }
    });

    pagerHandler = new ViewPagerHandler<String>(this, viewPager) {
      @Override public boolean isLoop() {
        return false;
      }
    };
    pagerHandler.init(null, null, 0);
    pagerHandler.setCurrentIndex(pos);
    pagerHandler.setData(actionList);
    categoryPageAdapter = new CategoryPageAdapter(this, viewPager, pagerHandler);
    pagerHandler.setAdapter(categoryPageAdapter);
    startUploadAll(true, false);
  }

  private void refreshPhotos() {
    labelDataViewModel.notifyPhotosChanged();
  }

  /**
   * Called from the EventBus background thread. The view model removes the photo from its data,
   * then the matching service task is deleted. The server photo is deleted only when an upload id
   * is known.
   */
  private void deleteOrderPhoto(MediaViewerDataItem item) {

    UploadPhoto photo = labelDataViewModel.deletePhoto(this, item, pageParams);

    try {
      OrderPhotoUploadTaskInfo info = new OrderPhotoUploadTaskInfo();
      info.mOrderId = orderId;
      info.mPhotoCategoryId = photo.categoryId;
      info.mPhotoActionId = photo.actionId;
      info.mPhotoLabelId = photo.labelId;
      info.mPhotoImportTime = photo.getImportTime();
      info.mPhotoPath = photo.path;
      info.mPhotoTakeName = photo.getName();
      info.mPhotoUploadId = photo.id;
      // The service identifies a task by a record id derived from these fields, so the record id
      // is regenerated here rather than taken from the photo.
      OrderPhotoUploadTablesIdFactory.generateRecordId(info);
      LOG.d(TAG, "deleteOrderPhoto --> native --> " + uploadManager.deleteTask(info));
    } catch (Exception e) {
      e.printStackTrace();
      LOG.e(TAG, "deleteOrderPhoto --> native --> Exception", e);
    }

    // A photo returned without an id is swapped for an equal photo found in the labels, which may
    // carry the id the server assigned.
    boolean b1 = TextUtils.isEmpty(photo.id);
    if (b1) {
      for (int i = 0; i < labels.size(); i++) {
        Label label = labels.get(i);
        List<UploadPhoto> photoList = label.photos;
        if (photoList == null || photoList.size() <= 0) continue;
        int index = label.photos.indexOf(photo);
        if (index > -1) {
          photo = label.photos.get(index);
          break;
        }
      }
    }

    if (photo == null || TextUtils.isEmpty(photo.id)) return;
    NetServerApi.getInstance().deleteOrderPhoto(photo.id, new NetResponseListener3<Response<JsonElement>>() {
      @Override public void onError(NetResponse<Response<JsonElement>> response) {
        LOG.d(TAG, "deleteOrderPhoto --> network --> onError");
      }

      @Override public void onSuccess(NetResponse<Response<JsonElement>> response) {
        if (response.getResult().getCode() == 0) resultChanged = true;
        LOG.d(TAG, "deleteOrderPhoto --> network --> onSuccess --> " + response.getRaw());
      }
    });
  }

  /**
   * Returns false when the service is not alive or the call throws.
   */
  private boolean unregisterUploadListener() {
    if (!isServiceAlive()) return false;
    try {
      return uploadManager.unregisterListener(uploadListener);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Called before every new batch, so counts and maps describe one batch only. It also drops
   * pending photos.
   */
  private void resetUploadState() {
    finishedCount = 0;
    uploading = false;
    pendingPhotos.clear();
    uploadPhotos.clear();
    tokenPhotos.clear();
    noTokenPhotos.clear();
  }

  /**
   * The stub can be inflated only once, so the inflated view is kept and later calls just show it
   * again.
   */
  private void showNetError() {
    if (netErrorView == null) {
      ViewStub stub = findViewById(R.id.netErrorLayout);
      netErrorView = stub.inflate();

      View retry = netErrorView.findViewById(R.id.tv_retry);
      retry.setOnClickListener(this);

      new TopbarHelper(this, netErrorView);
    }
    netErrorView.setVisibility(View.VISIBLE);
  }

  /**
   * Finds the first photo, in action, label and photo order, whose status is neither 4 nor -2. The
   * inner break only leaves the photo loop, so later labels are still scanned, but the prepareL
   * check keeps the first hit. It scrolls to that photo and shows the keep-or-abandon dialog,
   * returning true. With no such photo, or no category, it returns false.
   */
  private boolean showSaveDialogIfNeeded() {
    if (category != null) {
      List<Action> actionList = category.actions;
      if (actionList == null || actionList.isEmpty()) return false;

      int prepareA = -1;
      int prepareL = -1;
      int prepareP = -1;
      for (int a = 0; a < actionList.size(); a++) {
        Action action = actionList.get(a);
        List<Label> labelList = action.labels;
        if (labelList == null || labelList.isEmpty()) continue;
        for (int b = 0; b < labelList.size(); b++) {
          Label label = labelList.get(b);
          List<UploadPhoto> photoList = label.photos;
          if (photoList == null || photoList.isEmpty()) continue;
          for (int c = 0; c < photoList.size(); c++) {
            UploadPhoto photo = photoList.get(c);
            int status = photo.status;
            if (status == 4) continue;
            if (status == -2) continue;
            if (prepareL == -1) {
              prepareA = a;
              prepareL = b;
              prepareP = c;
            }
            break;
          }
        }
      }

      if (prepareA > -1) {
        categoryPageAdapter.scrollToPhoto(prepareA, prepareL, prepareP);

        AlertDialog dialog = new AlertDialog(this);

        dialog.setTitle(null);
        String message = getString(R.string.order_photo_upload_back_save);
        int left_right = SizeUtils.dp2px(6);
        int top_bottom = SizeUtils.dp2px(30);
        dialog.setMessage(message, Gravity.CENTER, 16,
            ContextCompat.getColor(this, R.color.textColor_28),
            new Rect(left_right, top_bottom, left_right, top_bottom));
        dialog.setPositiveButton(getString(R.string.common_keep), view
            -> onKeepClick(dialog, view));
        dialog.setNegativeButton(getString(R.string.common_abandon), view
            -> onAbandonClick(dialog, view));
        dialog.show();
        return true;
      }
    }
    return false;
  }

  /**
   * Percent value from getUploadProgress. Zero is ignored, which is why doUpload's call does
   * nothing. Example: 3 of 4 finished gives 75, which refreshes the photos; 100 also ends the
   * batch and starts a queued one if photos are pending.
   */
  private void onUploadProgress(int i) {
    if (i > 0) {
      refreshPhotos();
      if (i == 100) {
        uploading = false;
        refreshPhotos();
        if (pendingPhotos.size() > 0) uploadAll();
      }
    }
  }

  /**
   * Binds only once per activity: a connection already created makes this do nothing.
   */
  private void bindUploadService() {
    if (serviceConnection == null) {
      deathRecipient = () -> onBinderDied();

      serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
          uploadManager = IOrderPhotoUploadManager.Stub.asInterface(service);
          try {
            // Registers the death handler first, then removes any earlier listener registration
            // before adding it again.
            uploadManager.asBinder().linkToDeath(deathRecipient, 0);
            unregisterUploadListener();
            registerUploadListener();
            // Builds the pages only if they are not built yet and a non-empty category has already
            // arrived.
            ThreadManager.postToMain(() -> {
              if (categoryPageAdapter == null && category != null && category.actions != null
                  && category.actions.size() > 0)
                initPages();
            });
          } catch (Exception e) {
            e.printStackTrace();
          }

          LOG.d(TAG, "onServiceConnected. thread " + Thread.currentThread().getName());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
          // The listener is unregistered before the reference is cleared. Because the binder is
          // already gone, isServiceAlive makes this a no-op.
          unregisterUploadListener();
          uploadManager = null;

          LOG.d(TAG, "onServiceDisconnected. thread " + Thread.currentThread().getName());
        }
      };

      Intent intent = new Intent(this, OrderPhotoUploadService.class);
      this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
  }

  private void stopAllTasks() {
    if (isServiceAlive()) {
      try {
        uploadManager.stopAll();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * A single action shows only a "complete" card. On the first page only "next" shows, with the
   * next action's name. On the last page "previous" and "complete" show. Every other page shows
   * "previous" and "next". Example: three actions at position 1 shows the names of actions 0 and
   * 2.
   */
  private void updateStepViews(int position) {
    List<Action> actionList = category.actions;
    if (actionList.size() == 1) {
      preStepView.setVisibility(View.GONE);
      setupStepView(nextStepView, true, getString(R.string.common_complete), null);
    } else if (position == 0) {
      preStepView.setVisibility(View.GONE);
      setupStepView(nextStepView, false, getString(R.string.order_photo_next_step),
          actionList.get(position + 1).actionName);
    } else if (position == actionList.size() - 1) {
      setupStepView(preStepView, false, getString(R.string.order_photo_pre_step),
          actionList.get(position - 1).actionName);
      setupStepView(nextStepView, true, getString(R.string.common_complete), null);
    } else {
      setupStepView(preStepView, false, getString(R.string.order_photo_pre_step),
          actionList.get(position - 1).actionName);
      setupStepView(nextStepView, false, getString(R.string.order_photo_next_step),
          actionList.get(position + 1).actionName);
    }
  }

  /**
   * complete uses the blue card, white text and a check icon centred with bias 0.5. Otherwise it
   * uses a white card and the next-step icon at bias 0.25. The description line is hidden when
   * next is empty.
   */
  private void setupStepView(CardView cardView, boolean complete, String action, String next) {
    cardView.setVisibility(View.VISIBLE);
    ImageView iv_step = cardView.findViewById(R.id.stepIv);
    TextView tv_step = cardView.findViewById(R.id.stepTv);
    TextView tv_step_desc = cardView.findViewById(R.id.stepDescTv);
    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) iv_step.getLayoutParams();

    if (complete) {
      cardView.setCardBackgroundColor(
          ContextCompat.getColor(this, R.color.zzc_blue_2871f7));
      tv_step.setTextColor(Color.WHITE);
      iv_step.setImageResource(R.drawable.icon_gou_white);
      if (lp.horizontalBias != 0.5f) {
        lp.horizontalBias = 0.5f;
        lp.validate();
        iv_step.setLayoutParams(lp);
      }
    } else {
      cardView.setCardBackgroundColor(Color.WHITE);
      iv_step.setImageResource(R.drawable.icon_next_step);
      tv_step.setTextColor(
          ContextCompat.getColor(this, R.color.textColor_33));
      if (lp.horizontalBias != 0.25f) {
        lp.horizontalBias = 0.25f;
        iv_step.setLayoutParams(lp);
      }
      lp.horizontalBias = 0.25f;
    }
    tv_step.setText(action);
    tv_step_desc.setText(next);
    tv_step_desc.setVisibility(TextUtils.isEmpty(next) ? View.GONE : View.VISIBLE);
  }

  /**
   * Sends the token keys as a JSON array. When uploadPhoto is true, onComplete then adds service
   * tasks for all token-holding photos, using whatever validity the success branch set.
   */
  private void checkTokens(boolean uploadPhoto) {
    String keys = GsonUtils.toJson(tokenPhotos.keySet());
    NetServerApi.getInstance().checkPhotoTokens(keys, new NetResponseListener3<Response<UploadPhotoTokenData>>() {
      @Override public void onError(NetResponse<Response<UploadPhotoTokenData>> response) {
      }

      @Override public void onComplete(int errorCode) {
        super.onComplete(errorCode);
        if (uploadPhoto) addUploadTasks(tokenPhotos);
      }

      @Override public void onSuccess(NetResponse<Response<UploadPhotoTokenData>> response) {
        if (isDestroyed()) return;

        UploadPhotoTokenData tokenData = response.getResult().getData();
        if (tokenData == null || tokenData.tokens == null || tokenData.tokens.isEmpty()) {
          onError(response);
          return;
        }

        List<UploadPhotoToken> tokenList = tokenData.tokens;
        boolean b1 = false;
        for (int i = 0; i < tokenList.size(); i++) {
          UploadPhotoToken t = tokenList.get(i);
          String token = t.token;
          if (TextUtils.isEmpty(token)) continue;
          // A token the server returns with a URL is marked done and invalid, so addUploadTasks
          // skips it. An invalid token without a URL is cleared and stays out of this upload.
          UploadPhoto photo = tokenPhotos.get(token);
          photo.isValidToken = t.isValidToken;
          if (!TextUtils.isEmpty(t.id)) photo.id = t.id;
          if (!TextUtils.isEmpty(t.url)) {
            photo.status = 4;
            photo.url = t.url;
            photo.isValidToken = false;
            b1 = true;
          } else if (!t.isValidToken) {
            photo.token = null;
          }
        }
        // Refreshes only when at least one photo became done.
        if (b1) runOnUiThread(() -> refreshPhotos());
      }
    });
  }

  /**
   * Rebuilds the batch from every label, skipping status 4 and -2 photos.
   */
  private void collectAllPhotos() {
    resetUploadState();
    for (int i = 0; i < labels.size(); i++) {
      Label label = labels.get(i);
      collectPhotos(label.photos);
    }
  }

  private void collectPhotos(List<UploadPhoto> photoList) {
    for (int i = 0; i < photoList.size(); i++) {
      UploadPhoto photo = photoList.get(i);
      int status = photo.status;
      if (status == 4) continue;
      if (status == -2) continue;
      addToUploadQueue(photo);
    }
  }

  /**
   * Both token paths start at once: the token requests and the token checks each add their own
   * service tasks when their replies arrive.
   */
  private void doUpload() {
    uploading = true;
    onUploadProgress(0);
    requestTokens();
    uploadTokenPhotos();
  }

  /**
   * Sends all tokenless photos as one JSON array and asks for as many tokens. If the request
   * fails, all of them count as finished, so the percentage can still reach 100.
   */
  private boolean requestTokens() {
    if (noTokenPhotos.size() > 0) {
      String json = new Gson().toJson(noTokenPhotos.values());
      NetServerApi.getInstance().getPhotoUploadTokens(orderId, noTokenPhotos.size(), json,
          new NetResponseListener3<Response<UploadPhotoTokenData>>() {

        @Override public void onError(NetResponse<Response<UploadPhotoTokenData>> response) {
          finishedCount = finishedCount + noTokenPhotos.size();
          runOnUiThread(() -> {
            int i = getUploadProgress();
            if (i > 0) onUploadProgress(i);
          });
        }

        @Override public void onSuccess(NetResponse<Response<UploadPhotoTokenData>> response) {
          if (isDestroyed()) return;
          UploadPhotoTokenData tokenData = response.getResult().getData();
          if (tokenData == null || tokenData.tokens == null || tokenData.tokens.isEmpty()) {
            onError(response);
            return;
          }
          List<UploadPhotoToken> tokenList = tokenData.tokens;
          // Tokens are handed out in the map's iteration order. Example: three photos and two
          // tokens means two photos get tokens and the third is marked invalid, so addUploadTasks
          // counts it as finished without adding it.
          int i = 0;
          for (Map.Entry<String, UploadPhoto> entry : noTokenPhotos.entrySet()) {
            String k = entry.getKey();
            UploadPhoto v = entry.getValue();
            if (i < tokenList.size()) {
              UploadPhotoToken uploadPhotoToken = tokenList.get(i);
              v.id = uploadPhotoToken.id;
              v.token = uploadPhotoToken.token;
              v.isValidToken = true;
              i++;
            } else {
              v.isValidToken = false;
            }
          }
          addUploadTasks(noTokenPhotos);
        }
      });
      return true;
    }
    return false;
  }

  /**
   * With nothing tokenless it leaves the page at once. Otherwise each tokenless photo gets the
   * storage marker token and is pre-added to the service; onPreAddFinished then leaves the page.
   */
  private boolean saveNoTokenPhotos() {
    if (noTokenPhotos.isEmpty()) {
      hideProgressDialog();
      goBack();
      return false;
    }

    for (Map.Entry<String, UploadPhoto> entry : noTokenPhotos.entrySet()) {
      String k = entry.getKey();
      UploadPhoto v = entry.getValue();
      v.token = "token_temporary_storage";
      v.isValidToken = false;
    }
    preAddPhotos(noTokenPhotos);
    return true;
  }

  /**
   * Calls the super implementation so the save-dialog check in onBackPressed is bypassed.
   */
  private void goBack() {
    if (resultChanged) setResult(Activity.RESULT_OK);
    super.onBackPressed();
  }

  /**
   * Starts the token check with uploading enabled when any photo has a token.
   */
  private boolean uploadTokenPhotos() {
    if (tokenPhotos.size() > 0) {
      checkTokens(true);
      return false;
    }
    return false;
  }

  /**
   * Both view models are scoped to this activity. The category observer is attached before
   * loadData starts the request.
   */
  private void initViewModels() {
    labelDataViewModel = ViewModelProviders.of(this).get(OrderPhotoLabelDataViewModel.class);

    photoViewModel = ViewModelProviders.of(this).get(OrderPhotoViewModel.class);
    photoViewModel.orderId = orderId;
    photoViewModel.getCategory().observe(this, c -> onCategoryLoaded(c));

    loadData();
  }

  /**
   * Returns false when the service is not alive or the call throws.
   */
  private boolean registerUploadListener() {
    if (!isServiceAlive()) return false;
    try {
      return uploadManager.registerListener(uploadListener);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Example: a photo with record id R and token T goes into uploadPhotos under R and into
   * tokenPhotos under T; without a token it goes into noTokenPhotos under R.
   */
  private void addToUploadQueue(UploadPhoto photo) {
    String r = photo.getRecordId();
    uploadPhotos.put(r, photo);
    if (TextUtils.isEmpty(photo.token)) noTokenPhotos.put(r, photo);
    else tokenPhotos.put(photo.token, photo);
  }

  /**
   * Integer percentage, rounded down; -1 when no batch is queued. Example: 1 finished of 3 gives
   * 33.
   */
  private int getUploadProgress() {
    int size = uploadPhotos.size();
    if (size > 0) return finishedCount * 100 / size;
    return -1;
  }

  /**
   * Pre-adds each photo as a service task with its current status, off the main thread, logging
   * each result. A destroyed activity or a dead service only hides the progress dialog and stays
   * on the page.
   */
  private void preAddPhotos(ConcurrentMap<String, UploadPhoto> noToken) {
    if (isDestroyed()) {
      hideProgressDialog();
      return;
    }
    if (!isServiceAlive()) {
      hideProgressDialog();
      return;
    }

    Task.with(new Task<Boolean>() {
      @Override protected Boolean doInBackground() {
        for (Map.Entry<String, UploadPhoto> entry : noToken.entrySet()) {
          UploadPhoto photo = entry.getValue();
          boolean add = false;

          try {
            OrderPhotoUploadTaskInfo info = new OrderPhotoUploadTaskInfo();
            info.mOrderId = orderId;
            info.mPhotoCategoryId = photo.categoryId;
            info.mPhotoActionId = photo.actionId;
            info.mPhotoLabelId = photo.labelId;
            info.mPhotoImportTime = photo.getImportTime();
            info.mPhotoPath = photo.path;
            info.mPhotoTakeTime = photo.timeShot;
            info.mPhotoTakePlace = photo.address;
            info.mPhotoTakeLatitude = photo.latitude;
            info.mPhotoTakeLongitude = photo.longitude;
            info.mPhotoTakeName = photo.getName();
            info.mPhotoUploadToken = photo.token;
            info.mPhotoUploadId = photo.id;
            info.mTaskState = photo.status;
            add = uploadManager.preAddTask(info);
          } catch (Exception e) {
            LOG.e(TAG, "UploadPhoto pre add failed!", e);
          }

          LOG.d(TAG, "UploadPhoto pre add = " + add);
        }
        return false;
      }
    }).callback((IResultCallback<Boolean>) b -> onPreAddFinished(b)).uiCallback().start();
  }

  /**
   * Adds a service task for each photo with a valid token, in the background. A photo that is
   * skipped, rejected or throws counts as finished; an added one moves to status 2. The result
   * reaches onUploadTasksAdded through the ui callback.
   */
  private void addUploadTasks(ConcurrentMap<String, UploadPhoto> hasToken) {
    if (isDestroyed()) return;

    if (!checkNetwork()) return;

    if (!isServiceAlive()) return;

    Task.with(new Task<Boolean>() {
      @Override protected Boolean doInBackground() {
        boolean ok = false;

        for (Map.Entry<String, UploadPhoto> entry : hasToken.entrySet()) {
          UploadPhoto photo = entry.getValue();
          boolean add = false;

          try {
            if (photo.isValidToken) {
              OrderPhotoUploadTaskInfo info = new OrderPhotoUploadTaskInfo();
              info.mOrderId = orderId;
              info.mPhotoCategoryId = photo.categoryId;
              info.mPhotoActionId = photo.actionId;
              info.mPhotoLabelId = photo.labelId;
              info.mPhotoImportTime = photo.getImportTime();
              info.mPhotoPath = photo.path;
              info.mPhotoTakeTime = photo.timeShot;
              info.mPhotoTakePlace = photo.address;
              info.mPhotoTakeLatitude = photo.latitude;
              info.mPhotoTakeLongitude = photo.longitude;
              info.mPhotoTakeName = photo.getName();
              info.mPhotoUploadToken = photo.token;
              info.mPhotoUploadId = photo.id;
              add = uploadManager.addTask(info);
            }
          } catch (Exception e) {
            LOG.e(TAG, "UploadPhoto result failed!", e);
          }

          if (add) {
            ok = true;
            photo.status = 2;
          } else finishedCount++;

          LOG.d(TAG, "UploadPhoto result = " + add);
        }

        return ok;
      }
    }).callback((IResultCallback<Boolean>) b -> onUploadTasksAdded(b)).uiCallback().start();
  }

  /**
   * With collect false, the current batch is reused. Without a network, every queued photo is set
   * to status 5 and no upload starts.
   */
  private void startUpload(List<UploadPhoto> library, boolean collect, boolean showToast) {
    if (collect) {
      if (library == null || library.isEmpty()) {
        collectAllPhotos();
      } else {
        resetUploadState();
        collectPhotos(library);
      }

      if (uploadPhotos.isEmpty()) {
        if (showToast) showToast(R.string.order_photo_upload_no_photo);
        return;
      }
    }

    if (!checkNetwork()) {
      for (Map.Entry<String, UploadPhoto> entry : uploadPhotos.entrySet()) {
        UploadPhoto photo = entry.getValue();
        photo.status = 5;
      }
      refreshPhotos();
      return;
    }

    doUpload();
  }

  private void startUploadAll(boolean collect, boolean showToast) {
    startUpload(null, collect, showToast);
  }

  /**
   * Only tokenless photos are stored; photos that already hold a token are collected but not
   * passed on.
   */
  void savePhotos() {
    showProgressDialog("正在保存...");
    collectAllPhotos();
    saveNoTokenPhotos();
  }

  /**
   * On the last page, with showFinish true, this goes through onBackPressed, so the save dialog
   * can still appear.
   */
  public boolean nextStep(boolean showFinish) {
    int currentItem = viewPager.getCurrentItem();
    int count = pagerHandler.getCount();
    if (currentItem < count - 1) {
      viewPager.setCurrentItem(currentItem + 1, true);
      return true;
    }
    if (showFinish) onBackPressed();
    return false;
  }

  public boolean preStep(boolean showFirst) {
    int currentItem = viewPager.getCurrentItem();
    if (currentItem > 0) {
      viewPager.setCurrentItem(currentItem - 1, true);
      return true;
    }
    return false;
  }

  public void uploadAll() {
    startUploadAll(true, true);
  }

  /**
   * While a batch runs, the photo is only queued. Otherwise it becomes a batch of one.
   */
  public void uploadPhoto(UploadPhoto photo) {
    if (uploading) pendingPhotos.add(photo);
    else {
      resetUploadState();
      addToUploadQueue(photo);
      if (uploadPhotos.isEmpty()) {
        showToast(R.string.order_photo_upload_no_photo);
        return;
      }

      if (!checkNetwork()) {
        photo.status = 5;
        refreshPhotos();
        return;
      }

      doUpload();
    }
  }

  /**
   * One photo takes the single-photo path. Several photos are queued during a batch, or else
   * uploaded as a batch of just these photos.
   */
  public void uploadPhotos(List<UploadPhoto> library) {
    int length;
    if (library == null || library.isEmpty()) return;
    length = library.size();
    if (length == 1) {
      UploadPhoto photo = library.get(0);
      uploadPhoto(photo);
    } else if (uploading) pendingPhotos.addAll(library);
    else startUpload(library, true, true);
  }

  @Override
  public CharSequence getPageTitle(Context context) {
    return "拍照助手-上传页";
  }

  /**
   * Page URL carries the order id and the current action's category and action ids.
   */
  @Override public JSONObject getTrackProperties() {
    return SATracker.page()
        .objModule("unknown")
        .url(new Uri.Builder()
            .scheme("demoapp")
            .authority("native.example")
            .path("/order/photo/category")
            .appendQueryParameter("orderId", orderId)
            .appendQueryParameter("categoryId", currentAction.categoryId)
            .appendQueryParameter("actionId", currentAction.actionId)
            .build()
            .toString())
        .title(getPageTitle(this).toString())
        .build();
  }

  @Override
  public String getScreenUrl() {
    return a_2.a(this);
  }

  @Override protected void onPageResume(boolean hidden) {
    super.onPageResume(hidden);
    if (!hidden) {
      // The label view model is told only when the page is shown, not when it is hidden.
      labelDataViewModel.onResume(this);
    }
  }

  @Override public void onClick(View v) {
    super.onClick(v);
    int id = v.getId();
    switch (id) {
      case R.id.tv_retry:
        loadData();
        break;
      case R.id.preStepLayout:
        preStep(true);
        break;
      case R.id.nextStepLayout:
        nextStep(true);
        break;
    }
  }

  @Override protected void onAfterSetContentView() {
    super.onAfterSetContentView();
    nextStepView = findViewById(R.id.nextStepLayout);
    nextStepView.setOnClickListener(this);
    preStepView = findViewById(R.id.preStepLayout);
    preStepView.setOnClickListener(this);
    ((ImageView) preStepView.findViewById(R.id.stepIv)).setRotation(180);

    viewPager = findViewById(R.id.common_viewpager);
    // Swiping is off; pages change only through the step cards.
    viewPager.setScrollable(false);
    viewPager.setScrollerSpeed(500);

    // Must run after the views are found, because loadData can inflate the error layout and the
    // pages need the pager.
    initViewModels();
  }

  @Override
  public void onBackPressed() {
    if (showSaveDialogIfNeeded()) return;

    goBack();
  }

  @Override protected void onBeforSetContentView() {
    super.onBeforSetContentView();
    // Read before the content view is set, because loadData and the analytics URL depend on
    // currentAction.
    currentAction = (Action) getIntent().getSerializableExtra(Action.class.getCanonicalName());
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    labelDataViewModel.onActivityResult(requestCode, resultCode, data);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_photo_upload_new);
  }

  /**
   * Stops label observers and unregisters the listener before unbinding, while the service
   * reference can still be alive.
   */
  @Override
  protected void onDestroy() {
    labelDataViewModel.getLabelData().removeObservers(this);
    unregisterUploadListener();
    if (serviceConnection != null) unbindService(serviceConnection);
    super.onDestroy();
  }

  /**
   * Runs on an EventBus background thread. Only events from the order photo viewer with type 1
   * trigger a delete.
   */
  @Subscribe(threadMode = ThreadMode.BACKGROUND)
  public void onMediaViewerEvent(MediaViewerDataItem item) {
    if (!"order_photo_viewer".equalsIgnoreCase(item.getSource())) return;
    int eventType = item.getEventType();
    if (eventType == 1) deleteOrderPhoto(item);
  }

  @Override
  public void finish() {
    super.finish();
    // The exit animation is applied after every finish, including finishes reached from goBack.
    DisplayAnimUtils.finishAnim(this);
  }
}
