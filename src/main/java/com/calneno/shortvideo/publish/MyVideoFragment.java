/*
 * Shows the current user's videos in a three-column grid that mixes local upload records with
 * server videos, and keeps those records in step with UploadCenter. Pages load through
 * MyVideoPresenter with a cursor. Direction 0 clears the cursor, and each successful load stores
 * the next one and allows load-more only when it is non-empty. The fragment registers as an upload
 * listener in onCreate and unregisters in onDestroy. Progress and failure callbacks patch the
 * matching record in place, while a finished upload reloads the first page. Both kinds of delete
 * share one lazily built dialog whose button listener is replaced for each item.
 */
package com.calneno.shortvideo.publish;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.BaseApp;
import com.calneno.shortvideo.base.VideoLauncher;
import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.dialog.AppDialog;
import com.calneno.shortvideo.dialog.AppLoadDialog;
import com.calneno.shortvideo.play.model.VideoInfo;
import com.calneno.shortvideo.presenter.MyVideoPresenter;
import com.calneno.shortvideo.presenter.contract.MyVideoContract;
import com.calneno.shortvideo.publish.model.MyVideoGroup;
import com.calneno.shortvideo.recycle.RecycleMVPFragment;
import com.calneno.shortvideo.sql.Tables;
import com.calneno.shortvideo.upload.UploadCenter;
import com.calneno.shortvideo.utils.DensityUtil;
import com.calneno.shortvideo.utils.ToastUtil;
import com.calneno.shortvideo.utils.ViewBind;
import com.calneno.shortvideo.utils.WK;

import java.util.List;

import org.json.JSONObject;

public class MyVideoFragment extends
        RecycleMVPFragment<Object, MyVideoPresenter> implements MyVideoContract.View,
        UploadCenter.OnUploadTaskStateChangedListener {
    public static final String TAG = "MyVideoFragment";
    public static final int SPAN_COUNT = 3;
    /**
     * Cursor for the next page; empty means the first page. Only successful loads change it, and
     * requestData(0) resets it.
     */
    public String pageCursor="";
    /**
     * Built once by initDeleteDialog and reused for both upload and server deletes.
     */
    public AppDialog deleteDialog;
    public AppLoadDialog loadingDialog;

    @Override
    public MyVideoPresenter createPresenter() {
        return new MyVideoPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.pull_recycle_fragment;
    }

    @Override
    public int[] getItemLayoutIds() {
        // The array index matches getItemType: 0 is a server video layout, 1 is an upload record
        // layout.
        return new int[]{R.layout.item_video_my,R.layout.item_video_my_db};
    }

    @Override
    public int getItemType(int position) {
        // Anything that is not an UploadRecord is type 0 and is cast to MyVideoGroup.MyVideoData
        // in bindItem. The list must therefore hold only these two kinds of item.
        return getItem(position) instanceof Tables.UploadRecord ? 1 : 0;
    }

    @Override
    public void bindItem(View holder, Object item, int position) {
        if (item instanceof Tables.UploadRecord) {
            ViewBind.bindUploadItem(holder, (Tables.UploadRecord) item, position, this);
        } else {
            ViewBind.bindMyVideoItem(holder, (MyVideoGroup.MyVideoData) item, position, this);
        }
    }

    @Override
    public void requestData(int loadDirection) {
        // A fresh load clears the cursor before the request. Any other direction continues from
        // the cursor stored by the last successful load.
        if (loadDirection == 0) {
            this.pageCursor = "";
        }
        presenter.loadVideoList(getActivity(),
                VideoSDK.getInstance().getUserIdOrDefault(), pageCursor,
                loadDirection);
    }

    @Override
    public boolean isEmptyButtonVisible() {
        return true;
    }

    @Override
    public String getEmptyButtonText() {
        return getString(R.string.go_camera_tips);
    }

    @Override
    public void onEmptyButtonClick() {
        VideoLauncher.startVideoRecord(getActivity());
        VideoSDK.getInstance().reportEvent(1, 17);
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerView.ItemDecoration(){
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each cell gets 3 dp on the left and bottom. For example, positions 2, 5 and 8
                // give remainder 2 and also get 3 dp on the right, which closes the grid's right
                // edge.
                int dp5 = DensityUtil.dpToPx(3.0F);
                outRect.left = dp5;
                outRect.bottom = dp5;
                // only the last column gets a right gap
                if (parent.getChildLayoutPosition(view) % SPAN_COUNT == 2){
                    outRect.right = dp5;
                }else {
                    outRect.right = 0;
                }
            }
        };
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 100001 takes the whole row
                return (getAdapter().getItemViewType(position) == 100001) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        return gridLayoutManager;
    }

    @Override
    public void onStateChanged(Tables.UploadRecord upload) {

    }

    @Override
    public void onProgress(Tables.UploadRecord upload) {
        // The state and sizes are copied from the callback's record onto the list's own entry at
        // indexOf(upload). The range check skips the update when the index falls outside the list.
        long upSize = upload.uploadSize;
        long wholeSize = upload.wholeSize;
        int state = upload.mState;
        int order = indexOf(upload);
        if (order >= 0 && order < getItemCount()) {
            Tables.UploadRecord item = (Tables.UploadRecord) getItem(order);
            item.mState = state;
            item.uploadSize = upSize;
            item.wholeSize = wholeSize;
            notifyItemChangedAt(order);
        }
    }

    @Override
    public void onFinished(Tables.UploadRecord upload) {
        // Instead of patching the finished record, the whole list is reloaded from the first page.
        requestData(0);
    }

    @Override
    public void onFailed(Tables.UploadRecord upload) {
        // The failed record's remote URLs and field id are kept on the list entry, which is set to
        // state 3 and redrawn. This happens only when its index lies inside the list.
        String videoUrl = upload.remoteVideoUrl;
        String coverUrl = upload.remoteCoverUrl;
        String fieldId = upload.remoteFieldId;
        int order = indexOf(upload);
        if (order >= 0 && order < getItemCount()) {
            Tables.UploadRecord item = (Tables.UploadRecord) getItem(order);
            item.setState(3);
            item.remoteVideoUrl = videoUrl;
            item.remoteCoverUrl = coverUrl;
            item.remoteFieldId = fieldId;
            notifyItemChangedAt(order);
        }
    }

    @Override
    public void onQueueChanged() {

    }

    @Override
    public boolean isLoadMoreAllowed() {
        return true;
    }

    @Override
    public boolean isRefreshEnabled() {
        return false;
    }

    @Override
    public boolean isItemDecorationEnabled() {
        return true;
    }

    public void retryUpload(Tables.UploadRecord upload, int pos) {
        // The record goes back on UploadCenter's queue. Its progress then returns through this
        // fragment's onProgress, onFinished or onFailed.
        UploadCenter.getInstance().enqueue(upload);
        VideoSDK.getInstance().reportEvent(1, 12);
    }

    @Override
    public void onVideoListLoaded(boolean result, List<Object> list, String pageCursor, int loadDirection) {
        // On failure the cursor and load-more flag keep their old values, but onDataLoaded still
        // runs with the given list and direction.
        if (result) {
            this.pageCursor = pageCursor;
            setLoadMoreEnabled(!WK.isTextEmpty(pageCursor));
        }
        onDataLoaded(list, loadDirection);
    }

    @Override
    public void onVideoDeleted(boolean result, int index) {
        // Closes the loading dialog opened when the delete was confirmed, whatever the outcome.
        dismissLoadingDialog();
        if (result){
            // index is the pos passed to deleteVideo from showDeleteVideoDialog, so the item must
            // still be at that position when the result arrives.
            removeItem(index);
        }else {
            ToastUtil.showResToast(R.string.delete_video_fail_tips);
        }
    }

    @Override
    public void initView(View view) {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy, so upload callbacks reach this fragment only
        // while it is alive.
        UploadCenter.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UploadCenter.getInstance().removeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyTextRes(R.string.my_video_empty_tips);
        setEmptyDrawable(R.drawable.icon_my_video_empty);
    }

    public final void initDeleteDialog(){
        // Only the first call builds the dialog; later calls reuse it together with its cancel
        // text color.
        if (deleteDialog==null){
            deleteDialog = new AppDialog.Builder(getActivity())
                    .setTitle(R.string.delete_video_tips)
                    .setCancelText(R.string.delete_video_cancel_tips)
                    .setSureText(R.string.delete_video_sure_tips)
                    .setCancelable(true).create(true);
            deleteDialog.setCancelTextColor(ContextCompat.getColor(BaseApp.application,R.color.gray_66));
        }
    }

    public void showDeleteUploadDialog(Tables.UploadRecord upload,int pos){
        initDeleteDialog();
        // Setting a new listener on each call makes the shared dialog act on the item it was most
        // recently opened for.
        deleteDialog.setOnButtonClickListener(new DeleteUploadClickListener(this, upload, pos));
        deleteDialog.show();
        VideoSDK.getInstance().reportEvent(1, 13);
    }

    public void showDeleteVideoDialog(VideoInfo videoInfo,int pos){
        initDeleteDialog();
        deleteDialog.setOnButtonClickListener(new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming shows a loading dialog, and onVideoDeleted dismisses it once the
                // presenter reports back. The positive button only reports an event.
                if (which == DialogInterface.BUTTON_NEGATIVE){
                    showLoadingDialog();
                    presenter.deleteVideo(getActivity(),videoInfo.userid,videoInfo.video_id,pos);
                    VideoSDK.getInstance().reportEvent(1, 14);
                } else if (which == DialogInterface.BUTTON_POSITIVE) {
                    VideoSDK.getInstance().reportEvent(1, 15);
                }
            }
        });
        deleteDialog.show();
        VideoSDK.getInstance().reportEvent(1, 13);
    }

    private void showLoadingDialog(){
        if (loadingDialog == null) {
            loadingDialog = new AppLoadDialog.Builder(getActivity())
                    .setTitle("")
                    .build();
        }
        loadingDialog.show();
    }

    private void dismissLoadingDialog(){
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    public void openWorkDetail(VideoInfo videoInfo,int pos) {
        String extraParams = "";
        // If building the JSON fails, extraParams stays an empty string and share is still called.
        try {
            JSONObject params = new JSONObject();
            params.put("userid", videoInfo.userid);
            params.put("login_userid", VideoSDK.getInstance().getUserIdOrEmpty());
            extraParams = params.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        VideoSDK.getInstance().share(getActivity(), "myWorks", videoInfo.video_id, extraParams, "myVideo");
        VideoSDK.getInstance().reportEvent(1, 16);
    }

    public void refreshVideos(int loadDirection) {
        // MyVideoActivity.onNewIntent calls this with 0, which shows the loading state and then
        // reloads from the first page.
        showLoadingState();
        requestData(loadDirection);
    }

    public void onVideoClicked(VideoInfo cart){

    }
}
