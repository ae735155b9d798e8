/*
 * Presenter for the user's own videos: it loads pages of published videos from the server and
 * deletes a video by id. Each outcome goes to the attached view through onVideoListLoaded or
 * onVideoDeleted, together with the caller's position. Both requests start from the common params,
 * add their own fields, sign the whole map, put the signature under _sign and send it through
 * HttpUtils. A response counts as success only when the nested status has status 200 and code 0
 * and the top-level code is 0; every other path goes to a notify*Failed helper. When position is
 * 0, locally stored upload records are queried asynchronously and placed ahead of the server
 * videos.
 */
package com.calneno.shortvideo.presenter;

import android.content.Context;

import com.calneno.shortvideo.TokenGenerate;
import com.calneno.shortvideo.base.BaseApp;
import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.network.HttpUtils;
import com.calneno.shortvideo.network.Response;
import com.calneno.shortvideo.network.ResponseCallback;
import com.calneno.shortvideo.network.UrlUtils;
import com.calneno.shortvideo.presenter.base.RxPresenter;
import com.calneno.shortvideo.presenter.contract.MyVideoContract;
import com.calneno.shortvideo.publish.model.DeleteVideoGroup;
import com.calneno.shortvideo.publish.model.MyVideoGroup;
import com.calneno.shortvideo.publish.model.status.DeleteVideoStatusGroup;
import com.calneno.shortvideo.publish.model.status.MyVideoStatusGroup;
import com.calneno.shortvideo.sql.SqlHelper;
import com.calneno.shortvideo.sql.Tables;
import com.calneno.shortvideo.upload.UploadCenter;
import com.calneno.shortvideo.utils.WK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyVideoPresenter extends RxPresenter<MyVideoContract.View> implements MyVideoContract.Presenter {

    @Override
    public void deleteVideo(Context context, String userId, final String videoId, final int position) {
        Map<String, String> param = buildCommonParams();
        param.put("userid", userId);
        param.put("video_id", videoId);
        // The signature is computed over every entry put so far, so a parameter added after this
        // line would be sent but not signed.
        String sign = TokenGenerate.generateToken(VideoSDK.getInstance().getCacheDir(), param);
        param.put("_sign", sign);
        HttpUtils.request(context, UrlUtils.deleteVideoUrl, param, new ResponseCallback<DeleteVideoGroup, DeleteVideoStatusGroup>() {
            @Override
            public void onFailure(String msg, Throwable e) {
                notifyDeleteFailed(position);
            }

            @Override
            public void onSuccess(Response<DeleteVideoGroup, DeleteVideoStatusGroup> response) {
                // A delete succeeds only when the status block and childIndex exist with status
                // 200 and code 0 and the response code is 0. A null block or either nonzero code
                // reports failure for this position.
                if (response.getStatus() != null && response.getStatus().childIndex != null &&
                        response.getStatus().childIndex.status == 200 && response.getStatus().childIndex.code == 0) {
                    // success
                    if (response.getCode() == 0) {
                        // The response arrives asynchronously and the view may be detached by
                        // then, so every callback checks for null before reporting.
                        if (view != null) {
                            view.onVideoDeleted(true, position);
                        }
                    } else {
                        notifyDeleteFailed(position);
                    }
                } else {
                    notifyDeleteFailed(position);
                }
            }
        });
    }

    /**
     * 加载用户的视频列表
     */
    @Override
    public void loadVideoList(Context context, String userId, String nextPage, final int position) {
        try {
            JSONObject apiParam = new JSONObject();
            // The userid sent is taken from VideoSDK, wrapped in a JSON object and passed as the
            // apiParams string.
            apiParam.put("userid", VideoSDK.getInstance().getUserIdOrDefault());

            Map<String, String> param = buildCommonParams();
            param.put("page", "myWorks");
            // nextPage is sent as given. The server's next_page from a successful response goes
            // back to the view for the following request.
            param.put("next_page", nextPage);
            param.put("apiParams", apiParam.toString());
            String sign = TokenGenerate.generateToken(VideoSDK.getInstance().getCacheDir(), param);
            param.put("_sign", sign);
            HttpUtils.request(context, UrlUtils.myVideoUrl, param, new ResponseCallback<MyVideoGroup, MyVideoStatusGroup>() {
                @Override
                public void onFailure(String msg, Throwable e) {
                    notifyLoadFailed(position);
                }

                @Override
                public void onSuccess(Response<MyVideoGroup, MyVideoStatusGroup> response) {
                    if (response.getStatus() != null && response.getStatus().childIndex != null &&
                            response.getStatus().childIndex.status == 200 && response.getStatus().childIndex.code == 0) {
                        // Every link down to data.list must be non-null. An empty list still
                        // counts as success and yields an empty videos list.
                        if (response.getCode() == 0 && response.getData() != null && response.getData().myVideoIndex != null &&
                                response.getData().myVideoIndex.data != null && response.getData().myVideoIndex.data.list != null) {
                            // The list is raw so that server video items and Tables.UploadRecord
                            // entries can share it.
                            final List videos = new ArrayList<>();
                            if (!WK.isCollectionEmpty(response.getData().myVideoIndex.data.list)) {
                                videos.addAll(response.getData().myVideoIndex.data.list);
                            }
                            // Local upload records are merged in only when position is 0. In that
                            // case the view callback fires from the query listener rather than
                            // directly.
                            if (position == 0) {
                                // query upload videos
                                queryUploadRecords(new SqlHelper.OnQueryListener<Tables.UploadRecord>() {
                                    @Override
                                    public void onResult(List<Tables.UploadRecord> uploadRecords) {
                                        if (!WK.isCollectionEmpty(uploadRecords)) {
                                            // At most the first record whose videoName
                                            // UploadCenter reports as current gets mState 1, then
                                            // the loop stops.
                                            for (Tables.UploadRecord uploadRecord : uploadRecords) {
                                                if (UploadCenter.getInstance().isCurrentVideo(uploadRecord.videoName)) {
                                                    uploadRecord.mState = 1;
                                                    break;
                                                }
                                            }
                                            // Inserting at index 0 puts the upload records ahead
                                            // of the server videos, in query order. For example, 2
                                            // records and 10 server videos give 12 items, with the
                                            // records at 0 and 1.
                                            videos.addAll(0, uploadRecords);
                                        }
                                        if (view != null) {
                                            // response is captured from the enclosing callback, so
                                            // next_page is still read from it after the
                                            // asynchronous query.
                                            view.onVideoListLoaded(true, videos, response.getData().myVideoIndex.data.next_page, position);
                                        }
                                    }
                                });
                            } else {
                                if (view != null) {
                                    view.onVideoListLoaded(true, videos, response.getData().myVideoIndex.data.next_page, position);
                                }
                            }
                        } else {
                            notifyLoadFailed(position);
                        }
                    } else {
                        notifyLoadFailed(position);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            notifyLoadFailed(position);
        }
    }

    public final void notifyDeleteFailed(int position) {
        if (view != null) {
            view.onVideoDeleted(false, position);
        }
    }

    public final void notifyLoadFailed(int position) {
        if (view != null) {
            // A failure passes a new empty list and an empty next-page string, so the view gets a
            // non-null list on every path.
            view.onVideoListLoaded(false, new ArrayList<>(), "", position);
        }
    }

    /**
     * 查询所有发布的record
     */
    public final void queryUploadRecords(final SqlHelper.OnQueryListener<Tables.UploadRecord> queryListener) {
        SqlHelper.queryUploadRecordsAsync(BaseApp.application, Tables.UploadRecord.class, new SqlHelper.OnQueryListener<Tables.UploadRecord>() {
            @Override
            public void onResult(List<Tables.UploadRecord> uploadRecords) {
                if (queryListener != null) {
                    queryListener.onResult(uploadRecords);
                }
            }
        });
    }
}
