/*
 * Builds signed request parameters for the video-list, like and unlike endpoints, sends them
 * through HttpUtils and passes each outcome to the attached view. Every request starts from the
 * shared common parameters, adds its own keys, and puts "_sign" last, since TokenGenerate signs
 * the whole map as it stands at that moment. Each callback checks the inherited view field for
 * null before use, so a result that arrives after detachView is dropped. convertToVideoData is a
 * separate mapping step that makes no network call.
 */
package com.calneno.shortvideo.presenter;

import android.app.Activity;
import android.content.Context;

import com.zhy.http.okhttp.callback.Callback;
import com.calneno.shortvideo.TokenGenerate;
import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.network.HttpUtils;
import com.calneno.shortvideo.network.ResponseCallback;
import com.calneno.shortvideo.network.UrlUtils;
import com.calneno.shortvideo.play.model.LikeIndexGroup;
import com.calneno.shortvideo.play.model.MediaExternalData;
import com.calneno.shortvideo.play.model.RequestParamData;
import com.calneno.shortvideo.play.model.VideoData;
import com.calneno.shortvideo.play.model.VideoIndexGroup;
import com.calneno.shortvideo.play.model.VideoInfo;
import com.calneno.shortvideo.play.model.status.IndexChildStatusGroup;
import com.calneno.shortvideo.play.model.status.LikeChildStatusGroup;
import com.calneno.shortvideo.presenter.base.RxPresenter;
import com.calneno.shortvideo.presenter.contract.VideoPlayContract;
import com.calneno.shortvideo.utils.SystemUI;
import com.calneno.shortvideo.utils.WK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class VideoPlayPresenter extends RxPresenter<VideoPlayContract.View> implements VideoPlayContract.Presenter {

    @Override
    public void loadVideoPlayList(Context context, String url, List<RequestParamData> requestParams,
                                  String videoIdsKey, String videoIdsVal, String reqTypeKey, String reqTypeVal, boolean isBlackToForeground) {

        // Each entry in requestParams overwrites a common parameter of the same key, and the later
        // puts override both.
        Map<String, String> params = buildCommonParams();
        for (RequestParamData paramData : requestParams) {
            params.put(paramData.mParamKey, paramData.mParamValue);
        }
        // The request-type key is sent even when isBlackToForeground is false, only with an empty
        // value.
        params.put(reqTypeKey, isBlackToForeground ? reqTypeVal : "");
        params.put(videoIdsKey, videoIdsVal);
        // Signing must follow every other put: a parameter added after this line would not be
        // covered by the signature.
        params.put("_sign", TokenGenerate.generateToken(VideoSDK.getInstance().getCacheDir(), params));
        HttpUtils.request(context, url, params, new Callback() {

            @Override
            public void onError(Call call, Exception e, int i) {
                if (view != null){
                    view.onVideoInfoLoaded(false, new ArrayList<>(), null, "");
                }
            }

            @Override
            public void onResponse(Object o, int i) {
                if (view != null){
                    view.onError((String) o);
                }
            }

            @Override
            public Object parseNetworkResponse(Response response,int id) throws Exception {
                // The body string returned here is the object the library hands to onResponse,
                // which is why that method casts it to String.
                return response.body().string();
            }
        });
    }

    @Override
    public void loadVideoInfo(Context context, String nextPage) {
        Map<String, String> params = buildCommonParams();
        params.put("app_type", VideoSDK.getInstance().getAppSourceName());
        params.put("app_sys", "android");
        params.put("app_channel", VideoSDK.getInstance().getBaseUrl());
        params.put("next_page", nextPage);
        params.put("userid", VideoSDK.getInstance().getUserIdOrDefault());
        // The context is cast to Activity, so passing any other kind of Context throws
        // ClassCastException.
        params.put("screen_width", String.valueOf(SystemUI.getScreenDimension((Activity) context, false)));
        params.put("_sign", TokenGenerate.generateToken(VideoSDK.getInstance().getCacheDir(), params));
        HttpUtils.request(context, UrlUtils.VIDEO_LIST_URL, params, new ResponseCallback<VideoIndexGroup, IndexChildStatusGroup>(){

            @Override
            public void onFailure(String msg, Throwable throwable) {
                if (view != null){
                    view.onVideoInfoLoaded( false, new ArrayList<>(), null, "");
                }
            }
            @Override
            public void onSuccess(com.calneno.shortvideo.network.Response<VideoIndexGroup, IndexChildStatusGroup> response) {
                // Success needs three things: the nested status 200, the nested code 0, and then a
                // top-level code 0 with a non-empty list. Every other outcome gives the view
                // false, an empty list, null cart info and an empty next page.
                if (response.getStatus() != null && response.getStatus().childIndex != null
                        && response.getStatus().childIndex.status == 200
                        && response.getStatus().childIndex.code == 0){
                    // For example, a response with status 200 and both codes 0 but an empty list
                    // still falls to the failure branch, so the view gets no next_page value.
                    if (response.getCode() == 0 && response.getData() != null && response.getData().videoIndex != null
                            && response.getData().videoIndex.data != null && !WK.isCollectionEmpty(response.getData().videoIndex.data.list)){
                        if (view != null){
                            // The server's next_page is passed on as is; it is the same kind of
                            // value this method takes as nextPage.
                            view.onVideoInfoLoaded(true, response.getData().videoIndex.data.list,
                                    response.getData().videoIndex.data.cart_info, response.getData().videoIndex.data.next_page);
                        }
                    } else if (view != null){
                        view.onVideoInfoLoaded(false, new ArrayList<>(), null, "");
                    }
                } else if (view != null){
                    view.onVideoInfoLoaded(false, new ArrayList<>(), null, "");
                }
            }
        });
    }

    @Override
    public void sendLike(Context context, String videoId, int position) {
        Map<String, String> params = buildCommonParams();
        params.put("app_type", VideoSDK.getInstance().getAppSourceName());
        params.put("app_sys", "android");
        params.put("app_channel", VideoSDK.getInstance().getBaseUrl());
        params.put("video_id", videoId);
        params.put("userid", VideoSDK.getInstance().getUserIdOrDefault());
        params.put("_sign", TokenGenerate.generateToken(VideoSDK.getInstance().getCacheDir(), params));
        // videoId and position are effectively final parameters captured by the anonymous
        // callback, so each result carries the values of its own request.
        HttpUtils.submit(context, UrlUtils.LIKE_URL, params, new ResponseCallback<LikeIndexGroup, LikeChildStatusGroup>() {
            @Override
            public void onSuccess(com.calneno.shortvideo.network.Response<LikeIndexGroup, LikeChildStatusGroup> response) {
                // Unlike loadVideoInfo, the top-level code is tested first and the response data
                // is never inspected.
                if (response.getCode() == 0 && response.getStatus() != null && response.getStatus().childIndex != null
                        && response.getStatus().childIndex.status == 200
                        && response.getStatus().childIndex.code == 0){
                    if (view != null){
                        view.onPraiseResult(true, videoId, position);
                    }
                } else if (view != null){
                    view.onPraiseResult(false, videoId, position);
                }
            }
            @Override
            public void onFailure(String msg, Throwable throwable) {
                if (view != null){
                    view.onPraiseResult(false, videoId, position);
                }
            }
        });
    }

    @Override
    public void sendUnlike(Context context, String videoId, String actionId, int position) {
        Map<String, String> params = buildCommonParams();
        params.put("app_type", VideoSDK.getInstance().getAppSourceName());
        params.put("app_sys", "android");
        params.put("app_channel", VideoSDK.getInstance().getBaseUrl());
        params.put("video_id", videoId);
        params.put("userid", VideoSDK.getInstance().getUserIdOrDefault());
        params.put("_sign", TokenGenerate.generateToken(VideoSDK.getInstance().getCacheDir(), params));
        // The request uses the same parameter set as sendLike and differs only in the endpoint and
        // in which view method receives the result.
        HttpUtils.submit(context, UrlUtils.UNLIKE_URL, params, new ResponseCallback<LikeIndexGroup, LikeChildStatusGroup>() {
            @Override
            public void onSuccess(com.calneno.shortvideo.network.Response<LikeIndexGroup, LikeChildStatusGroup> response) {
                // The success test matches sendLike exactly: top-level code 0 and a nested status
                // of 200 with code 0.
                if (response.getCode() == 0 && response.getStatus() != null && response.getStatus().childIndex != null
                        && response.getStatus().childIndex.status == 200
                        && response.getStatus().childIndex.code == 0){
                    if (view != null){
                        // videoId and position are echoed back so the view can match the result to
                        // its item.
                        view.onShareResult(true, videoId, position);
                    }
                } else if (view != null){
                    view.onShareResult(false, videoId, position);
                }
            }
            @Override
            public void onFailure(String msg, Throwable throwable) {
                if (view != null){
                    view.onShareResult(false, videoId, position);
                }
            }
        });
    }

    /**
     * Creates one VideoData per input item, in the same order, and fills only the cover and video
     * URLs. An empty input returns an empty list, and a null input throws NullPointerException at
     * the loop.
     */
    public List<VideoData> convertToVideoData(List<MediaExternalData> mediaExternalDatas){
        List<VideoData> list = new ArrayList<>();
        for (MediaExternalData mediaExternalData : mediaExternalDatas){
            VideoData videoData = new VideoData();
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.cover_url = mediaExternalData.coverUrl;
            videoInfo.video_url = mediaExternalData.videoUrl;
            videoData.video_info = videoInfo;
            list.add(videoData);
        }
        return list;
    }

}
