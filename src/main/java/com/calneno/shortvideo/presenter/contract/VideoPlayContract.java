/*
 * Declares the view and presenter pair for video playback. The presenter loads a play list from a
 * video id, request parameters and user, POI, city and topic ids. It also loads per-user info and
 * sends like or unlike actions for the video at a list position. The view receives the loaded
 * videos with cart info and a message, error text, and per-video results keyed by id and position.
 */
package com.calneno.shortvideo.presenter.contract;

import android.content.Context;

import com.calneno.shortvideo.play.model.CartInfo;
import com.calneno.shortvideo.play.model.RequestParamData;
import com.calneno.shortvideo.play.model.VideoData;
import com.calneno.shortvideo.presenter.base.BaseContract;

import java.util.List;

public interface VideoPlayContract extends BaseContract {
    interface View extends BaseContract.BaseView {
        public void onVideoInfoLoaded(boolean result, List<VideoData> list, CartInfo cartInfo, String message);
        public void onError(String s);
        /**
         * id and pos say which video the sendUnlike result applies to.
         */
        public void onShareResult(boolean result, String id, int pos);
        public void onPraiseResult(boolean result, String id, int pos);
    }
    interface Presenter extends BasePresenter<View> {
        public void loadVideoPlayList(Context context, String videoId, List<RequestParamData> requestList, String userId, String poiUid, String cityId, String topicId, boolean isFirstEnter);
        public void loadVideoInfo(Context context, String userId);
        public void sendLike(Context context,String videoId,int pos);
        /**
         * Unlike sendLike, this also takes an actionId alongside the video id and position.
         */
        public void sendUnlike(Context context, String videoId, String actionId, int pos);
    }
}
